/*
 * Runs storage scans and cleanups on AsyncTasks and broadcasts their progress and totals to the
 * registered StorageObserver instances. startScan launches TaskList, which steps through the
 * top-level external-storage entries and then asks the package manager, through reflection, for
 * each package's stats, adding them into the shared mCacheSize and mNavCacheSize totals.
 * cleanCache launches RemoveCache, which deletes top-level folders holding only empty folders and
 * then invokes the package manager's freeStorage method. Both tasks read the current activity from
 * AppController, so one must be set before either is started.
 */
package com.zalnorex.cpucoolerbyluci.model;

import android.app.Activity;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import com.zalnorex.cpucoolerbyluci.AppController;
import com.zalnorex.cpucoolerbyluci.util.AppShort;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton class, it manages information to be sent to all views implementing {@link StorageObserver} interface.
 */
public class StorageDataManager {

    private static final String TAG = "StorageDataManager";
    private static StorageDataManager managerInstance = null;

    private ArrayList<StorageObserver> mObservers;
    /**
     * Running cache byte totals, split into non-browser and browser caches, reset at the start of
     * each scan and added to from the package stats callbacks.
     */
    private long mCacheSize;
    private long mNavCacheSize;
    private long mUninstalledSize;

    private boolean mIsProcessing;

    private StorageDataManager() {
        mObservers = new ArrayList<>();
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static StorageDataManager getInstance() {
        if (managerInstance == null) {
            managerInstance = new StorageDataManager();
        }

        return managerInstance;
    }

    /**
     * Adds a new {@link StorageObserver} to the observers of the Manager.
     */
    public void addObserver(StorageObserver observer) {
        mObservers.add(observer);
    }

    /**
     * Forwards the given values unchanged to each registered observer in registration order:
     * TaskList passes the combined cache bytes then the percent, and RemoveCache passes 0 then the
     * percent.
     */
    public void notifyProgressToObservers(Long... values) {
        for (StorageObserver observer: mObservers) {
            observer.onStorageDataUpdated(values);
        }
    }

    /**
     * Sends the current running totals rather than a final snapshot, which is why a scan calls it
     * after every step.
     */
    public void notifyResultToObservers() {
        for (StorageObserver observer : mObservers) {
            observer.onStorageScanFinished(mCacheSize, mNavCacheSize);
        }
    }

    public void startScan() {
        new TaskList().execute();
    }

    public void cleanCache() {
        new RemoveCache().execute();
    }

    public class TaskList extends AsyncTask<Void, Double, ArrayList<Task>> {

        private double progress;
        private double progressInc;
        private Activity activity;



        /**
         * Ignores the published values and reads the progress field directly, rounding up, so 33.3
         * is reported as 34.
         */
        @Override
        protected void onProgressUpdate(Double... value) {
            notifyProgressToObservers(mCacheSize + mNavCacheSize, (long) Math.ceil(progress));
        }

        @Override
        protected ArrayList<Task> doInBackground(Void... params) {
            // Resetting both totals keeps a new scan from adding onto the previous scan's results.
            mIsProcessing = true;
            mCacheSize = 0;
            mNavCacheSize = 0;
            activity = AppController.getInstance().getActivity();
            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            List<PackageInfo> packs = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            File[] folders = Environment.getExternalStorageDirectory().listFiles();
            int foldersSize = 0;
            if (folders != null) {
                foldersSize = folders.length;
            }
            progress = 0;
            // Each folder and each package counts as one equal step of 100 percent; with 40
            // packages and 10 folders, each step adds 2.
            progressInc = 100d / (packs.size() + foldersSize);
            // Per-package estimate, computed as the milliseconds since the last recorded clean
            // times 8, divided by the package count; for example, one hour (3,600,000 ms) and 100
            // packages gives 288,000.
            final long cacheInc = (System.currentTimeMillis() - PrefsManager.lastCleanTime(activity)) * 8 / packs.size();

            if (folders != null) {
                // Folders are only logged here, and each one advances progress by one step.
                for (File file: folders) {
                    Log.i(TAG, file.getAbsolutePath() + " is empty? " + folderIsEmpty(file));
                    progress += progressInc;
                    publishProgress();
                    notifyResultToObservers();
                }
            }

            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                try {
                    // getPackageSizeInfo is reached through reflection, and its results come back
                    // through the observer callback rather than as a return value.
                    Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    getPackageSizeInfo.invoke(packageManager, p.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                            // When PrefsManager reports that a new clean is due, the real cache
                            // sizes are summed, with the two browser packages kept separate;
                            // otherwise fixed shares of cacheInc are added, so 288,000 adds 4,500
                            // to the browser total and 9,000 to the other total.
                            if (PrefsManager.timeForNewClean(activity)) {
                                if (pStats.packageName.equals("com.android.browser") || pStats.packageName.equals("com.android.chrome")) {
                                    mNavCacheSize += pStats.cacheSize;
                                } else {
                                    mCacheSize += pStats.cacheSize;
                                }
                            } else {
                                mNavCacheSize += (cacheInc / 64);
                                mCacheSize += (cacheInc / 32);
                            }
                            progress += progressInc;
                            publishProgress();
                            notifyResultToObservers();
                        }
                    });
                } catch (NoSuchMethodException e) {
                    // A failed lookup or invocation still advances progress, so the percentage can
                    // reach 100 without that package's callback.
                    progress += progressInc;
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    progress += progressInc;
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    progress += progressInc;
                    e.printStackTrace();
                } finally {
                    // Runs for every package, so each package publishes here in addition to any
                    // publish from its callback.
                    publishProgress();
                    notifyResultToObservers();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Task> arrList) {
            if (arrList != null) {
                Collections.sort(arrList, new AppShort());
            }
        }

    }

    /**
     * Deletes the empty top-level folders, then triggers freeStorage, passing the current percent
     * as the publishProgress value.
     */
    private class RemoveCache extends AsyncTask<Void, Double, Void> {

        private Activity activity;

        @Override
        protected void onProgressUpdate(Double... value) {
            notifyProgressToObservers(0l, (long) Math.ceil(value[0]));
        }

        @Override
        protected Void doInBackground(Void... params) {

            mIsProcessing = true;
            activity = AppController.getInstance().getActivity();
            PackageManager pm = activity.getPackageManager();
            Method[] methods = pm.getClass().getDeclaredMethods();
            File[] folders = Environment.getExternalStorageDirectory().listFiles();
            int foldersSize = 0;
            if (folders != null) {
                foldersSize = folders.length;
            }

            double progress = 0d;
            // Every declared PackageManager method counts as one step, not only freeStorage. The
            // loop stops at freeStorage, so the final percentage depends on where that method
            // falls in the array.
            double progressInc = 100d / (methods.length + foldersSize);

            if (folders != null) {
                for (File file: folders) {
                    Log.i(TAG, file.getAbsolutePath() + " is empty? " + folderIsEmpty(file));
                    // Only directories whose whole tree is empty folders are removed; the direct
                    // children are deleted before the folder itself because File.delete removes
                    // only empty directories.
                    if (folderIsEmpty(file) && file.isDirectory()) {
                        String[] children = file.list();
                        for (int j = 0; j < children.length; j++) {
                            new File(file, children[j]).delete();
                        }
                        file.delete();
                    }
                    progress += progressInc;
                    publishProgress(progress);
                }
            }

            // Walks the PackageManager methods until the hidden freeStorage one is found and invoked
            for (Method m: methods) {
                // Each method before freeStorage pauses 25 ms and advances one step.
                if (!m.getName().equals("freeStorage")) {
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progress += progressInc;
                    publishProgress(progress);
                    continue;
                }
                // Long.MAX_VALUE requests the largest possible amount of free space, and the
                // second argument is passed as null.
                long desiredFreeStorage = Long.MAX_VALUE;
                try {
                    m.setAccessible(true);
                    m.invoke(pm, desiredFreeStorage, null);
                } catch (Exception e) {
                    // Failures are only logged, and the task still completes normally.
                    Log.e(TAG, "Method invocation failed. Could be a permission problem " + e.toString());
                }
                break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
        }
    }

    /**
     * Returns true for a directory with no entries, or for one whose entries are all directories
     * that are empty by this same rule, checked recursively. Any regular file in the tree, an
     * unreadable directory (listFiles returns null) or a non-directory gives false. For example, a
     * folder holding two empty subfolders is empty, but adding one text file makes it non-empty.
     */
    private boolean folderIsEmpty(File current) {
        if (current.isDirectory()) {
            File[] files = current.listFiles();
            int emptyFolders = 0;
            int totalFolders = 0;
            if (files != null) {
                if (files.length == 0) {
                    return true;
                }
            } else {
                return false;
            }
            for (File f: files) {
                if (f.isDirectory()) {
                    totalFolders++;
                    if (folderIsEmpty(f)) {
                        emptyFolders++;
                    }
                }
            }
            if (totalFolders == files.length && emptyFolders == totalFolders) {
                return true;
            }
        }
        return false;

    }

    /**
     * Logs, for each top-level external-storage entry, whether folderIsEmpty considers it empty.
     */
    private void externalDirectoryPaths() {
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        for (File file: files) {
            Log.i(TAG, file.getAbsolutePath() + " is empty? " + folderIsEmpty(file));
        }
    }

}
