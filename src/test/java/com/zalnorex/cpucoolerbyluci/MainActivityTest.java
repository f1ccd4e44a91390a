package com.zalnorex.cpucoolerbyluci;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsWelcomeAsksPermissionsAndRevealsTabs() {
        long started = SystemClock.uptimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertNotNull(fm.findFragmentById(R.id.memory_frame));
        assertNotNull(fm.findFragmentById(R.id.system_frame));
        run(started + 1900 - SystemClock.uptimeMillis());
        assertNotNull(fm.findFragmentById(R.id.cleaner_frame));
        assertNull(dialog(activity, "wizardDialog"));
        assertEquals(View.GONE, activity.findViewById(R.id.tab2_view).getVisibility());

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

        activity.findViewById(R.id.tab2_button).performClick();
        run(200);
        assertFront(activity, R.id.tab2_view);
        assertNull(dialog(activity, "wizardDialog"));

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
        for (int clean = 1; clean <= 3; clean++) {
            activity.onClean();
            run(100);
            assertNull(dialog(activity, "likeDialog"));
        }
        activity.onClean();
        run(100);
        press(dialog(activity, "likeDialog"), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zalnorex.cpucoolerbyluci", store.getDataString());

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
        assertFalse(PrefsManager.mustAskForRating(activity) || PrefsManager.mustAskForRating(activity)
                || PrefsManager.mustAskForRating(activity));
        assertTrue(PrefsManager.mustAskForRating(activity));
    }

    private static void assertFront(MainActivity activity, int tabId) {
        View tab = activity.findViewById(tabId);
        ViewGroup parent = (ViewGroup) tab.getParent();
        assertEquals(parent.getChildCount() - 2, parent.indexOfChild(tab));
    }
}
