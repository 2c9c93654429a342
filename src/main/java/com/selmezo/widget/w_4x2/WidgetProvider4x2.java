/*
 * Home-screen provider for the 4x2 widget: on update it asks MyWidgetIntentReceiver to refresh
 * each given widget id, and on deletion it passes the removed ids to WidgetProviderMain.onDel
 * before the base class handling.
 */
package com.selmezo.widget.w_4x2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.selmezo.music.MusicService;
import com.selmezo.widget.MyWidgetIntentReceiver;
import com.selmezo.widget.WidgetProviderMain;

public class WidgetProvider4x2 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Intent i = new Intent(context.getApplicationContext(), MusicService.class);

        // One refresh per id; an empty array does nothing.
        for (int j : appWidgetIds) {
            MyWidgetIntentReceiver.updateWidgetContent(context, j);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetProviderMain.onDel(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }
}
