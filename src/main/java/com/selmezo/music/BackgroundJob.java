package com.selmezo.music;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.selmezo.music.headset.HeadsetReceiver;

public class BackgroundJob extends JobIntentService {


    private static HeadsetReceiver receiver;
    public static final int JOB_ID = 2457;

    /**
     * Every enqueue uses the same JOB_ID, so all work goes to one job. Its work registers
     * HeadsetReceiver once on the application context, as BackgroundService does below O.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, BackgroundJob.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            receiver = new HeadsetReceiver();
            getApplicationContext().registerReceiver(receiver, filter);
        }
    }
}
