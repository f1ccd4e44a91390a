/*
 * Both methods read the data partition through a fresh StatFs each call, then multiply a block
 * count by the block size to get bytes.
 */
package com.zalnorex.cpucoolerbyluci.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * The internal storage (data partition) figures, in bytes.
 */
public class InternalMemoryInfo {

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts the blocks available to apps, which can be fewer than the blocks that are free.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
