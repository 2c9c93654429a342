/*
 * Shows the main settings screen, where each row either toggles a preference stored through
 * SharedPref or opens another settings screen. Toggle rows follow one pattern: the row and its
 * checkbox share a listener, which redraws the checkbox image through setCheckBox and writes the
 * flipped value back. onResume reloads every checkbox from the stored values and repaints all
 * colors, so changes made on child screens show on return. When the excluded-songs screen reports
 * a change, excludeBool carries that back to this screen's caller as an "EXCL" extra.
 */
package com.selmezo.settings.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.settings.design.Main;
import com.selmezo.wittex.R;

public class Settings_Main extends Activity {

	private LinearLayout ll_check_album;
	private CheckBox check_disp_album;
	private SharedPref sharedPrefs;
	private LinearLayout ll_sub_design;
	private TextView tv_haptic_strength;
	private CheckBox check_back;
	private RelativeLayout rl_back;
	private CheckBox check_custom_back;
	private RelativeLayout rl_custom_back;
	private LinearLayout ll_vibrate;
	private CheckBox check_haptic;
	private LinearLayout ll_rescan;
	private LinearLayout ll_protocol;
	private LinearLayout ll_excl_folder;
	private LinearLayout ll_excl_songs;
	private LinearLayout ll_audio;
	private RelativeLayout rl_noNotification;
	private CheckBox check_noNotification;
	private Context context;
	private LinearLayout ll_terms;
	private Helper helper;
	/**
	 * Haptic strength seekbar; its row and divider line (the next two fields) are shown or hidden
	 * together with the vibration preference.
	 */
	private MySeekBar seek_haptic_strength;
	private LinearLayout ll_haptic_strength;
	private View v_haptic_strength;
	/**
	 * Set only in onActivityResult when ShowExcludedFiles returns "EXCL_CLICK" = "yes", and read
	 * in onBackPressed; reset to false on each onCreate.
	 */
	private boolean excludeBool;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);

		context = this;

		excludeBool = false;

		// Every toggle and color below reads from and writes to this one SharedPref instance.
		sharedPrefs = new SharedPref(getApplicationContext());

		helper = new Helper(context);

		ll_sub_design = (LinearLayout) findViewById(R.id.sett_sub_design);

		ll_excl_songs = (LinearLayout) findViewById(R.id.sett_excl_songs);

		ll_excl_folder = (LinearLayout) findViewById(R.id.sett_excl_folders);

		ll_terms = (LinearLayout) findViewById(R.id.sett_terms);
		ll_terms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Terms.class);
				startActivity(i);

			}
		});

		check_custom_back = (CheckBox) findViewById(R.id.custom_back);
		check_custom_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both calls read the stored value before it is written, so the checkbox is drawn
				// in the new state and the stored flag flips exactly once; swapping the two lines
				// would draw the old state.
				setCheckBox(!sharedPrefs.getCustomBackOn(), check_custom_back);
				sharedPrefs.setCustomBackOn(!sharedPrefs.getCustomBackOn());
			}
		});
		rl_custom_back = (RelativeLayout) findViewById(R.id.sett_custom_back);
		rl_custom_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same read-then-write toggle as the checkbox listener, so a tap on the row and a
				// tap on the box act alike.
				setCheckBox(!sharedPrefs.getCustomBackOn(), check_custom_back);
				sharedPrefs.setCustomBackOn(!sharedPrefs.getCustomBackOn());
			}
		});

		ll_audio = (LinearLayout) findViewById(R.id.ll_sett_audio);
		ll_audio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Audio.class);

				startActivity(i);

			}
		});

		ll_haptic_strength = (LinearLayout) findViewById(R.id.haptic_seek_ll);
		v_haptic_strength = (View) findViewById(R.id.line_seek);
		tv_haptic_strength = (TextView) findViewById(R.id.sett_haptic_seek_tv);
		seek_haptic_strength = (MySeekBar) findViewById(R.id.sett_haptic_seekbar);

		ll_check_album = (LinearLayout) findViewById(R.id.sett_display_album);
		check_disp_album = (CheckBox) findViewById(R.id.display_album);
		// One listener serves both the checkbox and its whole row, so a tap on either flips the
		// same preference.
		check_disp_album.setOnClickListener(display_album_onClick);
		ll_check_album.setOnClickListener(display_album_onClick);

		rl_back = (RelativeLayout) findViewById(R.id.sett_back_button);
		check_back = (CheckBox) findViewById(R.id.back_button_check);
		check_back.setOnClickListener(back_button_check_onClick);
		rl_back.setOnClickListener(back_button_check_onClick);

		ll_vibrate = (LinearLayout) findViewById(R.id.haptic_feedback_ll);
		check_haptic = (CheckBox) findViewById(R.id.haptic_feedback_check);
		check_haptic.setOnClickListener(vibrate_onClick);
		ll_vibrate.setOnClickListener(vibrate_onClick);

		rl_noNotification = (RelativeLayout) findViewById(R.id.sett_disable_notif_on_exit);
		check_noNotification = (CheckBox) findViewById(R.id.sett_disable_notif_on_exit_check);
		rl_noNotification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same read-then-write toggle as the custom-back row; the row and the checkbox
				// each carry a copy of this listener.
				setCheckBox(!sharedPrefs.getNoNotificationOnExit(), check_noNotification);
				sharedPrefs.setNoNotificationOnExit(!sharedPrefs.getNoNotificationOnExit());

			}
		});
		check_noNotification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheckBox(!sharedPrefs.getNoNotificationOnExit(), check_noNotification);
				sharedPrefs.setNoNotificationOnExit(!sharedPrefs.getNoNotificationOnExit());
			}
		});

		// No Vibration settings if vibration disabled
		if (!sharedPrefs.getVibrate()) {
			// Hides the seekbar row and its divider as a pair; vibrate_onClick shows or hides the
			// same pair later.
			ll_haptic_strength.setVisibility(View.GONE);
			v_haptic_strength.setVisibility(View.GONE);
		}
		// Show Vibration settings
		else {
			showVibStrength();
		}

		// Open design settings screen
		ll_sub_design.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Main.class);
				startActivity(i);

			}
		});

		// Implement change listener for SeekBar
		seek_haptic_strength.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Last progress seen by onProgressChanged, kept in the listener so onStopTrackingTouch
			// saves the strength once, when the drag ends, rather than on each step.
			int PROGRESS;

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Saves the strength, then plays a vibration of PROGRESS milliseconds as a
				// preview; while the row is visible showVibStrength has set the max to 100, so
				// this is at most a tenth of a second.
				sharedPrefs.setVibStrength(PROGRESS);
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(PROGRESS);

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				PROGRESS = progress;
				// fromUser is not checked, so the label also follows the setProgress call made in
				// showVibStrength.
				tv_haptic_strength.setText(String.format(getString(R.string.vib_strength_x), progress));

			}
		});

		// Exclude Songs
		ll_excl_songs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int excl = helper.getExcludedFilesCount();
				// With no excluded files only a toast is shown and the list screen is not opened.
				if (excl == 0) {
					helper.ToastMaster(getResources().getString(R.string.excl_songs_toast_no_songs));
				} else {
					Intent i = new Intent(context, ShowExcludedFiles.class);
					// Request code 0 is the one onActivityResult checks for the "EXCL_CLICK"
					// extra.
					startActivityForResult(i, 0);
				}

			}
		});

		// Exclude Folder
		ll_excl_folder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ExcludeFolders.class);
				// Request code 1; onActivityResult takes no action for it.
				startActivityForResult(i, 1);

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Load Checkboxes
		initCheckboxes();

		// Set the right colors
		setColors();

	}

	/**
	 * Redraws every toggle from the stored values; called from onResume, so each checkbox matches
	 * SharedPref again after returning from another screen.
	 */
	private void initCheckboxes() {
		setCheckBox(sharedPrefs.getNoNotificationOnExit(), check_noNotification);
		setCheckBox(sharedPrefs.getVibrate(), check_haptic);
		setCheckBox(sharedPrefs.getBackOnRewind(), check_back);
		setCheckBox(sharedPrefs.getShowAlbum(), check_disp_album);
		setCheckBox(sharedPrefs.getCustomBackOn(), check_custom_back);

	}

	/**
	 * Reads every color from SharedPref on each call: the title uses the sub text color, row
	 * labels the song text color, and row subtitles that same color passed through
	 * Helper.adjustAlpha with 0.7.
	 */
	private void setColors() {

		UtilityClass.setStatusBar(context, getWindow());

		UtilityClass.setLineColor(findViewById(R.id.line), context);
		UtilityClass.setLineColor(findViewById(R.id.line0), context);
		UtilityClass.setLineColor(findViewById(R.id.line1), context);
		UtilityClass.setLineColor(findViewById(R.id.line2), context);
		UtilityClass.setLineColor(findViewById(R.id.line22), context);
		UtilityClass.setLineColor(findViewById(R.id.line12), context);
		UtilityClass.setLineColor(findViewById(R.id.line7), context);
		UtilityClass.setLineColor(findViewById(R.id.line8), context);
		UtilityClass.setLineColor(findViewById(R.id.line13), context);
		UtilityClass.setLineColor(findViewById(R.id.line_seek), context);
		UtilityClass.setLineColor(findViewById(R.id.line09), context);
		UtilityClass.setLineColor(findViewById(R.id.line10), context);

		((TextView) findViewById(R.id.sett_title)).setTextColor(sharedPrefs.getTextColorSub());

		setColorTvSong(R.id.tv_sett_audio);
		setColorTvSong(R.id.tv_excl_songs);
		setColorTvSong(R.id.tv_excl_folders);
		setColorTvSong(R.id.sett_display_album_tv);
		setColorTvSong(R.id.sett_sub);
		setColorTvSong(R.id.tv_sett_sub_design);
		setColorTvSong(R.id.sett_disable_notif_on_exit_tv);
		setColorTvSong(R.id.tv_back_button);
		setColorTvSong(R.id.sett_haptic_feedback_tv);
		setColorTvSong(R.id.sett_haptic_seek_tv);
		setColorTvSong(R.id.sett_custom_back_tv);
		setColorTvSong(R.id.tv_terms);

		setColorTvSongSub(R.id.sett_disable_notif_on_exit_sub);
		setColorTvSongSub(R.id.tv_back_button_sub);
		setColorTvSongSub(R.id.sett_haptic_feedback_sub);
		setColorTvSongSub(R.id.sett_custom_back_sub);

		((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(sharedPrefs.getColorMain());

		UtilityClass.setDrawableView(ll_sub_design, context);
		UtilityClass.setDrawableView(ll_audio, context);
		UtilityClass.setDrawableView(ll_excl_songs, context);
		UtilityClass.setDrawableView(rl_custom_back, context);
		UtilityClass.setDrawableView(ll_excl_folder, context);
		UtilityClass.setDrawableView(ll_protocol, context);
		UtilityClass.setDrawableView(ll_check_album, context);
		UtilityClass.setDrawableView(rl_noNotification, context);
		UtilityClass.setDrawableView(rl_back, context);
		UtilityClass.setDrawableView(ll_vibrate, context);
		UtilityClass.setDrawableView(ll_haptic_strength, context);
		UtilityClass.setDrawableView(ll_protocol, context);
		UtilityClass.setDrawableView(ll_terms, context);
		UtilityClass.setDrawableView(ll_rescan, context);
		UtilityClass.setDrawableView(findViewById(R.id.ll), context);

		// Seekbar for Haptic Strength customization
		setSeekbar();

	}

	private void setSeekbar() {
		int color = sharedPrefs.getSongTextColor();
		// Splits the song text color into channels by masking and integer division; for
		// 0xFF336699, r = 0x330000 / 0xFFFF = 51, g = 0x6600 / 0xFF = 102, b = 0x99 = 153.
		int r = (color & 0xFF0000) / 0xFFFF;
		int g = (color & 0xFF00) / 0xFF;
		int b = color & 0xFF;

		// Rows of the 4x5 color matrix: R, G and B ignore the input and take r, g, b from the
		// offset column, while A copies the input alpha, so the drawable keeps its shape but every
		// visible pixel gets one flat color.
		float[] matrix = { 0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, 1, 0 };

		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

		Drawable thumb = seek_haptic_strength.getSeekBarThumb();
		// The same filter goes on the thumb and on the progress drawable, and each filtered
		// drawable is set back on the seekbar.
		thumb.setColorFilter(colorFilter);
		seek_haptic_strength.setThumb(thumb);

		Drawable draw = seek_haptic_strength.getProgressDrawable();
		draw.setColorFilter(colorFilter);
		seek_haptic_strength.setProgressDrawable(draw);

	}

	private void setColorTvSong(int resId) {
		((TextView) findViewById(resId)).setTextColor(sharedPrefs.getSongTextColor());
	}

	/**
	 * Subtitle variant of setColorTvSong: same song text color, run through Helper.adjustAlpha
	 * with 0.7 before it is applied.
	 */
	private void setColorTvSongSub(int resId) {
		((TextView) findViewById(resId)).setTextColor(Helper.adjustAlpha(sharedPrefs.getSongTextColor(), 0.7f));
	}

	/**
	 * Loads the checkbox pictures
	 * 
	 * @param checked
	 *            - Boolean
	 * @param checkbox
	 *            - the Checkbox
	 */
	private void setCheckBox(boolean checked, CheckBox checkbox) {

		// Picks the on or off image from checked, then tints it with the same matrix as the
		// seekbar.
		Drawable check;
		if (checked) {
			check = UtilityClass.getDrawable(R.drawable.check_on, context);
		} else {
			check = UtilityClass.getDrawable(R.drawable.check_off, context);
		}

		int color = sharedPrefs.getSongTextColor();
		// Both operands are int, so the quotient is truncated before it is widened to float,
		// giving the same whole-number channels as setSeekbar.
		float r = (color & 0x00FF0000) / 0xFFFF;
		float g = (color & 0x0000FF00) / 0xFF;
		float b = color & 0x000000FF;

		float[] matrix = { 0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, 1, 0 };

		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
		check.setColorFilter(colorFilter);
		// Only the image shows the state here; callers store the preference themselves, in a
		// separate call.
		checkbox.setButtonDrawable(check);

	}

	/**
	 * Unlike the other toggles, this one also shows or hides the strength row; turning vibration
	 * on calls showVibStrength, which reloads the stored strength into the seekbar and its label.
	 */
	private final OnClickListener vibrate_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (sharedPrefs.getVibrate()) {
				setCheckBox(false, check_haptic);
				sharedPrefs.setVibrate(false);
				ll_haptic_strength.setVisibility(View.GONE);
				v_haptic_strength.setVisibility(View.GONE);

			} else {
				setCheckBox(true, check_haptic);
				sharedPrefs.setVibrate(true);
				showVibStrength();
			}
		}
	};

	/**
	 * The stored back-on-rewind value, not the checkbox's own state, picks the branch, so the box
	 * and the preference stay in step.
	 */
	private final OnClickListener back_button_check_onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (sharedPrefs.getBackOnRewind()) {
				setCheckBox(false, check_back);
				sharedPrefs.setBackOnRewind(false);

			} else {
				setCheckBox(true, check_back);
				sharedPrefs.setBackOnRewind(true);
			}
		}
	};

	private final OnClickListener display_album_onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Same explicit on/off branches as back_button_check_onClick, here for the show-album
			// preference.
			if (sharedPrefs.getShowAlbum()) {
				setCheckBox(false, check_disp_album);
				sharedPrefs.setShowAlbum(false);

			} else {
				setCheckBox(true, check_disp_album);
				sharedPrefs.setShowAlbum(true);
			}
		}
	};

	/**
	 * Called from onCreate when vibration is on and from vibrate_onClick; each call resets the max
	 * to 100 and reloads progress and label from the stored strength.
	 */
	private void showVibStrength() {

		ll_haptic_strength.setVisibility(View.VISIBLE);
		v_haptic_strength.setVisibility(View.VISIBLE);

		// Set max progress
		seek_haptic_strength.setMax(100);
		seek_haptic_strength.setProgress(sharedPrefs.getVibStrength());
		tv_haptic_strength.setText(String.format(getString(R.string.vib_strength_x), sharedPrefs.getVibStrength()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 (excluded songs) is handled; a result from ExcludeFolders, request
		// code 1, is ignored.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {

				// Remember that excluded songs were changed
				if (data.hasExtra("EXCL_CLICK") && data.getStringExtra("EXCL_CLICK").equals("yes")) {
					// Stays true for the rest of this activity instance, even if a later visit
					// reports no change.
					excludeBool = true;
				}
			}
		}
	}

	// Return to the caller and pass extra if necessary
	@Override
	public void onBackPressed() {

		Intent in = new Intent();
		// The result is RESULT_OK either way; "EXCL" is added only after ShowExcludedFiles
		// reported a tapped song.
		if (excludeBool) {
			in.putExtra("EXCL", "yes");
		}
		setResult(Activity.RESULT_OK, in);
		finish();

	}
}
