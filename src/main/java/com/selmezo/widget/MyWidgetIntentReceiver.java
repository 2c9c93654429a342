/*
 * Receives refresh broadcasts for one widget id and rebuilds that widget's RemoteViews from its
 * stored database row and the static playback state in MusicService. updateWidgetContent does the
 * work in a fixed order. It first fills in the playing song from the saved index if none is set,
 * then prunes database rows of widgets that are no longer placed. Next it sets texts, progress,
 * tints, icons and click intents, and finally hands the views to
 * WidgetProviderMain.pushWidgetUpdate. Every button intent is a broadcast to WidgetProviderMain,
 * which starts MusicService and then calls back here for each stored widget through
 * refreshWidgets.
 */
package com.selmezo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.music.MusicService;
import com.selmezo.widget.w_4x1.WidgetProvider4x1;
import com.selmezo.widget.w_4x2.WidgetProvider4x2;
import com.selmezo.wittex.R;

import java.util.ArrayList;

/**
 * sets the content of the widget, updates it
 * 
 */
public class MyWidgetIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the refresh action is handled here; any other action is ignored.
		if (intent.getAction().equals(WidgetProviderMain.INTENT_REFRESH)) {
			Bundle mBundle = intent.getExtras();
			if (mBundle != null) {
				// A missing extra falls back to INVALID_APPWIDGET_ID, so the check below skips the
				// update instead of reading an unknown row.
				int widgetId = mBundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					updateWidgetContent(context, widgetId);
				}
			}
		}
	}

	/**
	 * Builds the complete RemoteViews for one widget from its stored database row and pushes it.
	 * In widgetInfo, index 10 picks the size and index 8 the design of the layout. Indices 0 and
	 * 1 are background colors, and 2 to 7 and 11 are tint and text colors.
	 */
	public static void updateWidgetContent(final Context context, int widgetId) {
		// If the service has no current song, the one at the saved "SongIndex" is loaded (0 if the
		// preference was never saved), so the texts below can be filled.
		if (MusicService.playingItem == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			MusicService.playingItem = ActiveSongList.getSong(settings.getInt("SongIndex", 0), context);
		}

		// Remove database entries of widgets that no longer exist on the home screen
		new Thread(new Runnable() {
			public void run() {
				// Ids of every placed 4x1 and 4x2 widget are merged into one list, so a stored row
				// is kept if its id appears under either provider.
				int[] widgetIds1 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider4x1.class));
				int[] widgetIds2 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider4x2.class));
				ArrayList<Integer> liste = new ArrayList<Integer>();
				for (int id : widgetIds1) {
					liste.add(Integer.valueOf(id));
				}
				for (int id : widgetIds2) {
					liste.add(Integer.valueOf(id));
				}

				int[] widgets = DBHelper.getInstance(context).getWidgetIds();
				if (widgets != null) {
					for (int id : widgets) {
						// The int is boxed and compared by equals. A row is removed only when no
						// placed widget of either size has that id.
						if (!liste.contains(id))
							DBHelper.getInstance(context).removeWidget(id);
					}
				}

			} // end run
		}).run(); // end new Thread

		WidgetHelper wh = new WidgetHelper();

		// Read after the pruning above, so the row for this widgetId must still exist in the
		// database.
		int[] widgetInfo = DBHelper.getInstance(context).getWidget(widgetId);

		RemoteViews views = new RemoteViews(context.getPackageName(), wh.getWidgetResource(widgetInfo[10], widgetInfo[8]));

		if (MusicService.playingItem != null) {
			// Set the artist and title strings
			if (MusicService.playingItem.getTitle() == null)
				views.setTextViewText(R.id.widget_title, "<unknown>");
			else
				views.setTextViewText(R.id.widget_title, MusicService.playingItem.getTitle());

			if (MusicService.playingItem.getArtist() == null)
				views.setTextViewText(R.id.widget_artist, "<unknown>");
			else
				views.setTextViewText(R.id.widget_artist, MusicService.playingItem.getArtist());

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			// Shows the one-based position over the list length: a saved index of 4 in a 12-song
			// list gives "5/12". Sizes 2, 3 and 4 leave this text unset.
			if (widgetInfo[10] != 2 && widgetInfo[10] != 3 && widgetInfo[10] != 4)
				views.setTextViewText(R.id.widget_position, "" + (settings.getInt("SongIndex", 0) + 1) + "/" + (ActiveSongList.activeSongs.size()));

			// Only size 1 gets album text, and only size 1 gets an album color further down.
			if (widgetInfo[10] == 1) {
				views.setTextViewText(R.id.widget_album, MusicService.playingItem.getAlbum());
			}

			// Only design 5 has a progress bar. A stopped service has released its player: 0.
			if (widgetInfo[8] == 5) {
				views.setProgressBar(R.id.progressBar, MusicService.MAX, MusicService.getCurrentMediaPlayer() == null ? 0 : MusicService.getCurrentPos(), false);
			}
		}

		// Set correct shuffle and repeat images
		if (widgetInfo[8] != 1 && widgetInfo[8] != 4) {
			// When active, shuffle and repeat use the same tint (index 3) as prev and next; when
			// inactive they use index 4. Designs 1 and 4 skip this block and also get no shuffle
			// or repeat click intents.
			if (MusicService.shuffleOn)
				views.setInt(R.id.widget_shuffle, "setColorFilter", widgetInfo[3]);
			else
				views.setInt(R.id.widget_shuffle, "setColorFilter", widgetInfo[4]);

			if (MusicService.repeatOn)
				views.setInt(R.id.widget_repeat, "setColorFilter", widgetInfo[3]);
			else
				views.setInt(R.id.widget_repeat, "setColorFilter", widgetInfo[4]);
		}

		// Link actions buttons to intents
		Intent playIntent = new Intent(context, WidgetProviderMain.class);
		playIntent.setAction("WIDGET_TOGGLE");
		// The widget id is the request code, which keeps intents for different widgets apart.
		// Within one widget the different actions keep the intents apart. With flags 0, a matching
		// existing PendingIntent is reused.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, playIntent, 0);
		views.setOnClickPendingIntent(R.id.widget_play, pendingIntent);

		Intent nextIntent = new Intent(context, WidgetProviderMain.class);
		nextIntent.setAction("WIDGET_NEXT");
		pendingIntent = PendingIntent.getBroadcast(context, widgetId, nextIntent, 0);
		views.setOnClickPendingIntent(R.id.widget_next, pendingIntent);

		Intent prevIntent = new Intent(context, WidgetProviderMain.class);
		prevIntent.setAction("WIDGET_PREV");
		pendingIntent = PendingIntent.getBroadcast(context, widgetId, prevIntent, 0);
		views.setOnClickPendingIntent(R.id.widget_prev, pendingIntent);

		if (widgetInfo[8] != 1 && widgetInfo[8] != 4) {
			Intent shuffleIntent = new Intent(context, WidgetProviderMain.class);
			shuffleIntent.setAction("WIDGET_SHUFFLE");
			pendingIntent = PendingIntent.getBroadcast(context, widgetId, shuffleIntent, 0);
			views.setOnClickPendingIntent(R.id.widget_shuffle, pendingIntent);

			Intent repeatIntent = new Intent(context, WidgetProviderMain.class);
			repeatIntent.setAction("WIDGET_REPEAT");
			pendingIntent = PendingIntent.getBroadcast(context, widgetId, repeatIntent, 0);
			views.setOnClickPendingIntent(R.id.widget_repeat, pendingIntent);
		}

		Intent mainIntent = new Intent(context, WidgetProviderMain.class);
		mainIntent.setAction("WIDGET_MAIN");
		pendingIntent = PendingIntent.getBroadcast(context, widgetId, mainIntent, 0);
		// A tap on the text area sends WIDGET_MAIN, which WidgetProviderMain turns into opening
		// MainActivity.
		views.setOnClickPendingIntent(R.id.layout_text, pendingIntent);

		// Link actions buttons to colors
		views.setInt(R.id.widget_top, "setBackgroundColor", widgetInfo[0]);
		views.setInt(R.id.layout_buttons, "setBackgroundColor", widgetInfo[1]);

		// Text colors: title from index 6, artist from 7, position from 5.
		views.setInt(R.id.widget_title, "setTextColor", widgetInfo[6]);
		views.setInt(R.id.widget_artist, "setTextColor", widgetInfo[7]);
		views.setInt(R.id.widget_position, "setTextColor", widgetInfo[5]);

		if (widgetInfo[10] == 1)
			views.setInt(R.id.widget_album, "setTextColor", widgetInfo[11]);

		// Play/pause button
		if (WidgetProviderMain.playing) {
			// Designs 3 and 4 use the big btn_ drawables and the others the small widget_ ones.
			// WidgetConfigMain makes the same split by page tag.
			if (widgetInfo[8] == 3 || widgetInfo[8] == 4)
				views.setImageViewResource(R.id.widget_play, R.drawable.btn_main_pause);
			else
				views.setImageViewResource(R.id.widget_play, R.drawable.widget_pause);
		} else {
			if (widgetInfo[8] == 3 || widgetInfo[8] == 4)
				views.setImageViewResource(R.id.widget_play, R.drawable.btn_play);
			else
				views.setImageViewResource(R.id.widget_play, R.drawable.widget_play);
		}

		// Play is tinted from index 2. Prev and next share index 3, the same color as active
		// shuffle and repeat.
		views.setInt(R.id.widget_play, "setColorFilter", widgetInfo[2]);
		views.setInt(R.id.widget_prev, "setColorFilter", widgetInfo[3]);
		views.setInt(R.id.widget_next, "setColorFilter", widgetInfo[3]);

		// End RemoteView stuff
		WidgetProviderMain.pushWidgetUpdate(context, views, widgetId);
	}
}
