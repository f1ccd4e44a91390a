/*
 * Runs a cleaning screen in two phases: a scan phase and a clean phase. In the scan phase,
 * getMemoryData, getStorageData and getSystemData start the memory scan, the storage scan and a
 * timed progress loop; the managers call back through the observer methods, which push sizes and
 * percentages to CleanerView. In the clean phase, cleanMemory, cleanStorage and cleanSystem form a
 * chain: each step either does its work or, when its category is off, hands over to the next. Both
 * phases share the mCleaning and mCleaned flags, the category flags and the handler-driven loop
 * state. The dialogs read their totals through getCleaningData.
 */
package com.zalnorex.cpucoolerbyluci.cleaner;

import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.zalnorex.cpucoolerbyluci.AppController;
import com.zalnorex.cpucoolerbyluci.OnCleaningListener;
import com.zalnorex.cpucoolerbyluci.dialogs.CleanDialogView;
import com.zalnorex.cpucoolerbyluci.model.MemoryDataManager;
import com.zalnorex.cpucoolerbyluci.model.MemoryObserver;
import com.zalnorex.cpucoolerbyluci.model.StorageDataManager;
import com.zalnorex.cpucoolerbyluci.model.StorageObserver;
import com.zalnorex.cpucoolerbyluci.model.Task;
import com.zalnorex.cpucoolerbyluci.util.LanguageManager;
import com.zalnorex.cpucoolerbyluci.util.MemoryStringFormater;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;
import com.zalnorex.cpucoolerbyluci.util.RAMMemoryInfo;

import java.util.ArrayList;
import java.util.Random;

public class CleanerPresenter implements MemoryObserver, StorageObserver, LanguageManager.LangChangeObserver {

    private static final String TAG = "CleanerPresenter";

    /**
     * Values of mDataType; they choose which of the view's three bars a progress loop drives.
     */
    private static final int MEMORY_DATA = 1;
    private static final int STORAGE_DATA = 2;
    private static final int SYSTEM_DATA = 3;
    /**
     * Upper bound of every progress loop and the percent at which a scan counts as complete.
     */
    private static final int TOTAL_PROGRESS = 100;

    private final CleanerView mView;
    private OnCleaningListener mCleaningListener;

    private float mLiberableMemory;
    private float mCacheSize;
    private long mNavCacheSize;
    /**
     * mReady stays true from construction until the first getMemoryData call. mMustUpdateMemory
     * gates memory callbacks so the memory bar and size text stop changing once a scan reports
     * 100%.
     */
    private boolean mReady, mCleaning, mCleaned, mMustUpdateMemory;
    private int mDataType;

    /**
     * mHandler, mTasks and mCurrentProgress are shared by initProgress and initClean, so each
     * start of a loop replaces the state the other uses.
     */
    private Handler mHandler;
    private Runnable mTasks;
    private int mCurrentProgress;
    private float mTotalMemory;
    private double mProgressInc, mPercentInc;
    private double mMemoryPercent;
    private CleanDialogView mCleanDialogView;

    private boolean mCleanMemory;
    private boolean mCleanStorage;
    private boolean mCleanSystem;
    private boolean mCleanCache;
    private boolean mCleanNavCache;
    private boolean mReleaseRam;
    private boolean mSmartClean;


    /**
     * The current activity is cast to OnCleaningListener, so it must implement that interface or
     * this constructor throws ClassCastException. All categories and sub-options start enabled.
     */
    public CleanerPresenter(CleanerView view) {
        mView = view;
        mCleaningListener = (OnCleaningListener) AppController.getInstance().getActivity();
        mCleanMemory = true;
        mCleanStorage = true;
        mCleanSystem = true;
        mCleanCache = true;
        mCleanNavCache = true;
        mReleaseRam = true;
        mSmartClean = true;
        LanguageManager.getInstance().addObserver(this);
        mReady = true;
    }

    /**
     * data[0] is the scanned size and data[1] the percent. Nothing happens after cleanSystem has
     * set mCleaned, or while mMustUpdateMemory is off.
     */
    @Override
    public void onMemoryDataUpdated(Integer... data) {
        if(!mCleaned && mMustUpdateMemory) {
            if (mCleaning) {
                mView.updateMemoryProgress(data[1]);
            } else {
                int percent = data[1];
                // At 100%, later scan callbacks stop overwriting the text until getMemoryData or
                // cleanMemory turns updates back on.
                if (percent >= TOTAL_PROGRESS) mMustUpdateMemory = false;
                String size = MemoryStringFormater.formatMemSize(data[0], 0);
                mView.updateProgressText(size);
                mView.updateSecondaryMemoryProgress(percent);
            }
        }
    }

    @Override
    public void onMemoryScanFinished(ArrayList<Task> tasks, long liberable) {
        mLiberableMemory = liberable;
    }

    /**
     * params[0] is the cache size found so far and params[1] the percent. Unlike memory updates,
     * this callback is not gated by mCleaned.
     */
    @Override
    public void onStorageDataUpdated(Long... params) {
        if (mCleaning) {
            mView.updateStorageProgress(params[1].intValue());
        } else {
            int percent = params[1].intValue();
            mCacheSize = params[0];
            String size = MemoryStringFormater.formatMemSize(params[0], 0);
            mView.updateProgressText(size);
            mView.updateSecondaryStorageProgress(percent);
        }
    }

    @Override
    public void onStorageScanFinished(long caches, long fileBrowserCache) {
        mCacheSize = caches;
        mNavCacheSize = fileBrowserCache;
    }

    public void setCleanDialogView(DialogFragment dialogFragment) {
        mCleanDialogView = (CleanDialogView) dialogFragment;
    }

    /**
     * Pushes formatted totals to the dialog set by setCleanDialogView, so that method must be
     * called first. A deselected option reports 0, and float sizes are truncated to long. The
     * smart-clean text is "0%" when the option is off. Otherwise it is mMemoryPercent when that
     * exceeds 20, or else a random value from 19 to 24 (nextInt(6) gives 0 to 5, plus 19).
     */
    public void getCleaningData() {
        String cache = MemoryStringFormater.formatMemSize(mCleanCache ? (long)mCacheSize : 0, 0);
        String navCache = MemoryStringFormater.formatMemSize(mCleanNavCache ? mNavCacheSize : 0, 0);
        String ram = MemoryStringFormater.formatMemSize(mReleaseRam ? (long)mLiberableMemory : 0, 0);
        Random random = new Random();
        int randomPercent = random.nextInt(6) + 19;

        mCleanDialogView.setCacheSize(cache);
        mCleanDialogView.setNavigatorsTempSize(navCache);
        mCleanDialogView.setRamSize(ram);
        mCleanDialogView.setSmartCleanResult(mSmartClean ? mMemoryPercent > 20 ? mMemoryPercent + "%" : randomPercent + "%" : "0%");
    }

    public void notifyProccesStart() {
        mCleaningListener.onCleanStart();
    }

    public void getMemoryData() {
        mReady = false;

        mView.startCircleProcessingAnimation();
        mView.setCoinClickable(false);
        mMustUpdateMemory = true;
        mLiberableMemory = 0;

        mDataType = MEMORY_DATA;
        // The Handler binds to the calling thread's Looper. After 500 ms it registers this
        // presenter and starts the memory scan.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MemoryDataManager memManager = MemoryDataManager.getInstance();
                memManager.addObserver(CleanerPresenter.this);
                memManager.startScan();
            }
        }, 500);

    }

    @Override
    public void onLangChange() {
        mView.setTexts();
    }

    public void getStorageData() {
        mDataType = STORAGE_DATA;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StorageDataManager storageManager = StorageDataManager.getInstance();
                storageManager.addObserver(CleanerPresenter.this);
                storageManager.startScan();
            }
        }, 500);

    }

    /**
     * Derives the share of total RAM that cache plus liberable memory occupies. For example, if
     * they add up to a quarter of total memory, mMemoryPercent is 25, mProgressInc is 100/25 = 4
     * and mPercentInc is 0.25. mMemoryPercent is then zeroed before the loop starts after 500 ms.
     */
    public void getSystemData() {
        mDataType = SYSTEM_DATA;
        RAMMemoryInfo ramInfo = new RAMMemoryInfo(AppController.getInstance().getActivity());
        mTotalMemory = ramInfo.getTotalMem();
        mCurrentProgress = 0;
        mMemoryPercent = ((mCacheSize + mLiberableMemory)/mTotalMemory)*100;
        mProgressInc = 100/mMemoryPercent;
        mPercentInc = mMemoryPercent / 100;
        mMemoryPercent = 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initProgress();
            }
        }, 500);
    }

    public void setCleanCache(boolean clean) {
        mCleanCache = clean;
    }

    public void setCleanNavCache(boolean clean) {
        mCleanNavCache = clean;
    }

    public void setReleaseRam(boolean release) {
        mReleaseRam = release;
    }

    public void setSmartClean(boolean clean) {
        mSmartClean = clean;
    }

    /**
     * Only switches into cleaning mode and resets the view's ticks; the actual work starts when
     * cleanMemory begins the chain.
     */
    public void clean() {
        if (somethingToClean()) {
            mCleaning = true;
            mView.startCircleProcessingAnimation();
            mCleaningListener.onCleanStart();
            mView.setCoinClickable(false);
            mView.resetTicks();
        }
    }

    /**
     * If memory cleaning is off, control falls straight through to cleanStorage and, from there,
     * possibly to cleanSystem.
     */
    public void cleanMemory() {
        mView.startCircleProcessingAnimation();

        if (mCleanMemory) {
            mMustUpdateMemory = true;
            MemoryDataManager.getInstance().cleanMemory(null);
        } else {
            cleanStorage();
        }
    }

    public void cleanStorage() {
        if (mCleanStorage) {
            // With both cache options off, no real cleaning runs; a 100-step animation fills the
            // storage bar instead.
            if (mCleanCache || mCleanNavCache) {
                StorageDataManager.getInstance().cleanCache();
            } else {
                mDataType = STORAGE_DATA;
                initClean();
            }
        } else {
            cleanSystem();
        }
    }

    public void cleanSystem() {
        if (mCleanSystem) {
            mDataType = SYSTEM_DATA;
            initClean();
        } else mView.updateSecondarySystemProgress(TOTAL_PROGRESS);
        // Set whether or not the system step ran, so memory callbacks are ignored from here on.
        mCleaned = true;
    }

    /**
     * Records the clean time, makes the coin clickable again and notifies the activity.
     */
    public void finishClean() {
        PrefsManager.setLastCleanTime(AppController.getInstance().getActivity());
        mView.setCoinClickable(true);
        mCleaningListener.onCleanFisnish();
    }

    public boolean somethingToClean() {
        return mCleanMemory || mCleanStorage || mCleanSystem;
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean isCleaning() {
        return mCleaning;
    }

    public boolean isClean() {
        return mCleaned;
    }

    /**
     * Advances the secondary bar for mDataType by one every 50 ms, from the current value up to
     * 100: about five seconds from 0. Unlike initClean, it does not reset mCurrentProgress;
     * getSystemData does that. In the system case it also shows the percentage as text.
     */
    private void initProgress() {
        mHandler = new Handler();
        mTasks = new Runnable() {
            @Override
            public void run() {
                mCurrentProgress++;
                switch (mDataType) {
                    case MEMORY_DATA:
                        mView.updateSecondaryMemoryProgress(mCurrentProgress);
                        break;
                    case STORAGE_DATA:
                        mView.updateSecondaryStorageProgress(mCurrentProgress);
                        break;
                    case SYSTEM_DATA:
                        mView.updateSecondarySystemProgress(mCurrentProgress);
                        mView.updateProgressText(mCurrentProgress + "%");
                        break;
                }
                if (mCurrentProgress < TOTAL_PROGRESS) {
                    mHandler.postDelayed(mTasks, 50);
                } else {
                    // Clears anything still queued on this handler once the loop reaches 100.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        };
        mHandler.postDelayed(mTasks, 0);
    }

    /**
     * Like initProgress, but it drives the primary cleaning bars and starts from 0 itself. The
     * runnable reposts whatever mTasks holds when each tick runs.
     */
    private void initClean() {
        mCurrentProgress = 0;
        mHandler = new Handler();
        mTasks = new Runnable() {
            @Override
            public void run() {
                mCurrentProgress++;
                switch (mDataType) {
                    case MEMORY_DATA:
                        mView.updateMemoryProgress(mCurrentProgress);
                        break;
                    case STORAGE_DATA:
                        mView.updateStorageProgress(mCurrentProgress);
                        break;
                    case SYSTEM_DATA:
                        mView.updateSystemProgress(mCurrentProgress);
                        break;
                }
                if (mCurrentProgress < TOTAL_PROGRESS) {
                    mHandler.postDelayed(mTasks, 50);
                } else {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        };
        mHandler.postDelayed(mTasks, 0);
    }

    /**
     * Each call flips the memory category and mirrors the new state on the view's tick; the next
     * two methods do the same for storage and system.
     */
    public void setCleanMemory() {
        mCleanMemory = !mCleanMemory;
        mView.checkMemoriTick(mCleanMemory);
    }

    public void setCleanStorage() {
        mCleanStorage = !mCleanStorage;
        mView.checkStorageTick(mCleanStorage);
    }

    public void setCleanSystem() {
        mCleanSystem = !mCleanSystem;
        mView.checkSystemTick(mCleanSystem);
    }
}
