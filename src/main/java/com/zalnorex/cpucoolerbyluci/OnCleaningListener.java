/*
 * Callback contract with two hooks, one for a cleaning run's start and one for its end.
 */
package com.zalnorex.cpucoolerbyluci;

public interface OnCleaningListener {
    void onCleanStart();
    void onCleanFisnish();

}
