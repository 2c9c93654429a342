/*
 * Handles system broadcasts such as boot completion and device unlock. If any 4x2 or 4x1
 * home-screen widget is placed, it starts MusicService, but only below Android O. On boot it also
 * sends a widget refresh broadcast and refreshes the widgets on a separate thread. Every action
 * then ends in the same check, which starts the background headset handling if BackgroundService
 * is not running.
 */
package com.selmezo.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selmezo.helper.UtilityClass;
import com.selmezo.widget.WidgetProviderMain;
import com.selmezo.widget.w_4x1.WidgetProvider4x1;
import com.selmezo.widget.w_4x2.WidgetProvider4x2;

public class PhoneBootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {


        // Start music service if a widget is placed (below Android O only)
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // getAppWidgetIds returns the ids of the placed widgets for one provider; an empty array
        // means no widget of that size is on the home screen.
        int[] appWidgetIds_4x2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2.class));
        int[] appWidgetIds_4x1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1.class));

        if (appWidgetIds_4x2.length > 0 || appWidgetIds_4x1.length > 0) {
            Intent musicServiceIntent = new Intent(context, MusicService.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(musicServiceIntent);
            }
        }

        // Only boot gets the extra widget work; ACTION_USER_PRESENT and any other action just
        // reach the background-service check.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            String ACTION_REFRESH_WIDGET_WITTEX = "REFRESH_WIDGET_WITTEX";
            // The incoming intent is replaced by a new intent that carries only the refresh
            // action, so none of the boot broadcast's data is forwarded.
            intent = new Intent();
            intent.setAction(ACTION_REFRESH_WIDGET_WITTEX);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent instead of
            // creating a new one on each boot.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            // Widget refresh runs off the main thread, which is the thread that calls onReceive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WidgetProviderMain.refreshWidgets(context);
                }
            }).start();

            startBGSvcIfNotRunning(context);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            startBGSvcIfNotRunning(context);
        } else
            startBGSvcIfNotRunning(context);
    }

    /**
     * Same check as AppStartReceiver: from O on the work goes through the JobIntentService, and
     * older versions use a plain startService.
     */
    private void startBGSvcIfNotRunning(Context context) {

        if (!UtilityClass.isMyServiceRunning(BackgroundService.class, context)) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BackgroundJob.enqueueWork(context, new Intent());
            } else {
                context.startService(new Intent(context, BackgroundService.class));
            }
        }
    }

}
