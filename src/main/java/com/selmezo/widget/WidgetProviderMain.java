package com.selmezo.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selmezo.database.DBHelper;
import com.selmezo.music.MainActivity;
import com.selmezo.music.MusicService;

/**
 * Provides the constants to make this widget work. Remote Views of all widgets
 * are updated here
 * 
 */
public class WidgetProviderMain extends BroadcastReceiver {

	/**
	 * The action that MyWidgetIntentReceiver responds to.
	 */
	public final static String INTENT_REFRESH = "REFRESH_WIDGET_WITTEX";

	public static boolean playing = false;

	/**
	 * playing is updated after the push, so it only affects the next build.
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews views, int widgetId) {
		AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
		// state 0 means the service is playing
		playing = MusicService.state == 0;
	}

	/**
	 * triggers an update for all widgets
	 * 
	 * @param c
	 *            Context
	 */
	public static void refreshWidgets(Context c) {
		// MusicService.state 0 counts as playing. This is set before any widget is rebuilt.
		playing = MusicService.state == 0;
		// Only widgets recorded in the database are refreshed.
		int[] widgetIds = DBHelper.getInstance(c).getWidgetIds();
		if (widgetIds != null) {
			for (int i : widgetIds) {
				MyWidgetIntentReceiver.updateWidgetContent(c, i);
			}
		}
	}

	public static void onDel(Context context, int[] widgetIds) {
		for (int id : widgetIds) {
			DBHelper.getInstance(context).removeWidget(id);
		}
	}

	/**
	 * this method controls the actions of the different widget components
	 * 
	 * @param context
	 *            The Context in which the receiver is running.
	 * @param intent
	 *            The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		playing = MusicService.state == 0;
		if (intent.getAction().equals("WIDGET_TOGGLE")) {
			Intent action;
			// While playing, a tap stops playback. Otherwise it toggles playback with "force" set.
			if (MusicService.state == 0)
				action = new Intent("com.selmezo.music.action.STOPFORG");
			else {
				action = new Intent("com.selmezo.music.action.TOGGLE_PLAYBACK");
				action.putExtra("force", true);
			}

			action.setClass(context, MusicService.class);
			context.startService(action);
		} else if (intent.getAction().equals("WIDGET_NEXT")) {
			Intent action = new Intent("com.selmezo.music.action.SKIP");
			action.setClass(context, MusicService.class);
			context.startService(action);
		} else if (intent.getAction().equals("WIDGET_SHUFFLE")) {
			Intent action = new Intent("com.selmezo.music.action.SHUFFLE_TOGGLE");
			action.setClass(context, MusicService.class);
			context.startService(action);
		} else if (intent.getAction().equals("WIDGET_REPEAT")) {
			Intent action = new Intent("com.selmezo.music.action.REPEAT_TOGGLE");
			action.setClass(context, MusicService.class);
			context.startService(action);
		} else if (intent.getAction().equals("WIDGET_PREV")) {
			Intent action = new Intent("com.selmezo.music.action.REWIND");
			action.setClass(context, MusicService.class);
			context.startService(action);
		} else if (intent.getAction().equals("WIDGET_MAIN")) {
			Intent mainActivity = new Intent(context, MainActivity.class);
			mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainActivity);
		}
		// Every received action, even an unknown one, ends with a refresh of all widgets.
		refreshWidgets(context);
	}
}
