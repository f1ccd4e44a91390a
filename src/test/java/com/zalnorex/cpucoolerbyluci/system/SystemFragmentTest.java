/*
 * Checks the system tab: with fixed RAM and storage figures it must list RAM and internal memory
 * with used, free, total and percent, then an options row. The options row's checkbox and buttons
 * write preferences, show toasts, cancel the posted notification and start a share intent. The
 * language chooser must relabel the screen and keep the choice for a new activity. The helpers
 * read the activity field, so each test calls openSystemTab first.
 */
package com.zalnorex.cpucoolerbyluci.system;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zalnorex.cpucoolerbyluci.AppTestBase;
import com.zalnorex.cpucoolerbyluci.MainActivity;
import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemFragmentTest extends AppTestBase {

    private MainActivity activity;

    @Before
    public void givePhone() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GB total and 1 GB available give 3.00 GB used and 75 percent, as the first row
        // expects.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
        // 1 GB of 4 KB blocks, a quarter of them available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536);
    }

    /**
     * Starts a fresh activity on each call and stores it in the field; a second call acts as a
     * restart.
     */
    private MainActivity openSystemTab() {
        activity = start();
        activity.findViewById(R.id.tab3_button).performClick();
        run(200);
        return activity;
    }

    private View item(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.system_frame).findViewById(R.id.listView);
        // Scrolls and lets layout run first, because the view holder is null for a position that
        // is not laid out.
        list.scrollToPosition(position);
        run(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsRamAndInternalMemoryThenTheOptions() {
        openSystemTab();
        assertEquals("RAM memory 3.00 GB 1.00 GB 4.00 GB 75", figures(0));
        // 65536 blocks of 4 KB give 256.00 MB free, so 768.00 MB of the 1.00 GB are used, again 75
        // percent.
        assertEquals("Internal memory 768.00 MB 256.00 MB 1.00 GB 75", figures(1));
        assertEquals("Options", text(2, R.id.title_textView));
    }

    private String figures(int position) {
        return text(position, R.id.title_textView) + " " + text(position, R.id.used_textView) + " "
                + text(position, R.id.free_textView) + " " + text(position, R.id.total_textView) + " "
                + ((DonutProgress) item(position).findViewById(R.id.memory_progress)).getProgress();
    }

    @Test
    public void optionsStoreNotificationsToggleAssistantAndShare() {
        openSystemTab();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 1 so that turning notifications off can be seen to cancel it.
        notifications.notify(1, new Notification());

        // The first click turns the setting off, so notifications start on; the second click
        // restores them.
        item(2).findViewById(R.id.notifications_checkBox).performClick();
        assertFalse(PrefsManager.notificationsActive(activity));
        assertEquals("Notifications off", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(1));
        item(2).findViewById(R.id.notifications_checkBox).performClick();
        assertTrue(PrefsManager.notificationsActive(activity));
        assertEquals("Notifications on", ShadowToast.getTextOfLatestToast());

        // The assistant button toggles the same way, also starting on.
        item(2).findViewById(R.id.assistan_button).performClick();
        assertEquals("Assistant off", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsManager.showMemoryAssistant(activity));
        item(2).findViewById(R.id.assistan_button).performClick();
        assertEquals("Assistant on", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsManager.showMemoryAssistant(activity));

        item(2).findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void choosingALanguageChangesTheTextsOnScreen() {
        openSystemTab();
        // The language selector belongs to the activity layout, not to the list row, so it is
        // found through the activity.
        View selector = activity.findViewById(R.id.lang_selector);
        item(2).findViewById(R.id.language_button).performClick();
        assertEquals(View.VISIBLE, selector.getVisibility());
        item(2).findViewById(R.id.language_button).performClick();
        assertEquals(View.GONE, selector.getVisibility());

        item(2).findViewById(R.id.language_button).performClick();
        // Picking Spanish must store the code and redraw texts both inside the list and in views
        // outside this tab.
        activity.findViewById(R.id.lang_es).performClick();
        run(200);
        assertEquals("es", PrefsManager.getLang(activity));
        assertEquals("Memoria RAM", text(0, R.id.title_textView));
        assertEquals("Memoria", ((TextView) activity.findViewById(R.id.memory_textView)).getText().toString());
        assertEquals("Pulsa GO para empezar",
                ((TextView) activity.findViewById(R.id.cleaned_message_textView)).getText().toString());
    }

    @Test
    public void theChosenLanguageIsKeptAcrossARestart() {
        openSystemTab();
        item(2).findViewById(R.id.language_button).performClick();
        // No time is run before reopening, so the French text must come from the stored choice
        // read by the new activity.
        activity.findViewById(R.id.lang_fr).performClick();

        openSystemTab();
        assertEquals("Mémoire RAM", text(0, R.id.title_textView));
        assertEquals("Mémoire", ((TextView) activity.findViewById(R.id.memory_textView)).getText().toString());
    }
}
