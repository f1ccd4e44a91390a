/*
 * A started service whose only work is registering a MemoryBroadcastReceiver for battery-change
 * broadcasts when it is created; binding is not supported, so onBind throws.
 */
package com.zalnorex.cpucoolerbyluci.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalnorex.cpucoolerbyluci.receivers.MemoryBroadcastReceiver;

public class MemoryService extends Service {
    public MemoryService() {
    }

    @Override
    public void onCreate() {
        // Register broadcast receiver
        MemoryBroadcastReceiver mReceiver = new MemoryBroadcastReceiver();
        // The receiver stays registered on the service, so it hears every battery change while the
        // service exists.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
