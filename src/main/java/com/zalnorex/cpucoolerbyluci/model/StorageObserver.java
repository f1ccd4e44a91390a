package com.zalnorex.cpucoolerbyluci.model;

/**
 * Basic interface that any View (eg. Activity or Fragment) wishing to observe {@link StorageDataManager}'s data flow must implement.
 */
public interface StorageObserver {
    void onStorageDataUpdated(Long... values);

    void onStorageScanFinished(long gain, long navGain);
}
