package com.zalnorex.cpucoolerbyluci.model;

import com.zalnorex.cpucoolerbyluci.util.MemoryStringFormater;

/**
 * One card of the system tab: a title and, for a memory card, its total and free sizes.
 */
public class SystemItem {

    private final String mTitle;
    private long mTotal;
    private long mFree;

    public SystemItem(String title) {
        mTitle = title;
    }

    public void setMemoryStatus(long total, long free) {
        mTotal = total;
        mFree = free;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUsed() {
        return MemoryStringFormater.formatMemSize(mTotal - mFree, 2);
    }

    public String getFree() {
        return MemoryStringFormater.formatMemSize(mFree, 2);
    }

    public String getTotal() {
        return MemoryStringFormater.formatMemSize(mTotal, 2);
    }

    /**
     * @return the used part of the total, in percent
     */
    public int getPercent() {
        return (int) ((mTotal - mFree) * 100f / mTotal);
    }
}
