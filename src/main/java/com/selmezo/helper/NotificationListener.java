/*
 * Notification listener service, needing API level 18 as annotated, that only writes a log line
 * when a notification is posted or removed. It keeps the application context obtained in onCreate.
 */
package com.selmezo.helper;

import android.content.Context;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.util.Log;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

    Context context;

    private String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is only set once the service is created, so it is null before onCreate runs.
        context = getApplicationContext();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.e("KBT", "FROM LISTENER onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.e("WITTEX", "********** onNOtificationRemoved");
    }
}
