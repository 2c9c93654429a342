/*
 * Shows a design settings screen whose rows launch other design activities, toggle two boolean
 * preferences, set the song text size and save the current colour set as a named template.
 * onCreate finds the views and wires all listeners once, and onResume repaints every view from
 * SharedPref each time the screen returns to the front, so the two must keep referring to the same
 * view IDs. Preferences are read and written through the single SharedPref created in onCreate,
 * and templates go to the DBHelper singleton. A custom logo image is kept as a file named
 * WittexLogo in the app's internal files directory: onActivityResult copies it there from a
 * temporary file on external storage, and onResume offers to delete it.
 */
package com.selmezo.settings.design;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.filehandle.FileChooser_Import;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.MusicService;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.wittex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Main extends Activity {
    /**
     * Name of the temporary image file created at the root of external storage by getTempFile and
     * removed again in onActivityResult.
     */
    private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
    /**
     * Request code that onActivityResult matches before treating a result as the picked image;
     * results with any other code are ignored.
     */
    private static final int PICKFILE_RESULT_CODE = 783326;

    /**
     * Set to this activity in onCreate and passed to every UtilityClass helper and Intent built
     * here.
     */
    private Context context;

    /**
     * Created in onCreate before any listener can run, so every handler and onResume may read it
     * without a null check.
     */
    private SharedPref sharedPref;

    private MySeekBar text_size;
    private TextView text_size_title;
    private LinearLayout ll_export_design, ll_save, ll_templates, ll_enable_scrollbar,
            ll_import_design, ll_change_status_bar_icon, change_colors_ll, ll_show_album;
    private CheckBox search_check, check_enable_scrollbar, check_show_album;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_design);
        sharedPref = new SharedPref(Main.this);

        context = Main.this;

        // The album row and its checkbox both get the same toggle handler, so tapping either one
        // flips the preference.
        ll_show_album = findViewById(R.id.sett_design_show_album_ll);
        check_show_album = findViewById(R.id.sett_design_show_album_check);
        ll_show_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both calls read the preference before it is written, so the checkbox is set to
                // the new value and the stored flag is flipped to match; reversing the two lines
                // would redraw the checkbox with the old value.
                UtilityClass.setCheckBox(!sharedPref.getShowAlbumCover(), check_show_album, context);
                sharedPref.setShowAlbumCover(!sharedPref.getShowAlbumCover());
            }
        });
        // On low-RAM devices the album option is hidden, but its listeners stay attached and the
        // stored value is left unchanged.
        if (UtilityClass.isLowRamDevice()) {
            ll_show_album.setVisibility(View.GONE);
            check_show_album.setVisibility(View.GONE);
        }

        check_show_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityClass.setCheckBox(!sharedPref.getShowAlbumCover(), check_show_album, context);
                sharedPref.setShowAlbumCover(!sharedPref.getShowAlbumCover());
            }
        });


        ll_export_design = findViewById(R.id.sett_design_export_ll);
        ll_export_design.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ExportDesign.class));
            }
        });

        ll_import_design = findViewById(R.id.sett_design_import);
        ll_import_design.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FileChooser_Import.class));
            }
        });


        change_colors_ll = findViewById(R.id.sett_design_changeColor_ll);
        change_colors_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ReplaceColors.class));
            }
        });

        ll_enable_scrollbar = findViewById(R.id.sett_design_enable_scrollbar_ll);
        check_enable_scrollbar = findViewById(R.id.sett_design_scrollbar_check);
        // Same flip pattern as the album toggle: the checkbox shows the negated stored value, then
        // the stored value is negated.
        ll_enable_scrollbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityClass.setCheckBox(!sharedPref.getEnableScrollbar(), check_enable_scrollbar, context);
                sharedPref.setEnableScrollbar(!sharedPref.getEnableScrollbar());
            }
        });
        check_enable_scrollbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityClass.setCheckBox(!sharedPref.getEnableScrollbar(), check_enable_scrollbar, context);
                sharedPref.setEnableScrollbar(!sharedPref.getEnableScrollbar());

            }
        });


        ll_templates = findViewById(R.id.sett_design_template_ll);
        ll_templates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Templates.class));
            }
        });

        // Created once and captured by the save dialog's button handler, which uses it to show
        // toast messages.
        final Helper h = new Helper(Main.this);

        ll_save = findViewById(R.id.sett_design_save_design_ll);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new untitled input dialog on every tap, drawn in the current theme
                // colours, in which the user names a template for the active design.
                final Dialog d = new Dialog(Main.this, R.style.CustomDialogTheme);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.dialog_text_input);

                GradientDrawable gd = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);
                // The dialog border is stroked 20 pixels wide in the line colour before being set
                // as the window background.
                gd.setStroke(20, sharedPref.getColorLine());
                d.getWindow().setBackgroundDrawable(gd);

                TextView title = d.findViewById(R.id.dg_text_input_title);
                title.setText(getResources().getString(R.string.new_template_title));
                title.setTextColor(sharedPref.getSongTextColor());

                //Background
                d.findViewById(R.id.ll).setBackgroundColor(sharedPref.getSongColorInactive());

                //Button
                final Button b = d.findViewById(R.id.dg_text_input_button);
                b.setText(getResources().getString(R.string.save));
                UtilityClass.setButtonColor(b, context);

                //Edittext
                final EditText in = d.findViewById(R.id.dg_text_input_edittext);
                NinePatchDrawable draw = (NinePatchDrawable) UtilityClass.getDrawable(R.drawable.edit, context);

                // Line
                d.findViewById(R.id.line).setBackgroundColor(sharedPref.getColorLine());

                // COLOR LINE EDITTEXT
                final int color = sharedPref.getSongTextColor();
                // The masks run before the float conversion, so the divisions are integer ones; a
                // red byte of 0x80 gives 0x800000 / 65535 = 128, and a green byte of 0x80 gives
                // 0x8000 / 255 = 128.
                float r = (color & 0x00ff0000) / 65535;
                float gr = (color & 0x0000ff00) / 255;
                float bl = color & 0x000000ff;
                // Each colour row has zeros in its first four columns and only a constant offset,
                // so every pixel of the edit background becomes the song text colour, while the
                // fourth row keeps the original alpha.
                float[] matrix = {
                        0, 0, 0, 0, r,
                        0, 0, 0, 0, gr,
                        0, 0, 0, 0, bl,
                        0, 0, 0, 1, 0};
                draw.setColorFilter(new ColorMatrixColorFilter(matrix));
                in.setBackground(draw);

                // Text
                in.setTextColor(sharedPref.getSongTextColor());
                in.setHintTextColor(Helper.adjustAlpha(sharedPref.getTextColorSub(), 99));

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String save = in.getText().toString();

                        // An empty name is rejected with a toast and the dialog stays open for
                        // another try.
                        if (save.length() == 0) {
                            h.ToastMaster(getResources().getString(R.string.enter_something));
                        } else {
                            DBHelper mDBHelper = DBHelper.getInstance(context);
                            // Template titles must be unique: a name already in the database gets
                            // a toast and the dialog stays open.
                            if (mDBHelper.isTemplateTitleUsed(save)) {
                                h.ToastMaster(getResources().getString(R.string.design_name_already_used));
                            } else {
                                // The dialog is closed only after the name has passed both checks.
                                if (d.isShowing())
                                    d.dismiss();
                                // Stores the twelve current theme values under the new name; the
                                // array is positional, so its order fixes which value sits in
                                // which slot.
                                mDBHelper.addDesignTemplate(save,
                                        new int[]{
                                                sharedPref.getSongColor(),
                                                sharedPref.getSongColorInactive(),
                                                sharedPref.getColorMain(),
                                                sharedPref.getButtonColor(),
                                                sharedPref.getButtonColorInactive(),
                                                sharedPref.getSeekbarColor(),
                                                sharedPref.getSongTextColor(),
                                                sharedPref.getColorLine(),
                                                sharedPref.getTextColorSub(),
                                                sharedPref.getColorScrollbar(),
                                                sharedPref.getShuffleRepeatOn(),
                                                sharedPref.getActiveSongColor()
                                        });
                                h.ToastMaster(getResources().getString(R.string.active_design_saved));

                            }
                        }
                    }
                });
                d.show();
            }
        });

        ll_change_status_bar_icon = findViewById(R.id.change_status_bar_icon_ll);
        ll_change_status_bar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ChangeStatusbarIcon.class);
                startActivity(i);
            }
        });

        text_size = findViewById(R.id.change_textsize_seekbar);
        text_size_title = findViewById(R.id.change_textsize_tv);

        initSeekBar();


        text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress value; it is only assigned, and the listener's callbacks
            // read the SeekBar's progress directly.
            int PROGRESS;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PROGRESS = progress;
                // The label shows progress plus 10, the same offset that is saved when the drag
                // ends, so the bar's range 0 to 20 maps to sizes 10 to 30.
                text_size_title.setText(String.format(Main.this.context.getString(R.string.textsize_songs_x), (progress + 10)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, so moving the thumb does not write every
                // intermediate size. The bar's own progress also covers a touch without a move.
                sharedPref.setTextSize(seekBar.getProgress() + 10);
            }
        });

    }


    @Override
    protected void onResume() {

        // The stored logo file; its existence decides whether the replace-image row is shown.
        final File pic = new File(getApplicationContext().getFilesDir(), "WittexLogo");
        // Colours and checkbox states are reapplied on every resume, so the screen shows whatever
        // SharedPref holds at that moment, including values changed while another activity was in
        // front.
        setColors();
        initCheckboxes();


        // The row and its separator are made visible, and given a click handler, only when a logo
        // file exists.
        if (pic.exists()) {
            final LinearLayout replace_image_ll = findViewById(R.id.sett_design_replace_image);
            replace_image_ll.setVisibility(View.VISIBLE);
            final View line = findViewById(R.id.line_under_replace_image);
            line.setVisibility(View.VISIBLE);

            replace_image_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row and line are hidden only if the deletion succeeds; if delete returns
                    // false they stay visible so the user can try again.
                    if (pic.delete()) {
                        replace_image_ll.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                }
            });

        }
        super.onResume();
    }

    /**
     * Sets both checkboxes from the stored preferences, keeping them in step with the values that
     * the toggle handlers flip.
     */
    private void initCheckboxes() {
        UtilityClass.setCheckBox(sharedPref.getEnableScrollbar(), check_enable_scrollbar, context);
        UtilityClass.setCheckBox(sharedPref.getShowAlbumCover(), check_show_album, context);

    }

    // SET COLOR
    private void setColors() {
        // Repaints the status bar, the text-size SeekBar, every separator line, every label and
        // every row background from the stored colours.
        UtilityClass.setStatusBar(context, getWindow());
        setSeekbar();

        UtilityClass.setLineColor(findViewById(R.id.line_header), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_save_design), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_import), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_export), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_changeColor), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_replace_image), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_scrollbar), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_textsize), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_template), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_show_album), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_change_status_bar), context);


        TextView tvTitle = findViewById(R.id.sett_title);
        TextView tvSub = findViewById(R.id.sett_sub);
        // Header title and subtitle use the secondary text colour, and each option label uses the
        // song text colour.
        tvTitle.setTextColor(sharedPref.getTextColorSub());
        tvSub.setTextColor(sharedPref.getTextColorSub());

        setColorTvSong(R.id.sett_save_design);
        setColorTvSong(R.id.sett_design_import_tv);
        setColorTvSong(R.id.sett_design_export_tv);
        setColorTvSong(R.id.sett_design_template);
        setColorTvSong(R.id.sett_design_changeColor_tv);
        setColorTvSong(R.id.sett_design_replace_image_tv);
        setColorTvSong(R.id.sett_design_enable_scrollbar_tv);
        setColorTvSong(R.id.change_textsize_tv);
        setColorTvSong(R.id.change_status_bar_icon_tv);
        setColorTvSong(R.id.sett_design_show_album_tv);

        // ----------------- Background Colors
        ((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(sharedPref.getColorMain());

        //-------------------- Design ---------------------
        UtilityClass.setDrawableView((View) findViewById(R.id.ll), context);
        // The same drawable helper is applied to every tappable row, including the replace-image
        // row, which may still be hidden.
        UtilityClass.setDrawableView(ll_export_design, context);
        UtilityClass.setDrawableView(ll_import_design, context);
        UtilityClass.setDrawableView(change_colors_ll, context);
        UtilityClass.setDrawableView(ll_enable_scrollbar, context);
        UtilityClass.setDrawableView(ll_templates, context);
        UtilityClass.setDrawableView(ll_save, context);
        UtilityClass.setDrawableView(ll_change_status_bar_icon, context);
        UtilityClass.setDrawableView(ll_show_album, context);
        UtilityClass.setDrawableView((LinearLayout) findViewById(R.id.change_textsize_ll), context);
        UtilityClass.setDrawableView((LinearLayout) findViewById(R.id.sett_design_replace_image), context);
    }

    /**
     * Sets the view with the given ID, which must be a TextView, to the song text colour.
     */
    private void setColorTvSong(int resourceId) {
        ((TextView) findViewById(resourceId)).setTextColor(sharedPref.getSongTextColor());
    }

    /**
     * Tints the text-size SeekBar's thumb and track with the song text colour, using the same
     * constant-colour matrix as the edit field in the save dialog.
     */
    private void setSeekbar() {
        final int color = sharedPref.getSongTextColor();
        // The integer divisions turn the masked channels into 0 to 255 offsets; for a blue byte of
        // 0x40 the offset is simply 64.
        float r = (color & 0x00ff0000) / 65535;
        float g = (color & 0x0000ff00) / 255;
        float b = color & 0x000000ff;
        float[] matrix = {
                0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 0};

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        Drawable thumb = text_size.getSeekBarThumb();
        // The filter is applied to the SeekBar's existing drawables, which are then set back on
        // the bar.
        thumb.setColorFilter(filter);
        text_size.setThumb(thumb);

        Drawable backgroundProgressDrawable = text_size.getProgressDrawable();
        backgroundProgressDrawable.setColorFilter(filter);
        text_size.setProgressDrawable(backgroundProgressDrawable);
    }

    // Custom Image
    private Uri getTempUri() {
        // Wraps the temporary image file in a file Uri.
        return Uri.fromFile(getTempFile());
    }

    private File getTempFile() {
        // Returns null when external storage is not mounted; otherwise returns the file even when
        // createNewFile fails or the file already exists, because any IOException is ignored.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
            return file;
        } else {
            return null;
        }
    }


    /**
     * Progress is stored as size minus 10 with a maximum of 20; a saved size of 16 sets progress
     * 6, and the label shows 16.
     */
    private void initSeekBar() {
        text_size.setMax(20);
        text_size.setProgress(sharedPref.getTextSize() - 10);
        // The label reads the stored size directly rather than progress plus 10, which gives the
        // same number while the size is within 10 to 30.
        text_size_title.setText(String.format(context.getString(R.string.textsize_songs_x), sharedPref.getTextSize()));
    }

    // Result of picking a custom image
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new Helper(context);

        // On success the temporary image is copied to WittexLogo in internal storage; the finally
        // block deletes the temporary file whether or not the copy fails.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK) {
            File tempFile = getTempFile();
            File newFile = new File(context.getFilesDir(), "WittexLogo");

            try {
                copy(tempFile, newFile);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        } else if (requestCode == PICKFILE_RESULT_CODE) {
            File tempFile = getTempFile();
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Builds an explicit Intent with the REFRESH_REMOTECONTROL action, addressed to MusicService,
     * and starts that service with it.
     */
    private void refreshLockscreen() {
        Intent service = new Intent("com.selmezo.music.action.REFRESH_REMOTECONTROL");
        service.setClass(context, MusicService.class);
        context.startService(service);
    }


    /**
     * Channels are closed through their streams, which are closed also when the transfer fails.
     */
    private void copy(File src, File dst) throws IOException {
        // FileOutputStream truncates an existing destination, so a new logo replaces the old file
        // contents rather than being appended.
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // The whole source is transferred, starting at position 0 and running for the
            // channel's full size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }


}
