/*
 * Callbacks a cleaner screen implements so other code can drive its animation, its texts, and the
 * progress and tick marks for memory, storage and system.
 */
package com.zalnorex.cpucoolerbyluci.cleaner;

public interface CleanerView {

    void startCircleProcessingAnimation();

    void setTexts();

    void updateProgressText(String text);

    void updateMemoryProgress(int progress);

    void updateStorageProgress(int progress);

    void updateSystemProgress(int progress);

    /**
     * These secondary setters mirror the three progress setters above, one for each category.
     */
    void updateSecondaryMemoryProgress(int progress);

    void updateSecondaryStorageProgress(int progress);

    void updateSecondarySystemProgress(int progress);

    void setCoinClickable(boolean clickable);

    void resetTicks();

    void checkMemoriTick(boolean checked);

    void checkStorageTick(boolean checked);

    void checkSystemTick(boolean checked);

}
