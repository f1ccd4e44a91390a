/*
 * Receives memory scan progress values and the final task list with its gain.
 */
package com.zalnorex.cpucoolerbyluci.model;

import java.util.ArrayList;

public interface MemoryObserver {
    void onMemoryDataUpdated(Integer... values);

    void onMemoryScanFinished(ArrayList<Task> result, long gain);
}
