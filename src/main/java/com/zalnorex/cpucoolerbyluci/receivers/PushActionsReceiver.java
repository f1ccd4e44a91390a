/*
 * Handles broadcasts sent by the app's notification. On the notification-click action it opens
 * MainActivity and cancels notification id 1, then records the notification time through
 * PrefsManager.
 */
package com.zalnorex.cpucoolerbyluci.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnorex.cpucoolerbyluci.MainActivity;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

public class PushActionsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
     String action = intent.getAction();
     if( action.equals( "ANCLEANER_NOTIFICATION_CLICKED" ) ){
         // Create an Intent for the activity you want to start
         Intent resultIntent = new Intent(context, MainActivity.class);
         // A receiver's context is not an activity, so the activity can only be started in a new
         // task.
         resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(resultIntent);

         // Dismiss notification
         int mNotificationId = 1;
         NotificationManager mNotifyMgr =
                 (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         mNotifyMgr.cancel(mNotificationId);
     }

        // This runs for every received action, not only for clicks.
        PrefsManager.setLastNotificationTime(context);
    }
}
