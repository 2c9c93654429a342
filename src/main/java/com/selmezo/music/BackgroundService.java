package com.selmezo.music;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.selmezo.music.headset.HeadsetReceiver;

/**
 * Keeps HeadsetReceiver registered for headset plugs and Bluetooth connects and disconnects for as
 * long as the service runs.
 */
public class BackgroundService extends Service {

    private HeadsetReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        receiver = new HeadsetReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Sticky, so the system restarts the service and with it the receiver after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
