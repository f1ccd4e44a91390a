/*
 * Takes one snapshot of system memory when constructed. The getters return that snapshot, so a new
 * object is needed to see current figures.
 */
package com.zalnorex.cpucoolerbyluci.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's RAM figures, in bytes.
 */
public class RAMMemoryInfo {

    private final ActivityManager.MemoryInfo mMemoryInfo;

    public RAMMemoryInfo(Context context) {
        mMemoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mMemoryInfo);
    }

    public long getTotalMem() {
        return mMemoryInfo.totalMem;
    }

    public long getFreeMem() {
        // Free is reported as availMem, the memory the system counts as available.
        return mMemoryInfo.availMem;
    }
}
