/*
 * Sets up a simulated phone for the MainActivity tests. It provides a shadowed ActivityManager
 * that reports memory by pid, fresh manager singletons before each test, and helpers to install
 * running apps, advance time and work the dialogs. Time moves in 50 ms looper steps with a short
 * real sleep in each, so AsyncTask work on background threads can finish between steps. Any scan
 * that runs after an addApp call sees the added app.
 */
package com.zalnorex.cpucoolerbyluci;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zalnorex.cpucoolerbyluci.model.MemoryDataManager;
import com.zalnorex.cpucoolerbyluci.model.StorageDataManager;
import com.zalnorex.cpucoolerbyluci.util.LanguageManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the phone's running apps, the main looper, the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PhoneActivityManager.class)
public abstract class AppTestBase {

    /** The phone's answer for a process's memory: a process with pid N holds N MB. */
    @Implements(ActivityManager.class)
    public static class PhoneActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only otherPss is set, and it is in KB, so pid 3 gives 3072 KB, which the scan
                // turns into 3,145,728 bytes.
                infos[i].otherPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    protected Application app;
    protected ActivityManager activityManager;
    /**
     * Grows with each addApp call within one test, and the whole list is handed to the shadow
     * every time. JUnit builds a new instance for each test, so the list starts empty in each one.
     */
    protected final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    @Before
    public void resetPhone() {
        // The singletons outlive a single test, so dropping them here clears the observers and
        // scan results left by earlier tests. This depends on each class naming its field
        // managerInstance.
        for (Class<?> manager : new Class[]{MemoryDataManager.class, StorageDataManager.class, LanguageManager.class}) {
            ReflectionHelpers.setStaticField(manager, "managerInstance", null);
        }
        app = RuntimeEnvironment.getApplication();
        activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        // the phone knows the cache of every package, this app's own too
        ReflectionHelpers.<Map<String, PackageStats>>getStaticField(ShadowPackageManager.class, "packageStatsMap")
                .put(app.getPackageName(), new PackageStats(app.getPackageName()));
    }

    protected MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 3000 ms covers the start-up steps the tests rely on, the welcome dialog included.
        run(3000);
        return activity;
    }

    /** Installs an app whose cache holds cacheMb MB, running as process pid. */
    protected void addApp(String packageName, String label, int pid, int cacheMb) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, null);
        processes.add(process);
        shadowOf(activityManager).setProcesses(processes);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The process is named after the package, the same name carried by the process info
        // registered above.
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        // The cache size is in bytes: 5 MB becomes 5,242,880.
        stats.cacheSize = cacheMb * 1024L * 1024L;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    /** Runs the main looper for ms, letting the background tasks work meanwhile. */
    protected static void run(long ms) {
        // One step for each 50 ms, so run(3000) takes 60 steps; zero or a negative ms runs none.
        for (long t = 0; t < ms; t += 50) {
            step();
        }
    }

    protected static void runUntil(Callable<Boolean> condition) throws Exception {
        // Tries for up to 2400 steps, 120 s of looper time, before the final assert fails the
        // test.
        for (int t = 0; t < 2400 && !condition.call(); t++) {
            step();
        }
        assertTrue(condition.call());
    }

    private static void step() {
        try {
            // The real sleep gives AsyncTask threads time to run; the looper advance then delivers
            // their results to the main thread.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static DialogFragment dialog(MainActivity activity, String tag) {
        // Returns null when no fragment with that tag is attached, which the tests use to check
        // that a dialog has gone.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static String message(DialogFragment dialog) {
        // Reads the AlertDialog's standard message view, so the dialog must be showing.
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // The 100 ms run lets the dismissal and the listener callbacks go through before the test
        // checks anything.
        run(100);
    }
}
