package com.selmezo.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.activities.AddSongsToPlaylist;
import com.selmezo.music.activities.ImportPlaylists;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.wittex.R;
import java.util.List;

/**
 * This is the main player screen. It shows the sleep-timer and playlist dialogs, sends repeat,
 * shuffle and sleep actions to MusicService, and applies the results of the browsing activities to
 * the stored list source.
 */
public class MainActivity extends BaseActivity {

    private SharedPref shp;
    private DBHelper db;
    private Context c;
    private Helper h;
    /**
     * This is static, so the last value survives a new instance of the activity. The unit is
     * seconds.
     */
    private static int sleepProgressSec;
    private Drawable drw_main_re_off, drw_main_re_on, drw_main_sh_off, drw_main_sh_on;

    private boolean setBackgroundColor;

    private void menuClickedSleeptimer() {
        final Dialog dialog_sleep = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        dialog_sleep.requestWindowFeature(Window.FEATURE_NO_TITLE);

        UtilityClass.setDialogBorder(dialog_sleep.getWindow(), c);

        dialog_sleep.setContentView(R.layout.dialog_sleeptimer);
        final TextView title_sub = dialog_sleep.findViewById(R.id.dg_sleep_sub);
        Button ok_button = dialog_sleep.findViewById(R.id.sleep_ok);
        Button cancel_button = dialog_sleep.findViewById(R.id.sleep_cancel);
        final CheckBox checkBox = dialog_sleep.findViewById(R.id.sleeptimer_checkBox);

        //set color
        dialog_sleep.findViewById(R.id.line0).setBackgroundColor(shp.getColorLine());
        dialog_sleep.findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
        dialog_sleep.findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
        ((TextView) dialog_sleep.findViewById(R.id.dg_sleep_title)).setTextColor(shp.getTextColorSub());
        ((TextView) dialog_sleep.findViewById(R.id.dg_sleep_sub)).setTextColor(shp.getTextColorSub());
        UtilityClass.setButtonColor(ok_button, c);
        UtilityClass.setButtonColor(cancel_button, c);

        setCheckBox(shp.getSleeptimerFinishSong(), checkBox);
        checkBox.setTextColor(shp.getSongTextColor());

        dialog_sleep.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
        dialog_sleep.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this line and the next read the stored value before it is written, so the
                // box shows the new state. Swapping them would make the box show the old state
                // again.
                setCheckBox(!shp.getSleeptimerFinishSong(), checkBox);
                shp.setSleeptimerFinishSong(!shp.getSleeptimerFinishSong());
            }
        });

        final MySeekBar sleep = dialog_sleep.findViewById(R.id.sleep_seek);
        int sleepProgressMin;
        // The range is 0 to 60 minutes. The "time" extra sent on OK is this minute value.
        sleep.setMax(60);
        setSeekbar(sleep);

        // sleepProgressSec is in seconds and the seek bar counts whole minutes, so 150 s shows as
        // 2. Anything under 60 s shows as off.
        sleepProgressMin = sleepProgressSec / 60;
        sleep.setProgress(sleepProgressMin);
        if (sleepProgressMin == 0) {
            title_sub.setText(getString(R.string.sleeptimer_off));
        } else {
            title_sub.setText(String.format(getString(R.string.sleep_after), sleepProgressMin));
        }

        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (dialog_sleep.isShowing()) {
                    dialog_sleep.dismiss();
                }
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent("com.selmezo.music.action.SLEEP");
                i.setClass(c, MusicService.class);
                i.putExtra("time", sleep.getProgress());
                startService(i);
                if (dialog_sleep.isShowing()) {
                    dialog_sleep.dismiss();
                }
            }
        });

        sleep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int stepSize = 1;
                // With a step of 1 the progress stays as dragged. A step of 5 would snap 7 to
                // round(1.4) * 5 = 5.
                int newProgress = Math.round(((float) progress) / stepSize) * stepSize;
                seekBar.setProgress(newProgress);
                if (newProgress == 0) {
                    title_sub.setText(getString(R.string.sleeptimer_off));
                } else {
                    title_sub.setText(String.format(getString(R.string.sleep_after), newProgress));
                }
            }
        });
        dialog_sleep.show();
    }

    private void showNoPlaylistDialog() {
        final Dialog dialog_no_pl = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        dialog_no_pl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_no_pl.setContentView(R.layout.dialog_no_playlist);

        //set colors
        dialog_no_pl.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
        dialog_no_pl.findViewById(R.id.ll).setBackgroundColor(shp.getColorMain());
        ((TextView) dialog_no_pl.findViewById(R.id.dg_noPl_title)).setTextColor(shp.getTextColorSub());
        ((TextView) dialog_no_pl.findViewById(R.id.dg_noPl_sub)).setTextColor(shp.getTextColorSub());
        ((TextView) dialog_no_pl.findViewById(R.id.dg_noPl_newPl_tv)).setTextColor(shp.getSongTextColor());
        ((TextView) dialog_no_pl.findViewById(R.id.dg_noPl_impPl_tv)).setTextColor(shp.getSongTextColor());
        UtilityClass.setDialogBorder(dialog_no_pl.getWindow(), c);
        // show() comes after setContentView, so the finds below already reach the inflated views.
        dialog_no_pl.show();
        dialog_no_pl.findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
        dialog_no_pl.findViewById(R.id.linePl).setBackgroundColor(shp.getColorLine());

        LinearLayout newPL_ll = dialog_no_pl.findViewById(R.id.dg_noPl_newPl_ll);
        LinearLayout impPL_ll = dialog_no_pl.findViewById(R.id.dg_noPl_impPl_ll);

        UtilityClass.setDrawableView(newPL_ll, c);
        UtilityClass.setDrawableView(impPL_ll, c);

        newPL_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_no_pl.dismiss();
                showAddPlaylistDialog();
            }
        });

        impPL_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open while the import screen runs.
                Intent intent = new Intent(c, ImportPlaylists.class);
                startActivity(intent);
            }
        });
    }

    private void showAddPlaylistDialog() {
        final Dialog dialog_add = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        dialog_add.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_add.setContentView(R.layout.dialog_create_playlist);

        UtilityClass.setDialogBorder(dialog_add.getWindow(), c);

        //color theme
        final EditText edit = dialog_add.findViewById(R.id.playlist_input);
        edit.setTextColor(shp.getSongTextColor());
        edit.setHintTextColor(Helper.adjustAlpha(shp.getSongTextColor(), 99));
        NinePatchDrawable drawHigh = (NinePatchDrawable) UtilityClass.getDrawable(R.drawable.edit, c);

        int colorB = shp.getSongTextColor();
        float blue = (colorB & 0x000000FF) / 255;
        float green = (colorB & 0x0000FF00) / 255;
        float red = (colorB & 0x00FF0000) / (65535);

        // The 4x5 colour matrix turns every pixel's RGB into the last column's constants and keeps
        // alpha. The edit frame is tinted with one colour but keeps its shape.
        ColorMatrixColorFilter filterHigh = new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0});
        drawHigh.setColorFilter(filterHigh);
        dialog_add.findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
        UtilityClass.setBackGround(edit, drawHigh);
        ((TextView) dialog_add.findViewById(R.id.dialog_create_playlist_title)).setTextColor(shp.getSongTextColor());
        dialog_add.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

        dialog_add.show();

        Button button = dialog_add.findViewById(R.id.create_pl_done);
        button.setWidth(h.getDialogWidth());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText edit = dialog_add.findViewById(R.id.playlist_input);
                String name = edit.getText().toString();
                // On an empty name or a name already in use, the dialog stays open so the text can
                // be corrected.
                if (name.length() == 0) {
                    h.ToastMaster(getString(R.string.enter_something));
                } else {
                    db = DBHelper.getInstance(c);
                    if (db.isPlaylistNameUsed(name)) {
                        h.ToastMaster(getString(R.string.pl_name_already_used));
                    } else {
                        if (dialog_add.isShowing()) {
                            dialog_add.dismiss();
                        }
                        db = DBHelper.getInstance(c);
                        // The playlist row is created before the song picker opens. The picker's
                        // result comes back as request code 0, and a LIST extra there makes the
                        // new playlist active.
                        db.addPlaylist(name);
                        Intent intent = new Intent(c, AddSongsToPlaylist.class);
                        intent.putExtra("NEW", true);
                        intent.putExtra("NAME", name);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        UtilityClass.setButtonColor(button, c);
    }

    /**
     * All three buttons are cleared first, so at most one shows as checked. 0 = radTit, 1 =
     * radArt, 2 = radDat. Any other value leaves all unchecked.
     */
    private void setRadSortChecked(int by) {
        setRadioButton(radTit, false);
        setRadioButton(radArt, false);
        setRadioButton(radDat, false);
        switch (by) {
            case 0:
                setRadioButton(radTit, true);
                break;
            case 1:
                setRadioButton(radArt, true);
                break;
            case 2:
                setRadioButton(radDat, true);
                break;
        }
    }

    private RadioButton radTit, radArt, radDat;

    private void setRadioButton(RadioButton rb, boolean checked) {
        int colorB = shp.getSongTextColor();
        float blue = (colorB & 0x000000FF) / 255;
        float green = (colorB & 0x0000FF00) / 255;
        float red = (colorB & 0x00FF0000) / (256 * 256);
        // The same constant-colour matrix is used here. The radio icon takes a single colour from
        // the song text colour and keeps its alpha.
        ColorMatrixColorFilter filterRange = new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0});
        // Fresh drawables are fetched on every call. The filter is set on these new instances and
        // the other radio buttons' icons are not touched.
        Drawable drawableOff = UtilityClass.getDrawable(R.drawable.radio_off, c);
        Drawable drawableON = UtilityClass.getDrawable(R.drawable.radio_on, c);
        drawableOff.setColorFilter(filterRange);
        drawableON.setColorFilter(filterRange);

        if (checked) {
            rb.setButtonDrawable(drawableON);
        } else {
            rb.setButtonDrawable(drawableOff);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A HOME extra wins over every request and result code. Nothing else in this method runs
        // for it, not even a cancelled result.
        if (intent != null && intent.hasExtra("HOME")) {
            menuClickedHome();
            return;
        }
        // Each source setter clears the other sources and resets favorite stars to -1, so only one
        // filter is active at a time. Only the LIST branch calls onPost. Codes 4, 6, 8 and 9 only
        // store the choice. Unknown codes are ignored.
        switch (requestCode) {
            case 0:
            case 1:
            case 3:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        if (intent.hasExtra("LIST")) {
                            String list = intent.getStringExtra("LIST");
                            shp.setPlaylist(list);
                            shp.setArtist(null);
                            shp.setAlbum(null);
                            shp.setFolder(null);
                            shp.setFavoriteStars(-1);
                            onPost();
                        }
                        // This runs after any LIST extra has been applied, so one result can
                        // switch the playlist and then open the create dialog.
                        if (intent.hasExtra("NEW_PL") && requestCode == 3) {
                            showAddPlaylistDialog();
                        }
                    }
                }
                break;
            // This case does not check resultCode or a null intent. The list refresh, the button
            // refresh and the REFRESH broadcast always run.
            case 2:
                if (intent != null && intent.hasExtra("EXCL")) {
                    // The re-sort only happens when no playlist, album or query preference narrows
                    // the list. Otherwise the current list order stays.
                    if (intent.getStringExtra("EXCL").equals("yes")
                            && shp.getPlaylist() == null
                            && shp.getAlbum() == null
                            && shp.getQueryPref() == null) { //only if we are not in another custom playlist
                        ActiveSongList.sortActive(shp.getSortBy());
                    }
                }
                refreshSongList();
                refreshButtons();
                getApplicationContext().sendBroadcast(new Intent("REFRESH"));
                break;
            case 4:
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.hasExtra("ALBUM")) {
                        String album = intent.getStringExtra("ALBUM");
                        shp.setAlbum(album);
                        shp.setPlaylist(null);
                        shp.setArtist(null);
                        shp.setFolder(null);
                        shp.setFavoriteStars(-1);
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.hasExtra("ARTIST")) {
                        String artist = intent.getStringExtra("ARTIST");
                        shp.setArtist(artist);
                        shp.setPlaylist(null);
                        shp.setAlbum(null);
                        shp.setFolder(null);
                        shp.setFavoriteStars(-1);
                    } else if (intent.hasExtra("ARTIST_ALBUM01")) {    //an artist together with one album
                        String artist = intent.getStringExtra("ARTIST_ALBUM01");
                        // If ARTIST_ALBUM02 is missing, getStringExtra returns null, so only the
                        // artist filter stays set.
                        String album = intent.getStringExtra("ARTIST_ALBUM02");
                        shp.setArtist(artist);
                        shp.setAlbum(album);
                        shp.setPlaylist(null);
                        shp.setFolder(null);
                        shp.setFavoriteStars(-1);
                    }
                }
                break;
            case 8:
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.hasExtra("FOLDER")) {
                        String folder = intent.getStringExtra("FOLDER");
                        shp.setFolder(folder);
                        shp.setArtist(null);
                        shp.setAlbum(null);
                        shp.setPlaylist(null);
                        shp.setFavoriteStars(-1);
                    }
                }
                break;
            case 9:
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.hasExtra("ARTIST")) {
                        String artist = intent.getStringExtra("ARTIST");
                        // A result without ALBUM stores a null album, which leaves only the artist
                        // filter.
                        String album = intent.getStringExtra("ALBUM");

                        shp.setArtist(artist);
                        shp.setAlbum(album);
                        shp.setPlaylist(null);
                        shp.setFolder(null);
                        shp.setFavoriteStars(-1);
                    }
                }
                break;
        }
    }

    /**
     * The query is stored before searching. On an empty result it is reset to null/0 and the
     * active song list is left as it was.
     */
    private void search(String query, int subId) {
        setSearchQuery(query, subId);
        List<Item> list = ActiveSongList.searchSong(query, subId);

        if (list.size() == 0) {
            h.ToastMaster(getString(R.string.nothing_found));
            setSearchQuery(null, 0);
            return;
        }

        // The header names the playlist first, then the album, and otherwise the query itself.
        if (shp.getPlaylist() != null) {
            setHeader(false, shp.getPlaylist(), getString(R.string.playlist) + " : " + getString(R.string.searching) + " : " + query);
        } else if (shp.getAlbum() != null) {
            setHeader(false, shp.getAlbum(), getString(R.string.album) + " : " + getString(R.string.searching) + " : " + query);
        } else {
            setHeader(false, query, getString(R.string.searching));
        }

        ActiveSongList.setActiveSongs(list, c);
        setIndexContent();
    }

    /**
     * A click toggles and saves the repeat state. Without a click, the saved state is re-sent to
     * the service and the button image is synced to it.
     */
    private void handleRepeat(boolean clicked) {
        Intent i;
        Button repeat = findViewById(R.id.repeatbutton);
        Button shuffle = findViewById(R.id.shufflebutton);

        if (clicked) {
            if (shp.getRepeat()) {
                i = new Intent("com.selmezo.music.action.REPEAT_OFF");
                shp.saveRepeat(false);
                UtilityClass.setBackGround(repeat, drw_main_re_off);
            } else {
                // Repeat and shuffle are kept exclusive. SHUFFLE_OFF is sent and saved before
                // REPEAT_ON, so the service never sees both switched on.
                if (shp.getShuffle()) { //turn off shuffle if necessary
                    Intent iS = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                    UtilityClass.setBackGround(shuffle, drw_main_sh_off);
                    shp.saveShuffle(false);
                    iS.setClass(c, MusicService.class);
                    startService(iS);
                }
                i = new Intent("com.selmezo.music.action.REPEAT_ON");
                shp.saveRepeat(true);
                UtilityClass.setBackGround(repeat, drw_main_re_on);
            }
        } else {
            if (shp.getRepeat()) {
                i = new Intent("com.selmezo.music.action.REPEAT_ON");
                UtilityClass.setBackGround(repeat, drw_main_re_on);
            } else {
                i = new Intent("com.selmezo.music.action.REPEAT_OFF");
                UtilityClass.setBackGround(repeat, drw_main_re_off);
            }
        }

        i.setClass(c, MusicService.class);
        startService(i);
    }

    /**
     * A click toggles the saved shuffle state and reorders the active list. Without a click, the
     * saved state is only re-sent and the button image synced.
     */
    private void handleShuffle(boolean clicked) {
        Intent i;
        Button shuffle = findViewById(R.id.shufflebutton);
        Button repeat = findViewById(R.id.repeatbutton);

        if (clicked) {
            if (shp.getShuffle()) {
                i = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                shp.saveShuffle(false);
                UtilityClass.setBackGround(shuffle, drw_main_sh_off);
                ActiveSongList.changeShuffle(false, c);
            } else {
                // Repeat and shuffle are kept exclusive. REPEAT_OFF is sent and saved before
                // SHUFFLE_ON, so the service never sees both switched on.
                if (shp.getRepeat()) { //turn off repeat if necessary
                    Intent iS = new Intent("com.selmezo.music.action.REPEAT_OFF");
                    UtilityClass.setBackGround(repeat, drw_main_re_off);
                    shp.saveRepeat(false);
                    iS.setClass(c, MusicService.class);
                    startService(iS);
                }
                i = new Intent("com.selmezo.music.action.SHUFFLE_ON");
                shp.saveShuffle(true);
                UtilityClass.setBackGround(shuffle, drw_main_sh_on);
                ActiveSongList.changeShuffle(true, c);
            }
            // The list views are rebuilt only after a click, because only then does the active
            // list change.
            refreshSongList();
            setIndexContent();
        } else {
            if (shp.getShuffle()) {
                i = new Intent("com.selmezo.music.action.SHUFFLE_ON");
                UtilityClass.setBackGround(shuffle, drw_main_sh_on);
            } else {
                i = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                UtilityClass.setBackGround(shuffle, drw_main_sh_off);
            }
        }

        i.setClass(c, MusicService.class);
        // From Android O on, a service started this way must call startForeground shortly after,
        // or the system stops it. handleRepeat uses plain startService for its intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
    }

    /**
     * This writes "ShuffleOn" straight to the default preferences. apply() saves in the background
     * without blocking.
     */
    private void setShuffle(boolean shuffle) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("ShuffleOn", shuffle);
        editor.apply();
    }
}
