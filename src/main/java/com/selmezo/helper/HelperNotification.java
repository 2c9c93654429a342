/*
 * Builds the playback notification for MusicService. On Android N and later each call returns a
 * fresh media-style notification whose back, play/pause and skip actions are tied to the service's
 * media session. Below N, one notification and two custom RemoteViews layouts live in static
 * fields and are reused across calls; they are rebuilt when missing, when forceNew is set, or on
 * every fifth call, and each call then refreshes title, artist, the play/pause icon and the
 * shuffle/repeat tint. Colors and the status bar icon come from default shared preferences through
 * getStatusbarIcon and getNotifColor. Every button sends a named action intent to MusicService.
 */
package com.selmezo.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.media.app.NotificationCompat;
import android.widget.RemoteViews;

import com.selmezo.music.MainActivity;
import com.selmezo.music.MusicService;
import com.selmezo.wittex.R;

public class HelperNotification
{
	/**
	 * Used as the request code of every PendingIntent built here.
	 */
	public static final int NOTIFICATION_ID = 121189;
	/**
	 * Kept between pre-N calls so that most updates only change text and button state.
	 */
	private static Notification notification;
	/**
	 * contentView is the expanded layout and minView the collapsed one; both are wired and colored
	 * only when rebuilt.
	 */
	private static RemoteViews minView, contentView;
	/**
	 * Allocated once from the background drawable's intrinsic size and redrawn in place on each
	 * rebuild.
	 */
	private static Bitmap notificationBitmap = null;
	/**
	 * Set by callers to force the next pre-N call to rebuild; cleared once the rebuild happens.
	 */
	public static boolean forceNew = false;
	/**
	 * Counts pre-N calls since the last rebuild.
	 */
	private static int counter = 0;
	
	/**
	 * titel becomes the notification title and kuenstler its secondary text in both the
	 * media-style and the custom layouts.
	 */
	public Notification getNotification (String titel, String kuenstler, Context context, MusicService service)
	{
		int icon = getStatusbarIcon(context);
		
		/*
		  ******
		  Media style notification
		  */
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			PendingIntent pendingIntent;
			Intent i = new Intent(service, MainActivity.class);
			pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, 0);
			
			Intent backIntent = new Intent("com.selmezo.music.action.REWIND").setClass(service, MusicService.class);
			Intent skipIntent = new Intent("com.selmezo.music.action.SKIP").setClass(service, MusicService.class);
			Intent toggleIntent = new Intent("com.selmezo.music.action.TOGGLE_PLAYBACK").setClass(service, MusicService.class);
			Intent stopIntent = new Intent("com.selmezo.music.action.STOP").setClass(service, MusicService.class);
			
			// All service intents share one request code and differ only by action, so each still
			// gets its own PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one with the
			// same action.
			PendingIntent back = PendingIntent.getService(service, NOTIFICATION_ID, backIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			PendingIntent skip = PendingIntent.getService(service, NOTIFICATION_ID, skipIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			PendingIntent toggle = PendingIntent.getService(service, NOTIFICATION_ID, toggleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			PendingIntent stop = PendingIntent.getService(service, NOTIFICATION_ID, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			android.support.v4.app.NotificationCompat.Builder notificationBuilder = null;
			// On O and later the media style's cancel button sends STOP and the notification is
			// not set ongoing. Between N and O it is ongoing with a null cancel intent, so the
			// delete intent is the STOP path there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// setShowActionsInCompactView(0, 1, 2) refers to the actions in the order they are
				// added: back, toggle, skip. The toggle icon is picked from isPlaying() when this
				// runs, so the notification must be rebuilt to show a new play state.
				notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(context)
						.setSmallIcon(icon)
						.setContentTitle(titel)
						.setContentText(kuenstler)
						.setContentIntent(pendingIntent)
						.setWhen(0)
						.setShowWhen(false)
						.addAction(R.drawable.notif_back, "", back)
						.addAction(MusicService.isPlaying() ? R.drawable.notif_pause : R.drawable.notif_play, "", toggle)
						.addAction(R.drawable.notif_forw, "", skip)
						.setDeleteIntent(stop)
						.setStyle(new NotificationCompat.MediaStyle().setShowCancelButton(true).setCancelButtonIntent(stop).setShowActionsInCompactView(0, 1, 2).setMediaSession(MusicService.mMediaSessionCompat.getSessionToken()))
						.setChannelId(MusicService.CHANNEL_ID)
						.setColorized(true)
						.setVisibility(Notification.VISIBILITY_PUBLIC);
				return notificationBuilder.build();
			}
			else
			{
				notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(context)
						.setSmallIcon(icon)
						.setContentTitle(titel)
						.setContentText(kuenstler)
						.setContentIntent(pendingIntent)
						.setWhen(0)
						.setShowWhen(false)
						.addAction(R.drawable.notif_back, "", back)
						.addAction(MusicService.isPlaying() ? R.drawable.notif_pause : R.drawable.notif_play, "", toggle)
						.addAction(R.drawable.notif_forw, "", skip)
						.setDeleteIntent(stop)
						.setStyle(new NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2).setShowCancelButton(true).setCancelButtonIntent(null).setMediaSession(MusicService.mMediaSessionCompat.getSessionToken()))
						.setChannelId(MusicService.CHANNEL_ID)
						.setOngoing(true)
						.setColorized(true)
						.setVisibility(Notification.VISIBILITY_PUBLIC);
				return notificationBuilder.build();
			}
		}
		
		
		/*
		  ******
		  Custom layout notification
		  */
		
		else
		{
		
			// the notification is rebuilt completely every fifth update
			counter++;
		
			// Create a new notification when there was none or it should rebuild or the view is empty
			boolean shouldCreateNew = ((notification == null) || forceNew || (minView == null) || (contentView == null) || (counter == 5));
		
			// With no other trigger, calls 1 to 4 after a reset reuse the views and call 5
			// rebuilds and sets counter back to 0; any other trigger also resets it.
			if (shouldCreateNew)
			{
				counter = 0;
				PendingIntent pendingIntent;
				Intent i = new Intent(service, MainActivity.class);
			
				pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, 0);
			
				// Built without title or text, because the custom layouts carry them.
				notification = new android.support.v4.app.NotificationCompat.Builder(context)
					.setSmallIcon(icon)
					.setContentIntent(pendingIntent)
					.setOnlyAlertOnce(true) // even if they are visually updated, alert only for the first time
					.setWhen(0)
					.setShowWhen(false)
					.setVisibility(Notification.VISIBILITY_PUBLIC)
					.build();
			
				forceNew = false;
				minView = new RemoteViews(context.getPackageName(), R.layout.notification);
				contentView = new RemoteViews(context.getPackageName(), R.layout.notification_expand);
			
				try
				{
					// Clear the default content of the collapsed view
					notification.contentView.removeAllViews(Resources.getSystem().getIdentifier("status_bar_latest_event_content", "id", "android"));
				}
				catch (NullPointerException ignored){ } // could be no notification yet or it has disappeared
			
				PendingIntent p;
				//notification_close
				Intent stopIntent = new Intent("com.selmezo.music.action.STOP").setClass(service, MusicService.class);
				// The close buttons on both layouts send STOP.
				p = PendingIntent.getService(service, NOTIFICATION_ID, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				contentView.setOnClickPendingIntent(R.id.notification_close, p);
				minView.setOnClickPendingIntent(R.id.min_notification_close, p);
			
				//notification_prev
				Intent backIntent = new Intent("com.selmezo.music.action.REWIND").setClass(service, MusicService.class);
				p = PendingIntent.getService(service, NOTIFICATION_ID, backIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				contentView.setOnClickPendingIntent(R.id.notification_prev, p);
				minView.setOnClickPendingIntent(R.id.min_notification_prev, p);
			
				//notification_forw
				Intent skipIntent = new Intent("com.selmezo.music.action.SKIP").setClass(service, MusicService.class);
				p = PendingIntent.getService(service, NOTIFICATION_ID, skipIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				contentView.setOnClickPendingIntent(R.id.notification_forw, p);
				minView.setOnClickPendingIntent(R.id.min_notification_forw, p);
			
				//notification_toggle
				Intent toggleIntent = new Intent("com.selmezo.music.action.TOGGLE_PLAYBACK").setClass(service, MusicService.class);
				p = PendingIntent.getService(service, NOTIFICATION_ID, toggleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				contentView.setOnClickPendingIntent(R.id.notification_toggle, p);
				minView.setOnClickPendingIntent(R.id.min_notification_toggle, p);
			
				//notification_shuffle
				Intent shuffleIntent = new Intent("com.selmezo.music.action.SHUFFLE_TOGGLE").setClass(service, MusicService.class);
				// Shuffle and repeat are wired only on the expanded layout; the collapsed one has
				// no such buttons.
				p = PendingIntent.getService(service, NOTIFICATION_ID, shuffleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				contentView.setOnClickPendingIntent(R.id.notification_shuffle, p);
			
				//notification_repeat
				Intent repeatIntent = new Intent("com.selmezo.music.action.REPEAT_TOGGLE").setClass(service, MusicService.class);
				p = PendingIntent.getService(service, NOTIFICATION_ID, repeatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				contentView.setOnClickPendingIntent(R.id.notification_repeat, p);
			
				// Index 0 is background, 1 text, 2 buttons, 3 inactive shuffle/repeat, 4 W icon, 5
				// headset icon, 6 active shuffle/repeat.
				int[] notifColor = getNotifColor(context);
			
				// setBackgroundColor
				contentView.setInt(R.id.layout, "setBackgroundColor", notifColor[0]);
				// Color text
				contentView.setInt(R.id.listitem_title, "setTextColor", notifColor[1]);
				contentView.setInt(R.id.artist, "setTextColor", notifColor[1]);
			
				// Color Buttons
				contentView.setInt(R.id.notification_toggle, "setColorFilter", notifColor[2]);
				contentView.setInt(R.id.notification_forw, "setColorFilter", notifColor[2]);
				contentView.setInt(R.id.notification_prev, "setColorFilter", notifColor[2]);
				contentView.setInt(R.id.notification_close, "setColorFilter", notifColor[2]);
			
			
				// setBackgroundColor
				minView.setInt(R.id.layout, "setBackgroundColor", notifColor[0]);
				// Color text
				minView.setInt(R.id.listitem_title, "setTextColor", notifColor[1]);
				minView.setInt(R.id.artist, "setTextColor", notifColor[1]);
			
				// Color Buttons
				minView.setInt(R.id.min_notification_close, "setColorFilter", notifColor[2]);
				minView.setInt(R.id.min_notification_prev, "setColorFilter", notifColor[2]);
				minView.setInt(R.id.min_notification_forw, "setColorFilter", notifColor[2]);
				minView.setInt(R.id.min_notification_toggle, "setColorFilter", notifColor[2]);
			
			
				/*
				  Button Background
				 */
				int buttonBackground;
				// The contrast result for button color against background picks the button
				// background drawable; any result other than 0 or 1 falls back to grey.
				switch (UtilityClass.getContrastC(notifColor[2], notifColor[0]))
				{
					case 0:
						buttonBackground = (R.drawable.notification_button_white);
						break;
					case 1:
						buttonBackground = (R.drawable.notification_button_black);
						break;
					case 2:
						buttonBackground = (R.drawable.notification_button_grey);
						break;
					default:
						buttonBackground = (R.drawable.notification_button_grey);
						break;
				}
			
			
				contentView.setInt(R.id.notification_toggle, "setBackgroundResource", buttonBackground);
				contentView.setInt(R.id.notification_forw, "setBackgroundResource", buttonBackground);
				contentView.setInt(R.id.notification_prev, "setBackgroundResource", buttonBackground);
				contentView.setInt(R.id.notification_close, "setBackgroundResource", buttonBackground);
				contentView.setInt(R.id.notification_repeat, "setBackgroundResource", buttonBackground);
				contentView.setInt(R.id.notification_shuffle, "setBackgroundResource", buttonBackground);
			
				// The collapsed layout gets backgrounds only for its four buttons.
				minView.setInt(R.id.min_notification_toggle, "setBackgroundResource", buttonBackground);
				minView.setInt(R.id.min_notification_forw, "setBackgroundResource", buttonBackground);
				minView.setInt(R.id.min_notification_prev, "setBackgroundResource", buttonBackground);
				minView.setInt(R.id.min_notification_close, "setBackgroundResource", buttonBackground);
			
			
				// Draw the colored icon layers into the notification image
				Drawable[] layers = new Drawable[2];
				// The background drawable supplies only the bitmap and layer size; it is not one
				// of the drawn layers.
				Drawable background = UtilityClass.getDrawable(R.drawable.notifcation_layer, context);
				int icon_white = R.drawable.notification_w;
				int headphones = R.drawable.notification_headset;
			
				if (notificationBitmap == null)
				{
					notificationBitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
				}
			
				// LayerDrawable draws in array order, so the W icon is painted over the headset.
				layers[0] = UtilityClass.setDrawableColor(headphones, notifColor[5], context);
				layers[1] = UtilityClass.setDrawableColor(icon_white, notifColor[4], context);
			
				LayerDrawable layerDrawable = new LayerDrawable(layers);
				layerDrawable.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
				layerDrawable.draw(new Canvas(notificationBitmap));
				contentView.setImageViewBitmap(R.id.image, notificationBitmap);
				minView.setImageViewBitmap(R.id.image, notificationBitmap);
			}
		
			// Set title & artist
			contentView.setTextViewText(R.id.listitem_title, titel);
			contentView.setTextViewText(R.id.artist, kuenstler);
		
			// Update playback button to reflect state
			if (!MusicService.isPlaying())
			{
				contentView.setImageViewResource(R.id.notification_toggle, R.drawable.notif_play);
				minView.setImageViewResource(R.id.min_notification_toggle, R.drawable.notif_play_min);
			}
			else
			{
				contentView.setImageViewResource(R.id.notification_toggle, R.drawable.notif_pause);
				minView.setImageViewResource(R.id.min_notification_toggle, R.drawable.notif_pause_min);
			}
		
			// Read again here because the rebuild branch's array is scoped to that block.
			int[] notifColor = getNotifColor(context);
		
			// set color of shuffle and repeat depending on their state
			if (MusicService.shuffleOn)
			{
				contentView.setInt(R.id.notification_shuffle, "setColorFilter", notifColor[6]);
			}
			else
			{
				contentView.setInt(R.id.notification_shuffle, "setColorFilter", notifColor[3]);
			}
		
			if (MusicService.repeatOn)
			{
				contentView.setInt(R.id.notification_repeat, "setColorFilter", notifColor[6]);
			}
			else
			{
				contentView.setInt(R.id.notification_repeat, "setColorFilter", notifColor[3]);
			}
		
			minView.setTextViewText(R.id.listitem_title, titel);
			minView.setTextViewText(R.id.artist, kuenstler);
		
		
			// Attach the two layouts to the notification
			notification.bigContentView = contentView;
			
			try
			{
				// minView goes into the system content container, which is emptied first so calls
				// without a rebuild do not add it a second time.
				notification.contentView.removeAllViews(Resources.getSystem()
														.getIdentifier("status_bar_latest_event_content", "id","android"));
				notification.contentView.addView(Resources.getSystem()
														.getIdentifier("status_bar_latest_event_content", "id","android"), minView);
			}
			catch (NullPointerException ignored){ } // could be no notification yet or it has disappeared
		
			// Assigning flags replaces any set by the builder; ongoing plus no-clear keeps the
			// notification from being dismissed by the user.
			notification.priority = Notification.PRIORITY_MAX;
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;
		
		
			return notification;
		}
	}


	/**
	 * Maps the saved preference to a drawable. A missing preference defaults to 16 and gives
	 * statusbar_icon_wh01; values outside 1 to 16 give statusbar_icon.
	 */
	private int getStatusbarIcon (final Context context)
	{
		SharedPreferences defaultsp = PreferenceManager.getDefaultSharedPreferences(context);
		int icon;
		switch (defaultsp.getInt("statusbarIcon", 16))
		{
			case 1:
				icon = R.drawable.statusbar_icon_blue;
				break;
			case 2:
				icon = R.drawable.statusbar_icon_green;
				break;
			case 3:
				icon = R.drawable.statusbar_icon_orange;
				break;
			case 4:
				icon = R.drawable.statusbar_icon_purple;
				break;
			case 5:
				icon = R.drawable.statusbar_icon_red;
				break;
			case 6:
				icon = R.drawable.statusbar_icon_solid_blue;
				break;
			case 7:
				icon = R.drawable.statusbar_icon_solid_green;
				break;
			case 8:
				icon = R.drawable.statusbar_icon_solid_pink;
				break;
			case 9:
				icon = R.drawable.statusbar_icon_solid_red;
				break;
			case 10:
				icon = R.drawable.statusbar_icon_solid_white;
				break;
			case 11:
				icon = R.drawable.statusbar_icon_solid_yellow;
				break;
			case 12:
				icon = R.drawable.statusbar_icon_yellow;
				break;
			case 13:
				icon = R.drawable.statusbar_icon_play_white;
				break;
			case 14:
				icon = R.drawable.statusbar_icon_play_ics_blue;
				break;
			case 15:
				icon = R.drawable.statusbar_icon_play_white_blue;
				break;
			case 16:
				icon = R.drawable.statusbar_icon_wh01;
				break;
			
			default:
				icon = R.drawable.statusbar_icon;
				break;
		}
		return icon;
	}

	/**
	 * Returns seven colors read from preferences. Lollipop and later default to a white background
	 * with dark text and buttons, older versions to black with white. Index 3 is read after the
	 * branch, so it has the same default on all versions.
	 */
	private int[] getNotifColor (Context context)
	{
		SharedPreferences defaultsp = PreferenceManager.getDefaultSharedPreferences(context);
		int[] notifColor = new int[7];
	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// index 0 background color notification
			notifColor[0] = defaultsp.getInt("NotifColorBackground", Color.parseColor("#FFFFFF")); //0xFFFFFFFF
			// index 1 text color
			notifColor[1] = defaultsp.getInt("NotifColorText", Color.parseColor("#000000")); //0xFF000000
			// index 2 Button color
			notifColor[2] = defaultsp.getInt("NotifColorButtons", Color.parseColor("#000000")); //0xFF000000
			// index 4 W icon
			notifColor[4] = defaultsp.getInt("NotifColorIconW", Color.parseColor("#000000"));
			// index 5 headset icon
			notifColor[5] = defaultsp.getInt("NotifColorIconHeadset", Color.parseColor("#1a287c"));
			// index 6 Buttons ON
			notifColor[6] = defaultsp.getInt("NotifColorButtonsInactive_ON", Color.parseColor("#000000")); //0xFF000000
		}
		else
		{
			// index 0 background color notification
			notifColor[0] = defaultsp.getInt("NotifColorBackground", Color.parseColor("#000000")); //0xFF000000
			// index 1 text color
			notifColor[1] = defaultsp.getInt("NotifColorText", Color.parseColor("#FFFFFF")); //0xFFFFFFFF
			// index 2 Button color
			notifColor[2] = defaultsp.getInt("NotifColorButtons", Color.parseColor("#FFFFFF")); //0xFFFFFFFF
			// index 4 W icon
			notifColor[4] = defaultsp.getInt("NotifColorIconW", Color.parseColor("#FFFFFF"));
			// index 5 headset icon
			notifColor[5] = defaultsp.getInt("NotifColorIconHeadset", Color.parseColor("#088bf0"));
			// index 6 Buttons ON
			notifColor[6] = defaultsp.getInt("NotifColorButtonsInactive_ON", Color.parseColor("#FFFFFF")); //0xFFFFFFFF
		}
		// index 3 grey buttons
		notifColor[3] = defaultsp.getInt("NotifColorButtonsInactive", Color.parseColor("#787878")); //0xFF787878

		return notifColor;
	}
}
