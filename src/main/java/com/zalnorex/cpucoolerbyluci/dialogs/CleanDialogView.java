/*
 * Setters through which a clean dialog shows sizes and a smart-clean result, all passed as
 * strings.
 */
package com.zalnorex.cpucoolerbyluci.dialogs;

public interface CleanDialogView {

    void setCacheSize(String size);

    void setNavigatorsTempSize(String size);

    void setRamSize(String size);

    void setSmartCleanResult(String result);

}
