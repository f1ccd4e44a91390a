package com.zalnorex.cpucoolerbyluci.system;

/**
 * View to display system fragment elements.
 */
public interface SystemView {
    void showLangSelect();

    void hideLangSelect();

    void showAssitantToast(int message);

}
