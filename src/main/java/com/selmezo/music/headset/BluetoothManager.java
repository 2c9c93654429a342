package com.selmezo.music.headset;

import android.content.Context;
import android.content.Intent;

import com.selmezo.music.MusicService;

/**
 * Pauses playback when a Bluetooth device disconnects and resumes it when one connects again, but
 * only if the pause came from here.
 */
public class BluetoothManager {

	private static BluetoothManager instance;
	/**
	 * True while playback is paused because of a disconnect.
	 */
	private boolean pausedByDisconnect = false;

	private BluetoothManager(){
	}

	public static synchronized BluetoothManager getInstance(){
		if(instance == null){
			instance = new BluetoothManager();
		}
		return instance;
	}

	/**
	 * Sends the same PAUSE action as a headset unplug. Nothing happens if nothing is playing.
	 */
	public void streamAudioStop(Context context){
		if(MusicService.isPlaying()){
			pausedByDisconnect = true;
			startService(context, "com.selmezo.music.action.PAUSE");
		}
	}

	/**
	 * Resumes only what streamAudioStop paused, and only if the user has not started playback in
	 * the meantime.
	 */
	public void streamAudioStart(Context context){
		if(pausedByDisconnect){
			pausedByDisconnect = false;
			if(!MusicService.isPlaying()){
				startService(context, "com.selmezo.music.action.PLAY");
			}
		}
	}

	private void startService(Context context, String action){
		Intent i = new Intent(action);
		i.setClass(context.getApplicationContext(), MusicService.class);
		context.startService(i);
	}
}
