/*
 * Holds two flags that callers set and read: whether audio focus is held and whether playback is
 * ducked. Both start false.
 */
package com.selmezo.helper;

public class AudioManagerHelper {

	private boolean mHasAudioFocus = false;
	private boolean mAudioDucked = false;

	public boolean hasAudioFocus() {
    return mHasAudioFocus;
  }

	public boolean isAudioDucked() {
    return mAudioDucked;
  }
	
	public void setHasAudioFocus(boolean boolHasAudioFocus) {
    this.mHasAudioFocus = boolHasAudioFocus;
  }

	public void setAudioDucked(boolean boolAudioDucked) {
    this.mAudioDucked = boolAudioDucked;
  }


}
