/*
 * An Android settings screen where the user picks each of twelve theme colors of the player, one
 * row per color. Each row click opens a ColorPickerDialog seeded with the value currently held in
 * SharedPref. Confirming writes the new value through the matching SharedPref setter and then
 * calls setColors, which re-reads every color and repaints the whole screen. Cancelling changes
 * nothing. A separate preview row hands all twelve stored colors to DesignPreview in one int
 * array.
 */
package com.selmezo.settings.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.colorpicker.ColorPickerDialog;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

/**
 * Holds no color state of its own: every color shown or edited is read from and written to shp, so
 * the screen always reflects the stored values.
 */
public class ReplaceColors extends Activity {

    /**
     * Source and sink of all twelve colors; each picker reads the initial value through a getter
     * and writes the result through the matching setter.
     */
    private SharedPref shp;
    /**
     * Kept so the anonymous listeners can pass the activity as a Context to ColorPickerDialog,
     * Intent and UtilityClass without writing ReplaceColors.this.
     */
    private Context context;
    /**
     * Clickable rows, one per editable color; setColors later passes each of them to
     * UtilityClass.setDrawableView, so every one must be assigned before setColors first runs.
     */
    private RelativeLayout rl_change_color, rl_change_inactive_color,
            rl_change_button_color, rl_change_inactive_button_color, rl_change_text_color, rl_change_line_color, rl_shuffle_repeat_on,
            rl_seekbar_color, rl_change_sub_text_color, rl_change_main_color, rl_change_scrollbar_color, rl_change_active_song_text;
    /**
     * The preview row; it opens DesignPreview instead of a picker.
     */
    private LinearLayout ll_preview;

    /**
     * Looks up the rows and attaches click handlers but paints nothing itself; the first repaint
     * comes from onResume, which Android calls after onCreate, so every row field is set by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, since the ids are looked up in this layout.
        setContentView(R.layout.settings_design_repl_color);

        shp = new SharedPref(this);
        context = this;

        // RELATIVELAYOUTS
        rl_change_color = findViewById(R.id.sett_ll_chang_bg_color_song);
        rl_change_inactive_color = findViewById(R.id.sett_rl_change_bg_color_inactive);
        rl_change_button_color = findViewById(R.id.sett_rl_change_button_color);
        rl_change_inactive_button_color = findViewById(
                R.id.sett_rl_change_inactive_button_color);
        rl_change_text_color = findViewById(R.id.sett_rl_change_text_color);
        rl_change_line_color = findViewById(R.id.sett_rl_change_line_color);
        rl_shuffle_repeat_on = findViewById(R.id.sett_rl_change_inactive_button_color_on);
        // This row and the following ones build their dialog inline, while other rows delegate to
        // a showColorPicker method; the behaviour is the same: seed, store on OK, repaint.
        rl_shuffle_repeat_on.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The second argument seeds the dialog with the stored color, so opening and
                // confirming without changes stores the same value again.
                new ColorPickerDialog(context, shp.getShuffleRepeatOn(),
                        getResources().getString(R.string.change_shuffle_repeat_color_on), false,
                        new ColorPickerDialog.OnColorPickerListener() {

                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                // Stores first and repaints second, because setColors reads the
                                // values back from shp rather than using the color passed in.
                                shp.setShuffleRepeatOn(color);
                                setColors();
                            }

                            // Left empty: cancelling keeps the stored color and skips the repaint,
                            // since nothing changed.
                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        }).show();
            }
        });

        ll_preview = findViewById(R.id.sett_design_preview_ll);
        ll_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, com.selmezo.settings.design.DesignPreview.class);
                // The twelve colors travel by position only, with no per-color keys, so reordering
                // these entries changes which color lands at which index of the "colors" extra.
                intent.putExtra("colors", new int[]{
                        shp.getSongColor(),
                        shp.getSongColorInactive(),
                        shp.getColorMain(),
                        shp.getButtonColor(),
                        shp.getButtonColorInactive(),
                        shp.getSeekbarColor(),
                        shp.getSongTextColor(),
                        shp.getColorLine(),
                        shp.getTextColorSub(),
                        shp.getColorScrollbar(),
                        shp.getShuffleRepeatOn(),
                        shp.getActiveSongColor()
                });
                // Reads the values at click time, so colors confirmed earlier on this screen are
                // already included.
                startActivity(intent);
            }
        });
        // The row for the song-text color of the active entry.
        rl_change_active_song_text = findViewById(R.id.sett_rl_change_text_color_active);
        rl_change_active_song_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(context, shp.getActiveSongColor(), getResources().getString(R.string.change_song_text_active), false, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        shp.setActiveSongColor(color);
                        setColors();
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                }).show();
            }

        });

        // Looked up just before its listener is attached; setColors needs it assigned, which holds
        // because onCreate finishes before onResume.
        rl_seekbar_color = findViewById(R.id.sett_rl_change_seekbar_color);
        rl_seekbar_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ColorPickerDialog(context, shp.getSeekbarColor(),
                        getResources().getString(R.string.change_seekbar_color), false,
                        new ColorPickerDialog.OnColorPickerListener() {

                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                shp.setSeekbarColor(color);
                                setColors();
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        }).show();
            }
        });

        rl_change_sub_text_color = findViewById(R.id.sett_rl_change_sub_text_color);
        rl_change_sub_text_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPickerSubText();
            }
        });

        rl_change_main_color = findViewById(R.id.sett_rl_change_main_color);
        rl_change_main_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPickerMain();
            }
        });

        // These four rows were looked up near the top of onCreate, so only their listeners are
        // attached here.
        rl_change_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        rl_change_line_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerLine();
            }
        });

        rl_change_inactive_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerInactive();
            }
        });

        rl_change_button_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerButton();
            }
        });

        rl_change_scrollbar_color = findViewById(R.id.sett_rl_change_scrollbar_color);
        rl_change_scrollbar_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerScrollbar();
            }
        });

        rl_change_inactive_button_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPickerInactiveButton();
            }
        });

        rl_change_text_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPickerTextColor();
            }
        });

    }

    /**
     * Repaints on every return to the screen, which also covers the first display after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        setColors();
    }

    /**
     * Re-reads every stored color and applies it to the whole screen, so a change in one setting
     * reaches every view that uses it. For example, a new line color repaints thirteen dividers
     * plus its own swatch.
     */
    private void setColors() {
        // The status bar is refreshed first on each repaint, so it follows a new main color as
        // well.
        UtilityClass.setStatusBar(context, getWindow());
        // The main color is applied twice: to the root view here and to the header at the end of
        // this method.
        findViewById(R.id.ll).setBackgroundColor(shp.getColorMain());
        ((ImageView) findViewById(R.id.sett_iv_chang_bg_color_song)).setImageDrawable(new ColorDrawable(shp.getSongColor()));
        ((ImageView) findViewById(R.id.sett_iv_change_bg_color_inactive)).setImageDrawable(new ColorDrawable(shp.getSongColorInactive()));
        ((ImageView) findViewById(R.id.sett_iv_change_main_color)).setImageDrawable(new ColorDrawable(shp.getColorMain()));
        ((ImageView) findViewById(R.id.sett_iv_change_inactive_button_color)).setImageDrawable(new ColorDrawable(shp.getButtonColorInactive()));
        ((ImageView) findViewById(R.id.sett_iv_change_button_color)).setImageDrawable(new ColorDrawable(shp.getButtonColor()));
        ((ImageView) findViewById(R.id.sett_iv_change_seekbar_color)).setImageDrawable(new ColorDrawable(shp.getSeekbarColor()));
        ((ImageView) findViewById(R.id.sett_iv_change_text_color)).setImageDrawable(new ColorDrawable(shp.getSongTextColor()));
        ((ImageView) findViewById(R.id.sett_iv_change_sub_text_color)).setImageDrawable(new ColorDrawable(shp.getTextColorSub()));
        ((ImageView) findViewById(R.id.sett_iv_change_line_color)).setImageDrawable(new ColorDrawable(shp.getColorLine()));
        ((ImageView) findViewById(R.id.sett_iv_change_inactive_button_color_on)).setImageDrawable(new ColorDrawable(shp.getShuffleRepeatOn()));
        ((ImageView) findViewById(R.id.sett_iv_change_scrollbar_color)).setImageDrawable(new ColorDrawable(shp.getColorScrollbar()));
        ((ImageView) findViewById(R.id.sett_iv_change_text_color_active)).setImageDrawable(new ColorDrawable(shp.getActiveSongColor()));
        ((TextView) findViewById(R.id.sett_title)).setTextColor(shp.getTextColorSub());
        ((TextView) findViewById(R.id.sett_sub)).setTextColor(shp.getTextColorSub());

        // Each divider takes the line color; the list of ids has to grow whenever a divider is
        // added to the layout, or that divider keeps its layout color.
        setLineColor(R.id.line_under_preview);
        setLineColor(R.id.line_under_bg_color);
        setLineColor(R.id.line_under_color_inactive);
        setLineColor(R.id.line_under_main_color);
        setLineColor(R.id.line_under_color_inactive_button);
        setLineColor(R.id.line_under_color_button);
        setLineColor(R.id.line_under_color_seekbar);
        setLineColor(R.id.line_under_color_text);
        setLineColor(R.id.line_under_color_sub_text);
        setLineColor(R.id.line_under_color_line);
        setLineColor(R.id.line_header);
        setLineColor(R.id.line_under_color_inactive_button_on);
        setLineColor(R.id.line_under_color_text_active);

        // RELATIVELAYOUTS
        UtilityClass.setDrawableView(rl_change_color, context);
        // Every row, and the preview row, is passed again on each repaint, so whatever
        // setDrawableView derives from the stored colors is refreshed along with them.
        UtilityClass.setDrawableView(rl_change_inactive_color, context);
        UtilityClass.setDrawableView(rl_change_button_color, context);
        UtilityClass.setDrawableView(rl_change_inactive_button_color, context);
        UtilityClass.setDrawableView(rl_change_text_color, context);
        UtilityClass.setDrawableView(rl_change_line_color, context);
        UtilityClass.setDrawableView(rl_seekbar_color, context);
        UtilityClass.setDrawableView(rl_change_sub_text_color, context);
        UtilityClass.setDrawableView(rl_change_main_color, context);
        UtilityClass.setDrawableView(rl_change_scrollbar_color, context);
        UtilityClass.setDrawableView(ll_preview, context);
        UtilityClass.setDrawableView(rl_shuffle_repeat_on, context);
        UtilityClass.setDrawableView(rl_change_active_song_text, context);

        // TEXTVIEWS
        setColorTvSong(R.id.textView1);
        // Row labels use the song text color, while the screen title and subtitle above use the
        // sub-text color.
        setColorTvSong(R.id.tv_change_bg_inactive);
        setColorTvSong(R.id.tv_change_main_color);
        setColorTvSong(R.id.tv_change_inactive_button_color);
        setColorTvSong(R.id.tv_change_button_color);
        setColorTvSong(R.id.tv_change_seekbar_color);
        setColorTvSong(R.id.tv_change_text_color);
        setColorTvSong(R.id.tv_change_sub_text_color);
        setColorTvSong(R.id.tv_change_line_color);
        setColorTvSong(R.id.tv_change_scrollbar_color);
        setColorTvSong(R.id.sett_design_preview);
        setColorTvSong(R.id.tv_change_inactive_button_color_on);
        setColorTvSong(R.id.tv_change_text_color_active);

        // Secondary labels use the song text color passed through Helper.adjustAlpha with 0.7, not
        // the stored sub-text color, so they follow changes to the song text color.
        setColorTvSongSub(R.id.tv_change_inactive_button_color_sub);
        setColorTvSongSub(R.id.tv_change_sub_text_color_sub);
        setColorTvSongSub(R.id.tv_change_bg_inactive_sub);
        setColorTvSongSub(R.id.tv_change_inactive_button_color_sub_on);
        // Header painted with the main color, matching the root view above.
        findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
    }

    /**
     * Casts to TextView, so the id must name a TextView in the current layout or the cast throws.
     */
    private void setColorTvSong(int item_id) {
        ((TextView) findViewById(item_id)).setTextColor(shp.getSongTextColor());
    }

    /**
     * The 0.7 factor is fixed; every secondary label gets the same adjustment of the song text
     * color.
     */
    private void setColorTvSongSub(int item_id) {
        ((TextView) findViewById(item_id)).setTextColor(Helper.adjustAlpha(shp.getSongTextColor(), .7f));
    }

    /**
     * Any View works here because only its background is set.
     */
    private void setLineColor(int idView) {
        findViewById(idView).setBackgroundColor(shp.getColorLine());
    }

    /**
     * Example: the user opens this picker, selects a new color and confirms; setColorLine stores
     * it and setColors repaints the line swatch and every divider listed there.
     */
    private void showColorPickerLine() {
        String title = getResources().getString(R.string.change_line_color);
        new ColorPickerDialog(context, shp.getColorLine(), title, false, new ColorPickerDialog.OnColorPickerListener() {

            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setColorLine(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * Same seed, store and repaint pattern for the scrollbar color, which on this screen is shown
     * only in its swatch and sent to the preview.
     */
    private void showColorPickerScrollbar() {
        String title = getResources().getString(R.string.change_scrollbar_color);
        new ColorPickerDialog(context, shp.getColorScrollbar(), title, false, new ColorPickerDialog.OnColorPickerListener() {

            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setColorScrollbar(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * Edits the sub-text color, which on this screen recolors the title, the subtitle and the
     * sub-text swatch.
     */
    private void showColorPickerSubText() {
        String title = getResources().getString(R.string.change_text_color);
        new ColorPickerDialog(context, shp.getTextColorSub(), title, false, new ColorPickerDialog.OnColorPickerListener() {

            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setTextColorSub(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * Edits the song text color. It has the widest reach on this screen: all thirteen row labels
     * and, after the 0.7 adjustment, the four secondary labels.
     */
    private void showColorPickerTextColor() {
        String title = getResources().getString(R.string.change_song_text_color);
        new ColorPickerDialog(context, shp.getSongTextColor(), title,
                false, new ColorPickerDialog.OnColorPickerListener() {
            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setSongTextColor(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * Edits the inactive button color; the getter and setter pair is getButtonColorInactive and
     * setButtonColorInactive.
     */
    private void showColorPickerInactiveButton() {
        String title = getResources().getString(R.string.change_shuffle_repeat_color_off);
        new ColorPickerDialog(context, shp.getButtonColorInactive(), title,
                false, new ColorPickerDialog.OnColorPickerListener() {

            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setButtonColorInactive(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();

    }

    /**
     * Edits the main color; after OK the repaint updates the root view, the header, the main
     * swatch and the status bar call.
     */
    private void showColorPickerMain() {
        String title = getResources().getString(R.string.change_main_color);
        new ColorPickerDialog(context, shp.getColorMain(), title,
                false, new ColorPickerDialog.OnColorPickerListener() {

            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setColorMain(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {

            }
        }).show();
    }

    /**
     * Edits the button color, shown on this screen only through its swatch and the preview.
     */
    private void showColorPickerButton() {
        String title = getResources().getString(R.string.change_button_color);
        new ColorPickerDialog(context, shp.getButtonColor(), title,
                false, new ColorPickerDialog.OnColorPickerListener() {

            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setButtonColor(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {

            }
        }).show();
    }

    /**
     * Edits the inactive song background color; the value appears in its swatch and as the second
     * entry of the preview array.
     */
    private void showColorPickerInactive() {
        String title = getResources().getString(R.string.setting_change_inactive_color);
        new ColorPickerDialog(context, shp.getSongColorInactive(), title,
                false, new ColorPickerDialog.OnColorPickerListener() {
            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setSongColorInactive(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * Edits the song background color, the first entry of the preview array; its row was looked up
     * under the id sett_ll_chang_bg_color_song.
     */
    private void showColorPicker() {
        String title = getResources()
                .getString(R.string.setting_change_lv_color);
        new ColorPickerDialog(context, shp.getSongColor(), title,
                false, new ColorPickerDialog.OnColorPickerListener() {

            @Override
            public void onOk(ColorPickerDialog dialog, int color) {
                shp.setSongColor(color);
                setColors();
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {

            }
        }).show();
    }
}
