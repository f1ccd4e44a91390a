/*
 * Drives MainActivity through its timed start, tab switching with one-time wizard texts, the exit
 * question, the rating prompt after cleans, and recreation of the screen. Each test runs on the
 * fresh phone from AppTestBase and moves time only through run, press and start. The checks
 * therefore also fix when things appear; for example, the welcome appears between 1900 ms and 2100
 * ms after start.
 */
package com.zalnorex.cpucoolerbyluci;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.cpucoolerbyluci.model.MemoryDataManager;
import com.zalnorex.cpucoolerbyluci.util.LanguageManager;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsWelcomeAsksPermissionsAndRevealsTabs() {
        // Read before setup, so the next run ends 1900 ms after the activity was created, however
        // long setup itself took.
        long started = SystemClock.uptimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertNotNull(fm.findFragmentById(R.id.memory_frame));
        assertNotNull(fm.findFragmentById(R.id.system_frame));
        // At 1900 ms the cleaner tab exists, but the welcome has not appeared and the second tab
        // is still hidden.
        run(started + 1900 - SystemClock.uptimeMillis());
        assertNotNull(fm.findFragmentById(R.id.cleaner_frame));
        assertNull(dialog(activity, "wizardDialog"));
        assertEquals(View.GONE, activity.findViewById(R.id.tab2_view).getVisibility());

        // By 2100 ms the welcome is up, both permissions have been requested in this order, and
        // the second tab is visible; the third tab follows by 2500 ms.
        run(200);
        assertEquals(activity.getString(R.string.welcome_text), message(dialog(activity, "wizardDialog")));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab2_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab3_view).getVisibility());
        run(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab3_view).getVisibility());
    }

    @Test
    public void welcomeShowsOnFirstStartOnly() {
        start();
        // A second start in the same test shares the saved preferences, so the welcome is not
        // shown again.
        MainActivity second = start();
        assertNull(dialog(second, "wizardDialog"));
    }

    @Test
    public void tabsComeForwardAndShowTheirWizardOnce() {
        MainActivity activity = start();
        press(dialog(activity, "wizardDialog"), DialogInterface.BUTTON_POSITIVE);

        activity.findViewById(R.id.tab2_button).performClick();
        run(200);
        assertFront(activity, R.id.tab2_view);
        assertEquals(activity.getString(R.string.memory_wizard), message(dialog(activity, "wizardDialog")));
        press(dialog(activity, "wizardDialog"), DialogInterface.BUTTON_POSITIVE);

        activity.findViewById(R.id.tab3_button).performClick();
        run(200);
        assertFront(activity, R.id.tab3_view);
        assertEquals(activity.getString(R.string.system_wizard), message(dialog(activity, "wizardDialog")));
        press(dialog(activity, "wizardDialog"), DialogInterface.BUTTON_POSITIVE);

        // A tab that was seen before brings no wizard the second time.
        activity.findViewById(R.id.tab2_button).performClick();
        run(200);
        assertFront(activity, R.id.tab2_view);
        assertNull(dialog(activity, "wizardDialog"));

        // While a clean is running, a tab click only shows the working toast and leaves the
        // current tab in front.
        activity.onCleanStart();
        activity.findViewById(R.id.tab1_button).performClick();
        assertEquals(activity.getString(R.string.working), ShadowToast.getTextOfLatestToast());
        assertFront(activity, R.id.tab2_view);
    }

    @Test
    public void backAsksBeforeLeavingAndNoKeepsTheApp() {
        MainActivity activity = start();
        activity.onBackPressed();
        run(100);
        assertEquals(activity.getString(R.string.exit_message), message(dialog(activity, "exitDialog")));
        press(dialog(activity, "exitDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(activity, "exitDialog"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everyFourthCleanAsksForRatingUntilRated() {
        MainActivity activity = start();
        // Cleans 1 to 3 bring no prompt; the fourth clean does.
        for (int clean = 1; clean <= 3; clean++) {
            activity.onClean();
            run(100);
            assertNull(dialog(activity, "likeDialog"));
        }
        activity.onClean();
        run(100);
        // With activity checking on, the store intent finds no activity, so LikeDialog catches the
        // failure and does not mark the app rated.
        shadowOf(app).checkActivities(true); // no store on this phone: asked again 4 cleans later
        press(dialog(activity, "likeDialog"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).checkActivities(false);
        // Four cleans in a row, with no time passing between them, still bring the prompt back
        // once the run happens.
        for (int clean = 1; clean <= 4; clean++) {
            activity.onClean();
        }
        run(100);
        press(dialog(activity, "likeDialog"), DialogInterface.BUTTON_POSITIVE);
        // With checking off, the store intent is only recorded, so the rating is saved.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zalnorex.cpucoolerbyluci", store.getDataString());

        // Once the app is rated, eight more cleans, two full rounds of four, never bring the
        // prompt back.
        for (int clean = 1; clean <= 8; clean++) {
            activity.onClean();
            run(100);
            assertNull(dialog(activity, "likeDialog"));
        }
    }

    @Test
    public void laterClosesTheRatingAndAsksAgainFourCleansLater() {
        MainActivity activity = start();
        for (int clean = 1; clean <= 4; clean++) {
            activity.onClean();
        }
        run(100);
        press(dialog(activity, "likeDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(activity, "likeDialog"));
        // Each call to mustAskForRating advances its own count: after Later, the next three calls
        // give false and the fourth gives true. All three calls here run, because each must be
        // false for the assert to pass.
        assertFalse(PrefsManager.mustAskForRating(activity) || PrefsManager.mustAskForRating(activity)
                || PrefsManager.mustAskForRating(activity));
        assertTrue(PrefsManager.mustAskForRating(activity));
    }

    @Test
    public void leavingBeforeTheWelcomeShowsItOnReturn() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is stopped before the welcome is due, and 3 s pass while it is in the
        // background.
        screen.pause().stop();
        run(3000);
        screen.start().resume();
        run(100);
        // The welcome that was held back while the screen was stopped appears once the screen
        // resumes.
        assertEquals(screen.get().getString(R.string.welcome_text), message(dialog(screen.get(), "wizardDialog")));
        screen.pause().stop().destroy(); // the welcome goes with the screen, not closed by the user
        // Lets any work left by the destroyed screen run out inside this test.
        run(100);
    }

    @Test
    public void aRecreatedScreenKeepsItsDialogsAndTheOldOneIsLetGo() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity oldScreen = screen.get();
        Fragment oldMemoryTab = screen.get().getSupportFragmentManager().findFragmentById(R.id.memory_frame);
        screen.recreate(); // before the welcome is due
        run(3000);
        screen.get().onBackPressed();
        run(100);
        screen.recreate();
        // The rebuilt exit dialog has no listener of its own and answers through the new activity.
        press(dialog(screen.get(), "exitDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(screen.get(), "exitDialog"));
        for (int clean = 1; clean <= 4; clean++) {
            screen.get().onClean();
        }
        run(100);
        screen.recreate();
        // The rating prompt also survives recreation, and its Later reaches the new activity.
        press(dialog(screen.get(), "likeDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(screen.get(), "likeDialog"));
        // The replaced activity and memory tab must no longer be registered; this is read straight
        // from each singleton's private mObservers list.
        assertFalse(ReflectionHelpers.<List<?>>getField(LanguageManager.getInstance(), "mObservers").contains(oldScreen));
        assertFalse(ReflectionHelpers.<List<?>>getField(MemoryDataManager.getInstance(), "mObservers").contains(oldMemoryTab));
    }

    private static void assertFront(MainActivity activity, int tabId) {
        View tab = activity.findViewById(tabId);
        ViewGroup parent = (ViewGroup) tab.getParent();
        // The tab in front is the second-to-last child of its parent: with 4 children it must sit
        // at index 2.
        assertEquals(parent.getChildCount() - 2, parent.indexOfChild(tab));
    }
}
