/*
 * Immutable value for one app: display name, package name and memory figure, all fixed in the
 * constructor. MemoryListAdapter shows the name and memory, and AppShort orders tasks by memory.
 */
package com.zalnorex.cpucoolerbyluci.model;

/**
 * A running app found by the memory scan.
 */
public class Task {

    private final String mName;
    private final String mPackageName;
    private final long mMemory;

    public Task(String name, String packageName, long memory) {
        mName = name;
        mPackageName = packageName;
        mMemory = memory;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getMemory() {
        return mMemory;
    }
}
