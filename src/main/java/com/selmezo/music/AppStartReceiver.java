/*
 * Makes sure the background headset handling is running whenever this receiver gets a broadcast:
 * if BackgroundService is not running, it enqueues BackgroundJob on Android O and later, or starts
 * the service directly on older versions.
 */
package com.selmezo.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selmezo.helper.UtilityClass;

public class AppStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!UtilityClass.isMyServiceRunning(BackgroundService.class, context)) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BackgroundJob.enqueueWork(context, new Intent());
            } else {
                context.startService(new Intent(context, BackgroundService.class));
            }
        }
    }
}
