package com.zalnorex.cpucoolerbyluci.util;

import com.zalnorex.cpucoolerbyluci.model.Task;

import java.util.Comparator;

/**
 * Sorts the tasks by the memory they hold, largest first.
 */
public class AppShort implements Comparator<Task> {

    @Override
    public int compare(Task first, Task second) {
        return Long.compare(second.getMemory(), first.getMemory());
    }
}
