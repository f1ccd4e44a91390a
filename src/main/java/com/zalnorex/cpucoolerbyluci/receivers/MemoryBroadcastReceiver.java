/*
 * Posts a reminder notification when a broadcast arrives, but only if PrefsManager reports that
 * notifications are on and that it is time for one. It then records the time through PrefsManager
 * so that later broadcasts are held back. Tapping the notification sends a broadcast with a fixed
 * action to PushActionsReceiver.
 */
package com.zalnorex.cpucoolerbyluci.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

/**
 * On the battery broadcasts, reminds the user once a day to clean the phone.
 */
public class MemoryBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PrefsManager.notificationsActive(context) && PrefsManager.timeForNotification(context)) {
            // An explicit target component together with a fixed action, which is what the tap
            // will deliver.
            Intent clickIntent = new Intent(context, PushActionsReceiver.class);
            clickIntent.setAction("ANCLEANER_NOTIFICATION_CLICKED");
            // Auto-cancel removes the notification once it is tapped. The PendingIntent uses
            // request code 0 and is immutable, so whoever fires it cannot change its contents.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(context.getString(R.string.notification_text))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE));

            // A fixed id of 1 means a new reminder replaces one still showing instead of stacking
            // beside it.
            int mNotificationId = 1;
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(mNotificationId, builder.build());
            PrefsManager.setLastNotificationTime(context);
        }
    }
}
