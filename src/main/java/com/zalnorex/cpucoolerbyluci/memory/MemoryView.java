/*
 * Screen callbacks for showing a kill dialog and removing or restoring tasks.
 */
package com.zalnorex.cpucoolerbyluci.memory;

import com.zalnorex.cpucoolerbyluci.model.Task;

public interface MemoryView {

    void showKillDialog(String message);

    void removeItem(Task item, int index);

    void restoreItem();

}
