/*
 * Lets the user shape playback with a per-band equalizer and a bass boost, and keeps every level
 * in the database through DBHelper so the player can apply it again. onCreate binds ten band rows,
 * then runs setupEqualizerFxAndUI before checkPreset, because checkPreset reads the band count
 * from the equalizer that setup creates. Spinner positions map to rows of PRESETS: position 1
 * means custom levels, and positions from PRESETS.length onward hold presets the user saved by
 * name. Moving a bar or picking a preset writes the levels; checkPreset then matches them to a
 * spinner entry and decides whether the bottom button saves, deletes or is hidden. The static
 * methods share mEqualizer and MusicService.bb with the player side, and each releases the old
 * effect before it builds a new one on a session.
 */
package com.selmezo.settings.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.MusicService;
import com.selmezo.ressourcen.CustomArrayAdapter;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Listens to the preset spinner; the band bars and the bass boost bar get their own listeners
 * inside the setup methods.
 */
public class EqualizerMain extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Static, so the screen and the static methods use the same effect; whichever code builds a
     * new one releases the previous one first.
     */
    private static Equalizer mEqualizer = null;
    /**
     * Static so that the static methods can reach DBHelper; it holds this activity once onCreate
     * has run.
     */
    private static Context context_equalizer;

    /**
     * Number of bands the equalizer reports; layout rows from this index up to MAX are hidden.
     */
    private short BANDS;

    private LinearLayout[] lls;
    private TextView[] freqs;
    private TextView[] titles;
    private MySeekBar[] bars;
    private MySeekBar bb_seek;
    private Spinner spinner;

    private LinearLayout bb_ll;

    private TextView bb_tv_title;

    private ArrayList<String> spinner_values;

    private Button button_save;

    /**
     * Chooses what the bottom button does: true opens the delete dialog, false the save-name
     * dialog. Only showSaveButton and showDeleteButton set it.
     */
    private boolean delete;

    /**
     * Band level limits in millibels as reported by the equalizer; progress 0 on a bar stands for
     * minEQLevel.
     */
    private short minEQLevel;
    private short maxEQLevel;

    private Helper h;
    private SharedPref shp;

    /**
     * Number of band rows in the layout; each view array below holds this many entries.
     */
    private final int MAX = 10;


    /**
     * Levels in millibels, one per band from the lowest, so 500 means +5 dB. A row is read for as
     * many bands as the equalizer reports.
     */
    private final short[] DEFAULT = new short[]{0, 0, 0, 0, 0, 0, 0, 0};

    private final short[] CLASSIC = new short[]{500, 400, -200, 400, 400};
    private final short[] ROCK = new short[]{600, 300, -100, 300, 500};
    private final short[] RB = new short[]{550, 550, 350, -180, 150, 250};
    private final short[] DANCE = new short[]{600, 0, 200, 400, 100, 0, 0};
    private final short[] HIPHOP = new short[]{500, 300, 0, 100, 300};
    private final short[] JAZZ = new short[]{500, 200, -200, 200, 500};
    private final short[] POP = new short[]{-100, 200, 500, 100, -200};
    private final short[] HEAVYMETAL = new short[]{400, 100, 900, 300, 0};
    private final short[] MOREBASS = new short[]{650, 650, 400, 0, 0, 0};
    private final short[] LESSBASS = new short[]{-650, -650, -400, 0, 0, 0};
    private final short[] ACOUSTIC = new short[]{450, 450, 350, 180, 350, 250};


    /**
     * Indexed by spinner position. Position 1 is the custom entry and has a null row, which is why
     * onItemSelected and checkPreset skip it.
     */
    private final short[][] PRESETS;

    {
        PRESETS = new short[][]{DEFAULT, null, CLASSIC, ROCK, RB, DANCE, HIPHOP, JAZZ, POP, HEAVYMETAL, MOREBASS, LESSBASS, ACOUSTIC};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the DBHelper calls below and before the static methods rely on it.
        context_equalizer = this;
        h = new Helper(this);

        shp = new SharedPref(getApplicationContext());

        // While this screen is shown, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.settings_audio_equalizer);

        spinner = findViewById(R.id.spinner_equalizer);
        spinner.setOnItemSelectedListener(this);


        // Built-in names come first and own preset names after them, so own presets sit at
        // positions from PRESETS.length onward, as setPreset and checkPreset expect.
        spinner_values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.equalizer_arrays)));
        spinner_values.addAll(DBHelper.getInstance(context_equalizer).getOwnEqualizerPresetNames()
        );

        CustomArrayAdapter cSA = new CustomArrayAdapter(this, spinner_values);

        spinner.setAdapter(cSA);

        // Index i of each of these arrays belongs to band i; only the first BANDS rows stay
        // visible.
        lls = new LinearLayout[]{
                findViewById(R.id.ll_00),
                findViewById(R.id.ll_01),
                findViewById(R.id.ll_02),
                findViewById(R.id.ll_03),
                findViewById(R.id.ll_04),
                findViewById(R.id.ll_05),
                findViewById(R.id.ll_06),
                findViewById(R.id.ll_07),
                findViewById(R.id.ll_08),
                findViewById(R.id.ll_09)
        };

        freqs = new TextView[]{
                findViewById(R.id.freq_00),
                findViewById(R.id.freq_01),
                findViewById(R.id.freq_02),
                findViewById(R.id.freq_03),
                findViewById(R.id.freq_04),
                findViewById(R.id.freq_05),
                findViewById(R.id.freq_06),
                findViewById(R.id.freq_07),
                findViewById(R.id.freq_08),
                findViewById(R.id.freq_09)
        };

        titles = new TextView[]{
                findViewById(R.id.title_00),
                findViewById(R.id.title_01),
                findViewById(R.id.title_02),
                findViewById(R.id.title_03),
                findViewById(R.id.title_04),
                findViewById(R.id.title_05),
                findViewById(R.id.title_06),
                findViewById(R.id.title_07),
                findViewById(R.id.title_08),
                findViewById(R.id.title_09),
        };

        //   Equalizer Bars/SeekBar

        bars = new MySeekBar[]{
                findViewById(R.id.seek_00),
                findViewById(R.id.seek_01),
                findViewById(R.id.seek_02),
                findViewById(R.id.seek_03),
                findViewById(R.id.seek_04),
                findViewById(R.id.seek_05),
                findViewById(R.id.seek_06),
                findViewById(R.id.seek_07),
                findViewById(R.id.seek_08),
                findViewById(R.id.seek_09)
        };

        // Bassboost.

        bb_ll = findViewById(R.id.bb_ll);
        bb_tv_title = findViewById(R.id.bb_title);

        bb_seek = findViewById(R.id.bb_seek);

        // Button
        button_save = findViewById(R.id.save);

        // What happens depends on the delete flag, which checkPreset and setPreset set through the
        // show methods.
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (delete) {

                    final Dialog dg_delete_pl = new Dialog(EqualizerMain.this, R.style.CustomDialogTheme);
                    dg_delete_pl.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    // Draws a 20 pixel stroke in the line color; if the drawable is not found, the
                    // window gets a null background.
                    GradientDrawable border = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context_equalizer);
                    if (border != null) {
                        border.setStroke(20, shp.getColorLine());
                    }

                    dg_delete_pl.getWindow().setBackgroundDrawable(border);
                    dg_delete_pl.setContentView(R.layout.dialog_yes_no);

                    dg_delete_pl.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

                    ((TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_width)).setWidth(h.getDialogWidth());
                    ((TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_title)).setTextColor(shp.getSongTextColor());
                    ((TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_text_sub)).setTextColor(shp.getSongTextColor());

                    TextView title = dg_delete_pl.findViewById(R.id.dg_yesNo_title);

                    String eq = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();

                    title.setText(String.format(context_equalizer.getString(R.string.rly_delete_eq), eq));
                    title.setTextColor(shp.getSongTextColor());

                    UtilityClass.setLineColor(dg_delete_pl.findViewById(R.id.line0), context_equalizer);
                    UtilityClass.setLineColor(dg_delete_pl.findViewById(R.id.line1), context_equalizer);

                    final Button yes = dg_delete_pl.findViewById(R.id.dg_yesNo_yes);
                    final Button no = dg_delete_pl.findViewById(R.id.dg_yesNo_no);

                    UtilityClass.setButtonColor(yes, context_equalizer);
                    UtilityClass.setButtonColor(no, context_equalizer);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Deletes by the shown name. That name is the stored one, because the
                            // spinner list is built from the database names or from the name
                            // entered on save.
                            DBHelper.getInstance(context_equalizer).deleteOwnEqualizerPreset(spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString());


                            // Removes the entry from the list that was handed to the adapter.
                            spinner_values.remove(spinner.getSelectedItemPosition());

                            // onItemSelected skips position 1, so the levels on screen stay as
                            // they are.
                            spinner.setSelection(1);
                            // Told after the selection moves, so the spinner keeps position 1.
                            cSA.notifyDataSetChanged();
                            hideSaveButton();

                            dg_delete_pl.dismiss();
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dg_delete_pl.dismiss();
                        }
                    });

                    dg_delete_pl.show();
                } else {
                    final Dialog d = new Dialog(EqualizerMain.this, R.style.CustomDialogTheme);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.dialog_text_input);

                    final GradientDrawable border = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context_equalizer);
                    if (border != null) {
                        border.setStroke(20, shp.getColorLine());
                    }
                    d.getWindow().setBackgroundDrawable(border);

                    TextView title = d.findViewById(R.id.dg_text_input_title);
                    title.setText(getString(R.string.new_eq));
                    title.setTextColor(shp.getSongTextColor());

                    d.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

                    final EditText input = d.findViewById(R.id.dg_text_input_edittext);

                    final NinePatchDrawable np = (NinePatchDrawable) UtilityClass.getDrawable(R.drawable.edit, context_equalizer);
                    d.findViewById(R.id.line).setBackgroundColor(shp.getColorLine());

                    int color = shp.getSongTextColor();

                    // The integer division happens before the float conversion. For text color
                    // 0xFF336699: 0x330000 / 0xffff = 51, 0x6600 / 0xff = 102 and b = 153, each on
                    // the 0..255 scale that the matrix offsets use.
                    float r = (color & 0xff0000) / 0xffff;
                    float g = (color & 0x00ff00) / 0xff;
                    float b = (color & 0x0000ff);

                    // Tint that replaces the drawable's colors with values derived from the text color
                    ColorMatrixColorFilter cF = new ColorMatrixColorFilter(new float[]{
                            0, 0, 0, 0, r,
                            0, 0, 0, 0, g,
                            0, 0, 0, 0, b,
                            0, 0, 0, 1, 0,
                    });

                    if (np != null) {
                        np.setColorFilter(cF);
                    }

                    UtilityClass.setBackGround(input, np);
                    input.setTextColor(shp.getSongTextColor());
                    input.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(),99));

                    final Button ok_b = d.findViewById(R.id.dg_text_input_button);
                    UtilityClass.setButtonColor(ok_b, context_equalizer);

                    ok_b.setText(getString(R.string.save));

                    final Helper h = new Helper(context_equalizer);


                    ok_b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String name = input.getText().toString();

                            // An empty name only shows a toast; the dialog still closes further
                            // down.
                            if (name == null || name.length() == 0) {
                                h.ToastMaster(context_equalizer.getString(R.string.enter_something));
                            } else {


                                // The name must differ from every built-in name and every saved
                                // name, because presets are looked up by name.
                                if (!Arrays.asList(getResources().getStringArray(R.array.equalizer_arrays)).contains(name) && !DBHelper.getInstance(context_equalizer).doesOwnEqualizerPresetExist(name)) {

                                    // Stores the positions of the bars rather than the effect's
                                    // levels, so saving works even when the equalizer is disabled
                                    // in settings.
                                    DBHelper.getInstance(context_equalizer).addOwnEqualizerPreset(name, getCurrentEqualizerBandsAsString());

                                    spinner_values.add(name);

                                    // Selecting the new last entry reaches onItemSelected, which
                                    // loads it back through setPreset and shows the delete button.
                                    spinner.setSelection(spinner_values.size() - 1);
                                    cSA.notifyDataSetChanged();
                                } else {
                                    h.ToastMaster(context_equalizer.getString(R.string.preset_name_choose_other));

                                }

                            }
                            // Runs for every outcome, so an empty or rejected name also closes the
                            // dialog.
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                        }
                    });
                    d.show();
                }
            }
        });

        // checkPreset reads the equalizer that setupEqualizerFxAndUI creates, so this order must
        // be kept.
        setupEqualizerFxAndUI();
        checkPreset();
        setupBassBoost();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Theme colors are applied again on each resume, so color changes made elsewhere show when
        // the user returns.
        setColors();
    }

    /**
     * The bottom separator is hidden together with the button. delete keeps its value, but the
     * hidden button cannot be pressed.
     */
    private void hideSaveButton() {
        findViewById(R.id.line_bottom).setVisibility(View.GONE);
        button_save.setVisibility(View.GONE);
    }

    private void showSaveButton() {

        findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
        button_save.setVisibility(View.VISIBLE);

        button_save.setText(getText(R.string.save));
        delete = false;
    }

    private void showDeleteButton() {

        findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
        button_save.setVisibility(View.VISIBLE);

        button_save.setText(getText(R.string.delete));
        delete = true;
    }

    private void setColors() {

        UtilityClass.setStatusBar(context_equalizer, getWindow());

        UtilityClass.setButtonColor(button_save, context_equalizer);

        ((TextView) findViewById(R.id.equ_title)).setTextColor(shp.getTextColorSub());

        ((RelativeLayout) findViewById(R.id.ll)).setBackgroundColor(shp.getColorMain());

        UtilityClass.setDrawableView(spinner,context_equalizer);

        UtilityClass.setLineColor(findViewById(R.id.line0),context_equalizer);
        UtilityClass.setLineColor(findViewById(R.id.line1),context_equalizer);
        UtilityClass.setLineColor(findViewById(R.id.line_bottom),context_equalizer);

        findViewById(R.id.header).setBackgroundColor(shp.getColorMain());

        findViewById(R.id.scrollview).setBackgroundColor(shp.getSongColorInactive());

        bb_seek.setThumb(UtilityClass.setDrawableColor(bb_seek.getSeekBarThumb(), context_equalizer));
        bb_seek.setProgressDrawable(UtilityClass.setDrawableColor(bb_seek.getProgressDrawable(), context_equalizer));

        ((TextView) findViewById(R.id.bb_title)).setTextColor(shp.getSongTextColor());
        ((TextView) findViewById(R.id.bb_strength)).setTextColor(shp.getSongTextColor());
    }

    /**
     * Bassboost.
     */
    private void setupBassBoost() {

        // With no player the controls stay visible, so a strength can still be set and saved. With
        // a player, a probe instance decides whether the device supports setting the strength.
        if (MusicService.getCurrentMediaPlayer() != null) {
            try {
                BassBoost bb_check = new BassBoost(1, MusicService.getCurrentMediaPlayer().getAudioSessionId());

                if (bb_check.getStrengthSupported()) {
                    bb_ll.setVisibility(View.VISIBLE);

                    bb_tv_title.setVisibility(View.VISIBLE);

                } else {
                    bb_ll.setVisibility(View.GONE);

                    bb_tv_title.setVisibility(View.GONE);
                }

            } catch (RuntimeException e) {
                bb_ll.setVisibility(View.GONE);

                bb_tv_title.setVisibility(View.GONE);
            }
        } else {
            bb_ll.setVisibility(View.VISIBLE);

            bb_tv_title.setVisibility(View.VISIBLE);
        }

        // BassBoost strength runs from 0 to 1000, so the progress is used directly as the
        // strength.
        bb_seek.setMax(1000);
        bb_seek.setProgress(DBHelper.getInstance(context_equalizer).getBassBoost());

        bb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int p;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags change the effect; the setProgress call above does not.
                if (fromUser) {

                    if (!shp.getEqualizerDisabled()) {

                        try {
                            // A fresh instance is made on each change and the one it replaces is
                            // released. With no current player the NullPointerException is
                            // swallowed, but the value is still kept for saving.
                            BassBoost replaced = MusicService.bb;
                            MusicService.bb = new BassBoost(1, MusicService.getCurrentMediaPlayer().getAudioSessionId());
                            if (replaced != null) {
                                replaced.release();
                            }

                            MusicService.bb.setEnabled(true);

                            MusicService.bb.setStrength((short) progress);
                        } catch (NullPointerException ignored) {

                        }
                    }

                    // Kept even when the equalizer is disabled, so the strength is still saved
                    // when the touch ends.
                    p = progress;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch that ends without moving stores the current strength.
                p = seekBar.getProgress();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

                // The strength is saved only when the touch ends, not on every step.
                DBHelper.getInstance(context_equalizer).setBassBoost(p);

            }
        });
    }

    /**
     * Default Methods.
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Recolors the text the spinner shows. That view may not exist yet, so a
        // NullPointerException is ignored.
        try {
            ((TextView) parent.getChildAt(0)).setTextColor(shp.getSongTextColor());
        } catch (NullPointerException ignored) {
        }

        // Position 1 is the custom entry and has no preset row; selecting it keeps the current
        // levels.
        if (position != 1) {

            setPreset(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Special Methods.
     */

    private void checkPreset() {

        final boolean[] same = new boolean[PRESETS.length];


        for (int n = 0; n < same.length; n++) {
            same[n] = true;
        }

        // Current levels come from the database, not from the effect, so matching also works when
        // the equalizer is disabled.
        final short[] cur = new short[mEqualizer.getNumberOfBands()];

        for (short b = 0; b < mEqualizer.getNumberOfBands(); b++) {
            cur[b] = DBHelper.getInstance(context_equalizer).getBandLevel(b);

        }
        /**
         * Check the built-in presets.
         */
        for (int p = 0; p < PRESETS.length; p++) {


            // Row 1 is null and is skipped. Rows are checked in order, so when every level is 0
            // the DEFAULT row at position 0 matches first.
            if (p != 1) {

                boolean continue_ = true;

                for (int b = 0; b < mEqualizer.getNumberOfBands(); b++) {

                    // Only as many entries as the equalizer has bands are compared, so a longer
                    // row can still match: DEFAULT's 8 zeros match 5 zero bands.
                    if (PRESETS[p][b] != cur[b]) {
                        continue_ = false;
                        break;
                    }
                }

                if (continue_) {
                    // If this is a different position, onItemSelected applies and stores this same
                    // preset again.
                    spinner.setSelection(p);

                    hideSaveButton();
                    return;
                }

            }
        }

        /**
         * Now check the loaded presets.
         */

        for (int p = PRESETS.length; p < spinner_values.size(); p++) {

            boolean continue_ = true;

            // Each own preset is read from the database under its spinner name and then parsed.
            short[] bands = getBandLvlFromString(DBHelper.getInstance(context_equalizer).getOwnEqualizerPreset(spinner_values.get(p)));

            for (int b = 0; b < mEqualizer.getNumberOfBands(); b++) {

                if (bands[b] != cur[b]) {
                    continue_ = false;
                    break;
                }
            }

            if (continue_) {
                spinner.setSelection(p);

                showDeleteButton();
                return;
            }
        }

        // No preset matches, so the levels are custom and the button offers to save them.
        spinner.setSelection(1);
        showSaveButton();
    }

    /**
     * Makes the equalizer anew on session coded, since a new player has a new session; the one of
     * the old session is released. A band whose level is rejected is skipped, so the remaining
     * bands are still set.
     */
    public static void applyCurrent(Context context, int coded) {

        // The old effect is released before it is replaced, so it does not keep running on the old
        // session.
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        mEqualizer = new Equalizer(1, coded);
        mEqualizer.setEnabled(true);

        // Stored levels are applied band by band.
        for (short b = 0; b < mEqualizer.getNumberOfBands(); b++) {

            final short level = DBHelper.getInstance(context).getBandLevel(b);
            try {
                mEqualizer.setBandLevel(b, level);
            } catch (RuntimeException ignored) {

            }
        }

        // Bass boost is attached to the current player's session, not to coded, so a current media
        // player is required here. The one of the old session is released.
        if (MusicService.bb != null) {
            MusicService.bb.release();
        }
        MusicService.bb = new BassBoost(1, MusicService.getCurrentMediaPlayer().getAudioSessionId());
        MusicService.bb.setEnabled(true);
        MusicService.bb.setStrength(DBHelper.getInstance(context).getBassBoost());

    }

    public static void disableEqualizer() {

        // The reference is kept after the release.
        if (mEqualizer != null) {
            mEqualizer.setEnabled(false);
            mEqualizer.release();
        }

        if (MusicService.bb != null) {
            try {
                // An IllegalStateException from the effect is ignored, so the method still returns
                // normally.
                MusicService.bb.setEnabled(false);
                MusicService.bb.release();
            } catch (IllegalStateException ignored) {

            }

        }
    }


    public static void enableEqualizer() {
        // Depends on context_equalizer, so the activity must have been created at least once.
        // With a player, applyCurrent then makes it anew on the player's session with the stored
        // levels.
        mEqualizer = new Equalizer(1, DBHelper.getInstance(context_equalizer).getSessionId());
        mEqualizer.setEnabled(true);
        if (MusicService.getCurrentMediaPlayer() != null) {
            applyCurrent(context_equalizer, MusicService.getCurrentMediaPlayer().getAudioSessionId());
        }
    }

    /**
     * Sets the current values.
     */
    private void setupEqualizerFxAndUI() {

        // The effect made earlier, by this screen or for the player, is released before it is
        // replaced. -1 means no stored session. Session 0 attaches the equalizer to the global
        // output mix.
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        if (DBHelper.getInstance(context_equalizer).getSessionId() == -1) {
            mEqualizer = new Equalizer(1, 0);
        } else {
            mEqualizer = new Equalizer(1, DBHelper.getInstance(context_equalizer).getSessionId());
        }

        mEqualizer.setEnabled(true);

        // The band count and level range are taken from the new effect; the row loops below use
        // them.
        BANDS = mEqualizer.getNumberOfBands();

        minEQLevel = mEqualizer.getBandLevelRange()[0];
        maxEQLevel = mEqualizer.getBandLevelRange()[1];

        // Hides the rows the device has no band for; with 5 bands these are rows 5 to 9.
        for (int i = BANDS; i < MAX; i++) {

            lls[i].setVisibility(View.GONE);
            freqs[i].setVisibility(View.GONE);
            bars[i].setVisibility(View.GONE);

            titles[i].setVisibility(View.GONE);
        }

        for (short i = 0; i < BANDS; i++) {

            final int band = i;

            // run() is called directly, not start(), so each body runs at once on the calling
            // thread, one band after another, where it may touch views.
            Thread a = new Thread(new Runnable() {
                @Override
                public void run() {

                    // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000
                    // becomes 60.
                    freqs[band].setText(getString(R.string.x_hz, mEqualizer.getCenterFreq((short) band) / 1000));
                    // Progress 0 stands for minEQLevel; for a range of -1500 to 1500 the maximum
                    // is 3000.
                    bars[band].setMax(maxEQLevel - minEQLevel);
                    short plus_minus;

                    final short level = DBHelper.getInstance(context_equalizer).getBandLevel((short) band);
                    // The level goes into the effect only when the equalizer is not disabled in
                    // settings, but the bar and title show the stored level either way.
                    if (!shp.getEqualizerDisabled()) {
                        mEqualizer.setBandLevel((short) band, level);
                    }
                    plus_minus = level;

                    if (plus_minus > 0) {
                        // Dividing millibels by 100 gives dB, and the German locale writes a
                        // decimal comma, so 500 shows as 5,00 in the plus string. Zero and
                        // negative levels use the plain string, and the minus comes from the
                        // number itself.
                        titles[band].setText(getString(R.string.plus_x_db, (String.format(Locale.GERMAN, "%.2f", ((double) plus_minus / 100)))));

                    } else {
                        titles[band].setText(getString(R.string.x_db, ((String.format(Locale.GERMAN, "%.2f", ((double) plus_minus / 100))))));
                    }

                    // Adds half the range to the level: level 500 in -1500..1500 gives progress
                    // 2000.
                    bars[band].setProgress(plus_minus + ((maxEQLevel - minEQLevel) / 2));

                    bars[band].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        int p;

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            if (fromUser) {

                                // Rounds down to steps of 10 millibels: progress 2007 becomes
                                // 2000, so the level is -1500 + 2000 = 500.
                                int cur_padding = (progress / 10) * 10;

                                // Any drag marks the levels as custom; position 1 applies no
                                // preset.
                                spinner.setSelection(1);


                                if (!shp.getEqualizerDisabled()) {
                                    mEqualizer.setBandLevel((short) band, (short) (minEQLevel + cur_padding));
                                }

                                if (minEQLevel + cur_padding > 0) {
                                    titles[band].setText(
                                            getString(
                                                    R.string.plus_x_db,
                                                    (String.format(Locale.GERMAN, "%.2f", ((double) cur_padding + (double) minEQLevel) / 100))));
                                } else {
                                    titles[band].setText(
                                            getString(
                                                    R.string.x_db,
                                                    (String.format(Locale.GERMAN, "%.2f", ((double) cur_padding + (double) minEQLevel) / 100))));
                                }
                                // Kept in progress units; minEQLevel is added when the level is
                                // saved.
                                p = cur_padding;
                            }
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // A touch that ends without moving stores the current level.
                            p = seekBar.getProgress() / 10 * 10;
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {

                            // The level is stored only when the touch ends; checkPreset may then
                            // select a preset that these levels now match.
                            DBHelper.getInstance(context_equalizer).setEqualizerBand((short) band, p + minEQLevel);

                            checkPreset();
                        }
                    });

                    titles[band].setTextColor(shp.getSongTextColor());
                    freqs[band].setTextColor(shp.getSongTextColor());

                    int color = shp.getSongTextColor();

                    // Same tint as the input field of the save dialog, applied here to the thumb
                    // and the progress drawable.
                    final float r = (color & 0xff0000) / 0xffff;
                    final float g = (color & 0x00ff00) / 0xff;
                    final float b = (color & 0x0000ff);

                    ColorMatrixColorFilter cF = new ColorMatrixColorFilter(new float[]{
                            0, 0, 0, 0, r,
                            0, 0, 0, 0, g,
                            0, 0, 0, 0, b,
                            0, 0, 0, 1, 0,
                    });

                    Drawable circle = bars[band].getSeekBarThumb();
                    circle.setColorFilter(cF);
                    bars[band].setThumb(circle);


                    Drawable line = bars[band].getProgressDrawable();
                    line.setColorFilter(cF);
                    bars[band].setProgressDrawable(line);
                }
            });
            a.run();
        }
    }


    /**
     * Applies a preset.
     */

    private void setPreset(int preset) {

        // Positions past the built-in rows are own presets, loaded by name from the database.
        if (preset >= PRESETS.length) {

            applyPreset(getBandLvlFromString(DBHelper.getInstance(context_equalizer).getOwnEqualizerPreset(spinner_values.get(preset))));
            showDeleteButton();
        } else {
            applyPreset(PRESETS[preset]);
            hideSaveButton();
        }

    }

    private void applyPreset(short[] preset) {

        // For each band, the bar, title, effect and stored level are updated together, so the
        // database holds the chosen preset.
        for (short b = 0; b < BANDS; b++) {

            bars[b].setProgress(preset[b] + (maxEQLevel - minEQLevel) / 2);

            if (preset[b] > 0) {
                titles[b].setText(getString(R.string.plus_x_db, (String.format(Locale.GERMAN, "%.2f", (double) preset[b] / 100))));
            } else {
                titles[b].setText(getString(R.string.x_db, (String.format(Locale.GERMAN, "%.2f", (double) preset[b] / 100))));
            }
            if (!shp.getEqualizerDisabled()) {

                // A level the effect rejects is skipped; the bar and the database still receive
                // it.
                try {
                    mEqualizer.setBandLevel(b, preset[b]);
                } catch (RuntimeException ignored
                        ) {

                }
            }
            DBHelper.getInstance(context_equalizer).setEqualizerBand(b, preset[b]);
        }
    }

    /**
     * Parses the format written by getCurrentEqualizerBandsAsString. Every value must be followed
     * by ';', and any text after the last ';' is ignored. For example, "500;-200;0;" gives {500,
     * -200, 0, ...}, and bands with no value stay 0.
     */
    private short[] getBandLvlFromString(String preset) {

        int count = 0;
        String next;

        // Sized by BANDS, so a string with more values than there are bands would index past the
        // end of the array.
        short[] result = new short[BANDS];

        while (preset.contains(";")) {

            next = preset.substring(0, preset.indexOf(";"));
            result[count] = Short.parseShort(next);
            preset = preset.substring(preset.indexOf(";") + 1);
            count++;
        }

        return result;
    }

    /**
     * Returns the current equalizer value bands as a detatilized string, separated with ";" for each band
     *
     * @return String as described above
     */
    private String getCurrentEqualizerBandsAsString() {

        // Reads the bars rather than the effect and rounds each to 10 millibels: progress 2007
        // with minEQLevel -1500 gives "500;". With no bands the result is an empty string.
        String level = "";

        for (int i = 0; i < mEqualizer.getNumberOfBands(); i++) {

            level += ((short) (bars[i].getProgress() / 10 * 10 + minEQLevel)) + ";";
        }
        return level;
    }
}
