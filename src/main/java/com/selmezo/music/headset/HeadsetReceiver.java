/*
 * Reacts to wired headset plug events and to Bluetooth link connect and disconnect events. An
 * unplug sends PAUSE to MusicService only under strict conditions, and Bluetooth links start or
 * stop BluetoothManager streaming; both are gated by the pause-on-disconnect preference.
 */
package com.selmezo.music.headset;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.selmezo.helper.HelperNotification;
import com.selmezo.helper.SharedPref;
import com.selmezo.music.MusicService;

public class HeadsetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent){
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SharedPref shp = new SharedPref(context);

		Log.e("HeadsetReceiver", intent.getAction().toString());

		if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
			// Set on every plug event, whether plugged in or unplugged.
			HelperNotification.forceNew = true;
			// State 0 means unplugged; a missing extra gives -1 and falls to the default branch.
			int state = intent.getIntExtra("state", -1);
			switch(state){
				case 0:
					// Pauses only when the preference is on, music is playing, and no wired, SCO
					// or A2DP output is still active.
					if(shp.getPauseOnHeadsetDisc() && MusicService.isPlaying() && !manager.isWiredHeadsetOn()
							&& !manager.isBluetoothScoOn() && !manager.isBluetoothA2dpOn()){
						Intent i = new Intent("com.selmezo.music.action.PAUSE");
						i.setClass(context.getApplicationContext(), MusicService.class);
						context.startService(i);
					}
					break;
				default:
					break;
			}
		}

		// The connect and disconnect streaming calls reuse the pause-on-disconnect preference as
		// their switch.
		if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
			if(shp.getPauseOnHeadsetDisc()){
				BluetoothManager.getInstance().streamAudioStart(context);
			}
		}
		if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
			if(shp.getPauseOnHeadsetDisc()){
				BluetoothManager.getInstance().streamAudioStop(context);
			}
		}
	}

	private static Runnable countRunnable;
	private static boolean runnableStopped;

	private static void startService(Context context, Intent i){
		try{
			context.startService(i);
		}catch(IllegalStateException e){
			ContextCompat.startForegroundService(context, i);
		}
	}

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
