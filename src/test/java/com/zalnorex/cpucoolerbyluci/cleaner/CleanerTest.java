package com.zalnorex.cpucoolerbyluci.cleaner;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnorex.cpucoolerbyluci.AppTestBase;
import com.zalnorex.cpucoolerbyluci.MainActivity;
import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CleanerTest extends AppTestBase {

    private File emptyFolder;
    private File photos;

    @Before
    public void givePhone() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GB total, 1 GB free.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
        // empty holds only an empty folder, so a clean removes all of empty. photos holds a file
        // and stays.
        emptyFolder = new File(Environment.getExternalStorageDirectory(), "empty/inner");
        assertTrue(emptyFolder.mkdirs());
        photos = new File(Environment.getExternalStorageDirectory(), "photos");
        assertTrue(photos.mkdirs());
        assertTrue(new File(photos, "a.jpg").createNewFile());
    }

    private void givenApps() {
        // PhoneActivityManager turns pid into MB: 100 + 300 + 50 = 450 MB in use. The 2 MB cache
        // of the third app is what the navigators temps line shows.
        addApp("com.example.small", "Small", 100, 1);
        addApp("com.example.big", "Big", 300, 3);
        addApp("com.android.chrome", "Chrome", 50, 2);
    }

    private MainActivity scan() throws Exception {
        final MainActivity activity = start();
        // The coin starts the scan; the selector dialog appears when the scan ends.
        activity.findViewById(R.id.cleaner_coin).performClick();
        runUntil(() -> dialog(activity, "selectorDialog") != null);
        return activity;
    }

    private DialogFragment clean(final MainActivity activity) throws Exception {
        // Confirms the selector, then the coin again starts the clean.
        dialog(activity, "selectorDialog").getDialog().findViewById(R.id.button).performClick();
        activity.findViewById(R.id.cleaner_coin).performClick();
        runUntil(() -> dialog(activity, "resultDialog") != null);
        return dialog(activity, "resultDialog");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFillsTheBarsAndShowsWhatItFound() throws Exception {
        givenApps();
        MainActivity activity = scan();
        for (int bar : new int[]{R.id.memory_progressBar, R.id.storage_progressBar, R.id.system_progressBar}) {
            assertEquals(100, ((ProgressBar) activity.findViewById(bar)).getSecondaryProgress());
        }
        assertEquals("CLEAN!", text(activity.getWindow().getDecorView(), R.id.coin_textView));
        View selector = dialog(activity, "selectorDialog").getDialog().getWindow().getDecorView();
        assertEquals("2 MB", text(selector, R.id.navigators_temps_textView));
        assertEquals("450 MB", text(selector, R.id.busy_ram_textView));
    }

    @Test
    public void ticksSwitchPartsOffAndOnOnceScanned() throws Exception {
        MainActivity activity = start();
        ImageButton memoryTick = (ImageButton) activity.findViewById(R.id.memory_check);
        // Before a scan the tick has no click listener, so performClick returns false.
        assertFalse(memoryTick.performClick());

        activity = scan();
        memoryTick = (ImageButton) activity.findViewById(R.id.memory_check);
        memoryTick.performClick();
        // The first click shows tick1, the second tick14 again.
        assertEquals(R.drawable.tick1, shadowOf(memoryTick.getDrawable()).getCreatedFromResId());
        memoryTick.performClick();
        assertEquals(R.drawable.tick14, shadowOf(memoryTick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cleanClosesAppsFreesStorageAndShowsTheResult() throws Exception {
        givenApps();
        MainActivity activity = scan();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before the clean must be gone after it.
        notifications.notify(1, new Notification());
        long scanned = PrefsManager.lastCleanTime(activity);
        // So the clean's time comes strictly after the scan's.
        Thread.sleep(5);

        View result = clean(activity).getDialog().getWindow().getDecorView();
        // Holds only the last package passed to killBackgroundProcesses; in the scan's sorted
        // order that is com.android.chrome.
        assertEquals("com.android.chrome", shadowOf(activityManager).getBackgroundPackage());
        assertFalse(emptyFolder.getParentFile().exists());
        assertTrue(photos.exists());
        assertEquals("2 MB", text(result, R.id.navigators_temps_textView));
        assertEquals("450 MB", text(result, R.id.released_ram_textView));
        assertEquals("DONE!", text(activity.getWindow().getDecorView(), R.id.coin_textView));
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(PrefsManager.lastCleanTime(activity) > scanned);
    }

    @Test
    public void partsSwitchedOffAreSkipped() throws Exception {
        givenApps();
        MainActivity activity = scan();
        activity.findViewById(R.id.memory_check).performClick();
        activity.findViewById(R.id.system_check).performClick();
        View selector = dialog(activity, "selectorDialog").getDialog().getWindow().getDecorView();
        ((CheckBox) selector.findViewById(R.id.cache_checkbox)).setChecked(false);
        ((CheckBox) selector.findViewById(R.id.navigators_temps_checkbox)).setChecked(false);

        View result = clean(activity).getDialog().getWindow().getDecorView();
        // With memory switched off, nothing is closed.
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        assertTrue(emptyFolder.exists());
        assertEquals("0 B", text(result, R.id.cache_size_textView));
        // With system switched off, its bar stays at 0.
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.system_progressBar)).getProgress());
        assertEquals("DONE!", text(activity.getWindow().getDecorView(), R.id.coin_textView));
    }

    @Test
    public void scanThatFindsNothingToKillStillCleans() throws Exception {
        // No apps added: 0 B to free and nothing to close, but the storage part still runs.
        MainActivity activity = scan();
        View selector = dialog(activity, "selectorDialog").getDialog().getWindow().getDecorView();
        assertEquals("0 B", text(selector, R.id.busy_ram_textView));
        clean(activity);
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        assertFalse(emptyFolder.getParentFile().exists());
    }

    @Test
    public void upgradeOpensTheProPage() {
        MainActivity activity = start();
        // The first click must not fail without a handler. The second, with activities not
        // checked, records the intent.
        shadowOf(app).checkActivities(true); // no store on this phone
        activity.findViewById(R.id.to_pro_button).performClick();
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.to_pro_button).performClick();
        assertEquals(activity.getString(R.string.pro_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
