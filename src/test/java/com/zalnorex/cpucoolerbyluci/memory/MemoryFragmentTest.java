/*
 * Drives the memory tab end to end: three running processes are set up, the tab is opened, and the
 * list must show only the two that have an installed app, largest first. A helper swipes the top
 * row to the right with raw touch events, checks the confirmation dialog and answers it. The two
 * tests then check whether the process was killed and whether the row came back.
 */
package com.zalnorex.cpucoolerbyluci.memory;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnorex.cpucoolerbyluci.AppTestBase;
import com.zalnorex.cpucoolerbyluci.MainActivity;
import com.zalnorex.cpucoolerbyluci.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MemoryFragmentTest extends AppTestBase {

    private RecyclerView list;

    @Before
    public void openMemoryTab() throws Exception {
        processes.add(new ActivityManager.RunningAppProcessInfo("com.example.gone", 200, null)); // no app: left out
        addApp("com.example.small", "Small", 100, 0);
        addApp("com.example.big", "Big", 300, 0);
        MainActivity activity = start();
        activity.findViewById(R.id.tab2_button).performClick();
        list = (RecyclerView) activity.findViewById(R.id.memory_frame).findViewById(R.id.listView);
        // Rows appear only after the tab loads, so this waits for exactly two children; a third
        // would mean the process with no app was listed.
        runUntil(() -> list.getChildCount() == 2);
        // Big is added after Small yet comes first, so rows are ordered by memory size, larger at
        // the top.
        assertEquals("Big 300.0 MB", row(0));
        assertEquals("Small 100.0 MB", row(1));
    }

    private String row(int index) {
        View item = list.getChildAt(index);
        return ((TextView) item.findViewById(R.id.name_textView)).getText() + " "
                + ((TextView) item.findViewById(R.id.memory_textView)).getText();
    }

    /** Swipes the first row off to the right and answers the kill dialog. */
    private void swipeFirstAndAnswer(String expectedMessage, int button) {
        View item = list.getChildAt(0);
        // Every event uses the vertical centre of the first row, so the whole gesture stays on
        // that row.
        float y = item.getTop() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 20 ms apart each add a tenth of the list width to x; with a 480 px list
            // they run 58, 106, ... up to 490.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, 10 + step * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        run(1000);
        AlertDialog killDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expectedMessage, ((TextView) killDialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is open, the swiped row is already out of the adapter, leaving one.
        assertEquals(1, list.getAdapter().getItemCount());
        killDialog.getButton(button).performClick();
    }

    @Test
    public void swipingAnAppOffAndSayingYesClosesIt() throws Exception {
        swipeFirstAndAnswer("Close Big?", DialogInterface.BUTTON_POSITIVE);
        // The Robolectric activity manager shadow records the package passed for killing; this
        // waits until it names the big app.
        runUntil(() -> "com.example.big".equals(shadowOf(activityManager).getBackgroundPackage()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void sayingNoPutsTheAppBackInItsPlaceAndLeavesItRunning() throws Exception {
        swipeFirstAndAnswer("Close Big?", DialogInterface.BUTTON_NEGATIVE);
        run(500);
        assertEquals("Big 300.0 MB", row(0));
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(shadowOf(activityManager).getBackgroundPackage());
    }
}
