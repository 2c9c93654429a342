/*
 * Turns media button and audio-becoming-noisy broadcasts into action intents for MusicService.
 * Stop, play, pause, next and previous keys map straight to an action. Headset hook and play/pause
 * presses are counted as clicks within a 280 ms window, and a delayed handler message then maps
 * the final count to toggle or skip according to the headset button mode. A partial wake lock is
 * held while a click message waits. Click state, handler and wake lock are static, so they persist
 * across broadcasts.
 */
package com.selmezo.music.headset;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.selmezo.helper.SharedPref;
import com.selmezo.music.MusicService;

public class MediaButtonIntentReceiver extends BroadcastReceiver{

	/**
	 * Milliseconds; both the largest gap that still joins clicks and the delay before the count is
	 * acted on.
	 */
	private static final int DOUBLE_CLICK = 280;

	private static PowerManager.WakeLock mWakeLock;
	private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;

	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Intent i;
			Context context = (Context)msg.obj;
			SharedPref shp = new SharedPref(context);

			switch(msg.what){
				case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
					String command = null;
					// The headset button mode swaps the meanings: in mode 0 one click toggles and
					// two skip, in other modes the reverse; other counts, such as three, send
					// nothing.
					switch(msg.arg1){
						case 1:
							if(shp.getHeadsetButtonMode() == 0){
								command = "com.selmezo.music.action.TOGGLE_PLAYBACK";
							}else{
								command = "com.selmezo.music.action.SKIP";
							}
							break;

						case 2:
							if(shp.getHeadsetButtonMode() == 0){
								command = "com.selmezo.music.action.SKIP";
							}else{
								command = "com.selmezo.music.action.TOGGLE_PLAYBACK";
							}
							break;
					}
					if(command != null){
						i = new Intent(command);
						i.setClass(context, MusicService.class);
						startService(context, i);
					}
					break;
			}
			// Runs after every message, even when no command was sent.
			releaseWakeLockIfHandlerIdle();
		}
	};

	/**
	 * Event time of the previous hook or play/pause click, in milliseconds; mClickCounter holds
	 * the clicks in the current run.
	 */
	private static long lastclicked;
	private static int mClickCounter;

	@Override
	public void onReceive(Context context, Intent intent){
		// Aborts an ordered broadcast only when it was handled, so lower-priority receivers do not
		// also act on it.
		if(handleIntent(context, intent) && isOrderedBroadcast())
			abortBroadcast();
	}

	public static boolean handleIntent(Context context, Intent intent){
		SharedPref shp = new SharedPref(context);
		String intentAction = intent.getAction();

		// Noisy output pauses only when MusicService.state is 0 and the preference is on;
		// otherwise the method returns false.
		if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
			if(MusicService.state == 0 && shp.getPauseOnHeadsetDisc()){
				Intent i = new Intent("com.selmezo.music.action.PAUSE");
				i.setClass(context.getApplicationContext(), MusicService.class);
				context.startService(i);
				return true;
			}
		}else if(Intent.ACTION_MEDIA_BUTTON.equals(intentAction)){
			try{
				// A missing extras bundle or key event throws NullPointerException here, and the
				// catch turns it into a false return.
				KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

				int keycode;
	            long eventTime;
				int action = event.getAction();
				// A zero event time falls back to the current clock time.
				eventTime = event.getEventTime() != 0 ? event.getEventTime() : System.currentTimeMillis();
				if(event == null){
					return false;
				}

				Intent mediaIntent = null;
				new Handler();

				// Only the first key-down counts, so key-ups and auto-repeats of a held button are
				// ignored.
				if(action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
					Log.e("MusicIntentReceiver", intent.getAction().toString());
					Log.e("KeyEvent", event.getKeyCode() + "");
					Log.e("KeyEvent - action", event.getAction() + "");

					switch(keycode = event.getKeyCode()){
						case KeyEvent.KEYCODE_MEDIA_STOP:
							mediaIntent = new Intent("com.selmezo.music.action.STOP");
							break;

						case KeyEvent.KEYCODE_MEDIA_PLAY:
							mediaIntent = new Intent("com.selmezo.music.action.PLAY");
							break;

						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							mediaIntent = new Intent("com.selmezo.music.action.PAUSE");
							break;

						case KeyEvent.KEYCODE_MEDIA_NEXT:
							mediaIntent = new Intent("com.selmezo.music.action.SKIP");
							break;

						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							mediaIntent = new Intent("com.selmezo.music.action.REWIND");
							break;
					}

					// double click recogniser
					if(keycode == KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
						// Example: clicks at 1000 and 1200 ms are 200 apart, under 280, so the
						// count becomes 2; a next click at 1500, 300 after, starts again at 1.
						if(eventTime - lastclicked >= DOUBLE_CLICK){
							mClickCounter = 0;
						}
						mClickCounter++;
						Log.e("wittex", "Got headset click, count = " + mClickCounter);
						// Dropping the pending message means only the latest click's count is
						// acted on.
						mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);

						// Carries the click count in arg1 and the context in obj; the handler
						// reads both back.
						Message msg = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, mClickCounter, 0, context);
						// wait for further clicks unless three were already counted
						long delay = mClickCounter < 3 ? DOUBLE_CLICK : 0;
						// after three clicks the counter starts over
						if(mClickCounter >= 3){
							mClickCounter = 0;
						}
						lastclicked = eventTime;
						acquireWakeLockAndSendMessage(context, msg, delay);
					}

					if(mediaIntent != null){
						mediaIntent.setClass(context, MusicService.class);
						startService(context, mediaIntent);
						return true;
					}
				}
			}catch(NullPointerException e){
			}
		}
		return false;
	}

	/**
	 * The lock is created once and is not reference-counted, so repeated acquires need one
	 * release; each acquire also times out after 10 s.
	 */
	private static void acquireWakeLockAndSendMessage(Context context, Message msg, long delay){
		if(mWakeLock == null){
			Context appContext = context.getApplicationContext();
			PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WITTEX:Music headset button");
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire(10000);
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Keeps the lock while a click message is still pending; otherwise releases it and clears the
	 * field, so the next click creates a new one.
	 */
	private static void releaseWakeLockIfHandlerIdle(){
		if(mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)){
			return;
		}
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * If the platform refuses a plain background service start with IllegalStateException, it
	 * retries as a foreground service start.
	 */
	private static void startService(Context context, Intent i){
		Log.e("INTENT", i.getAction() + "");
		try{
			context.startService(i);
		}catch(IllegalStateException e){
			ContextCompat.startForegroundService(context, i);
		}
	}

	private static Runnable countRunnable;
	private static boolean runnableStopped = false;

	private static Runnable getCountRunnable(final Context context){
		final SharedPref shp = new SharedPref(context);

		if(countRunnable == null){
			countRunnable = new Runnable() {
				@Override
				public void run() {
					if(!runnableStopped){
						Intent i;

						if(shp.getHeadsetButtonMode() == 0){
							Log.e("KeyEvent", "INTENT_TOGGLE");
							i = new Intent("com.selmezo.music.action.TOGGLE_PLAYBACK");
						}else{
							i = new Intent("com.selmezo.music.action.SKIP");
						}
						i.setClass(context, MusicService.class);
						startService(context, i);
					}
				}
			};
		}
		return countRunnable;
	}
}
