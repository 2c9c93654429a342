/*
 * Requests and abandons audio focus for the music stream and passes focus changes on to a
 * MusicFocusable. A gain calls onGainedAudioFocus; each loss calls onLostAudioFocus, with canDuck
 * true only for a transient loss that allows ducking.
 */
package com.selmezo.music.audiofocus;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener{

	private final AudioManager mAM;
	private final MusicFocusable mFocusable;
	private Context context;

	public AudioFocusHelper(Context context, MusicFocusable focusable){

		mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
		this.context = context;
	}

	/**
	 * True only when the system grants focus at once; this same listener later receives the
	 * changes.
	 */
	public boolean requestFocus(){
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus(){
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange){
		// With no focusable attached, focus changes are dropped.
		if(mFocusable == null){
			return;
		}
		switch(focusChange){
			case AudioManager.AUDIOFOCUS_GAIN:
				mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mFocusable.onLostAudioFocus(true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mFocusable.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				mFocusable.onLostAudioFocus(false);
				break;
			default:
				break;
		}
	}
}
