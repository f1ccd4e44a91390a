/*
 * Holds state shared across the process: onCreate stores the application in a static field so any
 * code can reach it through getInstance. It also keeps the activity that callers last set, and one
 * analytics tracker built on first use.
 */
package com.zalnorex.cpucoolerbyluci;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: keeps the running activity for the managers and the analytics tracker.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private Activity mActivity;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null.
        mInstance = this;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Synchronized so that two threads calling at the same time still get the same single tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
