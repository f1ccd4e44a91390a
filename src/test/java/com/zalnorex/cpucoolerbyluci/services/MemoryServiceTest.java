/*
 * Checks the reminder the memory service posts on a battery-change broadcast. The reminder appears
 * as notification 1 with the reminder text, and tapping it opens the main activity, removes the
 * notification and moves the stored last-notification time forward. No reminder may appear when
 * notifications are turned off or when one was stamped just now.
 */
package com.zalnorex.cpucoolerbyluci.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalnorex.cpucoolerbyluci.AppTestBase;
import com.zalnorex.cpucoolerbyluci.MainActivity;
import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemoryServiceTest extends AppTestBase {

    private NotificationManager notifications;

    @Before
    public void startService() {
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(MemoryService.class).create();
    }

    private Notification batteryBroadcast() {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // The broadcast is handled on the main looper, so the looper is idled before the
        // notification is read; the result is null when nothing was posted.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void batteryBroadcastRemindsToCleanAndTheTapOpensTheApp() throws Exception {
        Notification reminder = batteryBroadcast();
        assertEquals(app.getString(R.string.notification_text), reminder.extras.getString(Notification.EXTRA_TEXT));
        long posted = PrefsManager.lastNotificationTime(app);

        // Waits a few milliseconds so a time stored after the tap can be strictly greater than
        // posted.
        Thread.sleep(5);
        reminder.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(PrefsManager.lastNotificationTime(app) > posted);
    }

    @Test
    public void nothingIsPostedWithNotificationsOffOrWithinTheDay() {
        PrefsManager.setNotificationsStatus(app, false);
        assertNull(batteryBroadcast());

        PrefsManager.setNotificationsStatus(app, true);
        // Stamps the current time, so the next broadcast falls within the day and must post
        // nothing.
        PrefsManager.setLastNotificationTime(app);
        assertNull(batteryBroadcast());
    }
}
