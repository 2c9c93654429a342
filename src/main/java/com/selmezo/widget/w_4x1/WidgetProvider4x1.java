/*
 * Receives app widget events for the 4x1 widgets: on update it refreshes the content of each
 * listed widget id through MyWidgetIntentReceiver, and on deletion it hands the removed ids to
 * WidgetProviderMain before the base class handles them.
 */
package com.selmezo.widget.w_4x1;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.selmezo.music.MusicService;
import com.selmezo.widget.MyWidgetIntentReceiver;
import com.selmezo.widget.WidgetProviderMain;

public class WidgetProvider4x1 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
			// applico intent per il play pause
			Intent intent_playpause = new Intent(context.getApplicationContext(), MusicService.class);
			@SuppressWarnings("unused")
			PendingIntent pIntent_playpause = PendingIntent.getActivity(context, 0, intent_playpause, 0);

			// aggiorno il contenuto di ciascun widget
			final int N = appWidgetIds.length;
			// An empty id array skips the loop; each id is updated on its own.
			for (int num = 0; num < N; num++) {
				MyWidgetIntentReceiver.updateWidgetContent(context, appWidgetIds[num]);
			}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds){
		// The ids are passed on first, and only then does the base class handle the deletion.
		WidgetProviderMain.onDel(context, appWidgetIds);
		super.onDeleted(context, appWidgetIds);
	}
}
