/*
 * Loads the installed-application list from the package manager once, at construction, and then
 * answers lookups that match an ApplicationInfo by its process name. The three constructors differ
 * only in the flags they pass to getInstalledApplications.
 */
package com.zalnorex.cpucoolerbyluci.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class Package {

    private List<ApplicationInfo> appList;

    public Package(Context cont) {
        appList = cont.getApplicationContext().getPackageManager().getInstalledApplications(0);
    }

    public Package(Context cont, String process) {
        appList = cont.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    }

    public Package(Context cont, int flag) {
        appList = cont.getApplicationContext().getPackageManager().getInstalledApplications(flag);
    }

    /**
     * Does a linear scan of the list cached at construction and returns the first entry whose
     * processName equals the argument, or null for a null argument or no match.
     */
    public ApplicationInfo getInfo(String process) {
        if (process != null) {
            for (ApplicationInfo returnInfo : appList) {
                String processName = returnInfo.processName;
                if (process.equals(processName)) {
                    Log.d("SHORT: ", process + " " + processName);
                    return returnInfo;
                }
            }
        }
        return null;
    }
}
