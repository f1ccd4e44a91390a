/*
 * Keeps one shared manager that scans the running processes on a background AsyncTask and closes
 * apps the same way. Both tasks send progress to every registered MemoryObserver as two integers:
 * the bytes counted so far and a percent. The scan's sorted result is stored in mTasks and sent,
 * with its byte total, to onMemoryScanFinished. A later cleanMemory(null) works from that stored
 * list, so a full clean has something to close only after a scan has finished.
 */
package com.zalnorex.cpucoolerbyluci.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Debug;

import com.zalnorex.cpucoolerbyluci.AppController;
import com.zalnorex.cpucoolerbyluci.util.AppShort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton class, it scans the running apps and closes them, and sends its progress to all views
 * implementing {@link MemoryObserver} interface.
 */
public class MemoryDataManager {

    private static MemoryDataManager managerInstance = null;

    private ArrayList<MemoryObserver> mObservers;
    /**
     * The result of the last finished scan, largest memory first; it is empty until a scan
     * completes.
     */
    private ArrayList<Task> mTasks;

    private MemoryDataManager() {
        mObservers = new ArrayList<>();
        mTasks = new ArrayList<>();
    }

    public static MemoryDataManager getInstance() {
        if (managerInstance == null) {
            managerInstance = new MemoryDataManager();
        }

        return managerInstance;
    }

    /**
     * Adds a new {@link MemoryObserver} to the observers of the Manager.
     */
    public void addObserver(MemoryObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(MemoryObserver observer) {
        mObservers.remove(observer);
    }

    public void notifyProgressToObservers(Integer... values) {
        for (MemoryObserver observer : mObservers) {
            observer.onMemoryDataUpdated(values);
        }
    }

    public void startScan() {
        new TaskList().execute();
    }

    /**
     * Closes the app of the given task, or every app of the last scan when it is null.
     */
    public void cleanMemory(Task task) {
        new KillTasks().execute(task);
    }

    private class TaskList extends AsyncTask<Void, Integer, ArrayList<Task>> {

        /**
         * Bytes counted so far by this scan; each startScan builds a new TaskList, so the count
         * starts at zero every time.
         */
        private long liberable;

        @Override
        protected ArrayList<Task> doInBackground(Void... params) {
            Activity activity = AppController.getInstance().getActivity();
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            Package pack = new Package(activity);
            ArrayList<Task> tasks = new ArrayList<>();

            for (int i = 0; i < processes.size(); i++) {
                ActivityManager.RunningAppProcessInfo process = processes.get(i);
                ApplicationInfo info = pack.getInfo(process.processName);
                // Skips processes for which Package finds no ApplicationInfo, as well as this
                // app's own package.
                if (info != null && !info.packageName.equals(activity.getPackageName())) {
                    Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{process.pid});
                    // getTotalPss is in kilobytes, so 2048 KB becomes 2,097,152 bytes.
                    long memory = memoryInfo[0].getTotalPss() * 1024L;
                    String name = activity.getPackageManager().getApplicationLabel(info).toString();
                    tasks.add(new Task(name, info.packageName, memory));
                    liberable += memory;
                }
                // The percent uses the index of the current process, so with 4 processes it
                // reports 0, 25, 50 and 75, and the call after the loop reports 100; with no
                // processes, only that 100 is sent.
                publishProgress((int) liberable, i * 100 / processes.size());
            }
            publishProgress((int) liberable, 100);
            return tasks;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notifyProgressToObservers(values);
        }

        @Override
        protected void onPostExecute(ArrayList<Task> tasks) {
            // The list is sorted on the main thread before it is stored, so mTasks and every
            // observer get the same ordered list object.
            Collections.sort(tasks, new AppShort());
            mTasks = tasks;
            for (MemoryObserver observer : mObservers) {
                observer.onMemoryScanFinished(tasks, liberable);
            }
        }
    }

    private class KillTasks extends AsyncTask<Task, Integer, Void> {

        @Override
        protected Void doInBackground(Task... params) {
            Activity activity = AppController.getInstance().getActivity();
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // A null task makes the loop work through a copy of the last scan's list; otherwise it
            // uses a one-item list holding the given task.
            List<Task> tasks = params[0] == null ? new ArrayList<>(mTasks) : Collections.singletonList(params[0]);
            long freed = 0;

            for (int i = 0; i < tasks.size(); i++) {
                am.killBackgroundProcesses(tasks.get(i).getPackageName());
                // The freed total adds the memory recorded at scan time; it is not measured again
                // after the kill.
                freed += tasks.get(i).getMemory();
                // Progress has the same shape as the scan's: 3 tasks report 0, 33 and 66, then
                // 100.
                publishProgress((int) freed, i * 100 / tasks.size());
            }
            publishProgress((int) freed, 100);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notifyProgressToObservers(values);
        }
    }
}
