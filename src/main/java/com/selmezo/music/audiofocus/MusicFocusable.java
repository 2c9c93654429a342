/*
 * Callbacks through which audio focus changes reach playback.
 */
package com.selmezo.music.audiofocus;

public interface MusicFocusable{
	void onGainedAudioFocus();

	void onLostAudioFocus(boolean canDuck);
}
