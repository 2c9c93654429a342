/*
 * Settings screen for audio behaviour: the headset button mode, pausing on headset disconnect,
 * opening the equalizer and disabling it. Every control reads and writes its state through
 * SharedPref, and onResume reloads that state and the theme colors so the screen matches the
 * stored values each time it is shown. Check marks are drawn with custom drawables tinted to the
 * song text color by setCheckBox rather than the platform style.
 */
package com.selmezo.settings.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

public class Audio extends Activity {
	
	private CheckBox check_headset, check_pauseOnHeadset, check_play_afterCall, check_dis_equ;
	private RelativeLayout rl_play_on_headset, ll_pause_on_headset, rl_dis_equ;
	private LinearLayout ll_headset_button, ll_equalizer;
	private TextView tv_headset_button_mode;
	private Helper helper;
	private SharedPref shp;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_audio);
		context = this;
		shp = new SharedPref(context);
		helper = new Helper(this);
		
		tv_headset_button_mode = (TextView) findViewById(R.id.sett_headset_button_tv_sub);
		ll_headset_button = (LinearLayout) findViewById(R.id.sett_headset_button_ll);
		// The mode is a 0/1 toggle: 0 means a single press pauses, 1 means it skips to the next
		// song. The label is switched together with the stored value.
		ll_headset_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (shp.getHeadsetButtonMode() == 0) {
					shp.setHeadsetButtonMode(1);
					tv_headset_button_mode.setText(getString(R.string.headset_button_single_next));
				} else {
					shp.setHeadsetButtonMode(0);
					tv_headset_button_mode.setText(getString(R.string.headset_button_single_pause));
				}
			}
		});
		
    	ll_pause_on_headset = (RelativeLayout) findViewById(R.id.sett_pause_on_headset_disc);
		check_pauseOnHeadset = (CheckBox) findViewById(R.id.sett_check_pause_on_headset_disc);
		check_pauseOnHeadset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	// The box is redrawn with the negated current value before that value is saved, so
            	// the drawable shows the state about to be stored; the row listener below does the
            	// same so a tap anywhere on the row flips it.
            	setCheckBox(!shp.getPauseOnHeadsetDisc(), check_pauseOnHeadset);
        		shp.setPauseOnHeadsetDisc(!shp.getPauseOnHeadsetDisc());
			}
		});
        ll_pause_on_headset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	setCheckBox(!shp.getPauseOnHeadsetDisc(), check_pauseOnHeadset);
        		shp.setPauseOnHeadsetDisc(!shp.getPauseOnHeadsetDisc());
			}
		});
        
        ll_equalizer = (LinearLayout) findViewById(R.id.sett_equalizer);
		ll_equalizer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent equalizerMain_int = new Intent(context, EqualizerMain.class);
				Audio.this.startActivity(equalizerMain_int);
			}
		});
		
        rl_dis_equ = (RelativeLayout) findViewById(R.id.sett_disable_equalizer);
        check_dis_equ = (CheckBox) findViewById(R.id.disable_equalizer_check);
        // Row and checkbox share one listener so either tap toggles the same preference.
        rl_dis_equ.setOnClickListener(equalizer_disable_onClick);
        check_dis_equ.setOnClickListener(equalizer_disable_onClick);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any mode other than 0 is shown as the next-song label.
		if (shp.getHeadsetButtonMode() == 0)
			tv_headset_button_mode.setText(R.string.headset_button_single_pause);
		else
			tv_headset_button_mode.setText(R.string.headset_button_single_next);
		// Checkbox drawables are rebuilt from the stored flags on each resume, since they are
		// plain drawables and keep no state of their own.
		initCheckboxes();
		setColors();
	}
	
	private void initCheckboxes() {
		setCheckBox(shp.getPauseOnHeadsetDisc(), check_pauseOnHeadset);
   		setCheckBox(shp.getEqualizerDisabled(), check_dis_equ);
	}
	
	private void setCheckBox(final boolean checked, final CheckBox box) {
		final Drawable check;
		if (checked)
			check = UtilityClass.getDrawable(R.drawable.check_on, context);
		else
			check = UtilityClass.getDrawable(R.drawable.check_off, context);
			
		// Tint the check drawable with the song text color
		final int color = shp.getSongTextColor();
		// A 4x5 color matrix in row-major order: indices 4, 9 and 14 are the constant offsets for
		// red, green and blue, and 18 is the alpha row's alpha factor. With all RGB factors zero,
		// every visible pixel becomes the text color while keeping the drawable's own alpha.
		final float[] colorMatrix = new float[20];
		for (int i = 0; i < colorMatrix.length; i++)
			colorMatrix[i] = 0;
		colorMatrix[18] = 1;
		
		// Each channel is shifted down to 0-255. For 0xFF3366CC: red 0x330000/65535 gives 51,
		// green 0x6600/255 gives 102, blue is 0xCC or 204.
		colorMatrix[4] = (color&0xff0000)/65535;
		colorMatrix[9] = (color&0xff00)/255;
		colorMatrix[14] = color&0xff;
		
		check.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		box.setButtonDrawable(check);
	}
	
	private void setColors() {
		UtilityClass.setStatusBar(context, getWindow());
		UtilityClass.setLineColor(findViewById(R.id.line0), context);
		UtilityClass.setLineColor(findViewById(R.id.line1), context);
		UtilityClass.setLineColor(findViewById(R.id.line3), context);
		UtilityClass.setLineColor(findViewById(R.id.line6), context);
		UtilityClass.setDrawableView(ll_equalizer, context);
		UtilityClass.setDrawableView(ll_pause_on_headset, context);
		UtilityClass.setDrawableView(rl_dis_equ, context);
		UtilityClass.setDrawableView(rl_play_on_headset, context);
		UtilityClass.setDrawableView(ll_headset_button, context);
		((TextView)findViewById(R.id.sett_audio_title)).setTextColor(shp.getTextColorSub());
		((TextView)findViewById(R.id.sett_sub)).setTextColor(shp.getTextColorSub());
		findViewById(R.id.ll).setBackgroundColor(shp.getColorMain());
		findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
		((ScrollView)findViewById(R.id.scrollview)).setBackgroundColor(shp.getSongColorInactive());
		
		setColorTvSong(R.id.textView3);
		setColorTvSong(R.id.tv_sett_disable_equalizer);
		setColorTvSong(R.id.sett_pause_on_headset_disc_tv);
		setColorTvSong(R.id.sett_headset_button_tv);
		
		setColorTvSongSub(R.id.tv_sett_disable_equalizer_sub);
		setColorTvSongSub(R.id.sett_pause_on_headset_disc_sub);
		setColorTvSongSub(R.id.sett_headset_button_tv_sub);
	}
	
	private final View.OnClickListener equalizer_disable_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Besides saving the flag, the equalizer itself is switched through EqualizerMain's
			// static methods so the change takes effect without leaving this screen.
			if (shp.getEqualizerDisabled()){
				shp.setEqualizerDisabled(false);
				setCheckBox(false, check_dis_equ);
				EqualizerMain.enableEqualizer();
			} else {
	    		shp.setEqualizerDisabled(true);
	    		setCheckBox(true, check_dis_equ);
	    		EqualizerMain.disableEqualizer();
			}
		}
	};
	
	private final View.OnClickListener play_on_headset_onClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (shp.getPlayOnHeadset()){
				shp.setPlayOnHeadset(false);
				setCheckBox(false, check_headset);
			} else {
				shp.setPlayOnHeadset(true);
				setCheckBox(true, check_headset);
			}
		}
	};
	
	private void setColorTvSong(int id) {
		((TextView)findViewById(id)).setTextColor(shp.getSongTextColor());
	}
	
	private void setColorTvSongSub(int id) {
		((TextView)findViewById(id)).setTextColor(Helper.adjustAlpha(shp.getSongTextColor(), 0.7f));
	}
}
