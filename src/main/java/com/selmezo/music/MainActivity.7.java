package com.selmezo.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.FastscrollThemedListView;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.wittex.R;

/**
 * Song list screen with player buttons, highlighting of the playing row and a dialog for editing
 * song tags. INDEX is the list position of the current song, and -1 means no song is highlighted.
 */
public class MainActivity extends BaseActivity {

    private Context c;
    private static FastscrollThemedListView lv;
    private static int currentFocus;
    private boolean setBackgroundColor;
    private LinearLayout songItem;
    private SharedPref shp;
    public static int INDEX;
    private TextView TV_TITLE;
    public Button mPlayButton;
    private Button mSkipButton, mRewindButton;
    private Button mShuffleButton, mRepeatButton;
    private MusicService mServer;
    public static String playTag;
    private Helper h;

    private void showEditTagsDialog(final int pos) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        GradientDrawable d = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, c);
        // A 20 px border drawn in the line colour around the dialog.
        d.setStroke(20, shp.getColorLine());
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.setContentView(R.layout.dialog_edit_metatags);

        final EditText title = (EditText) dialog.findViewById(R.id.dialog_title);
        final EditText artist = (EditText) dialog.findViewById(R.id.dialog_artist);
        final EditText album = (EditText) dialog.findViewById(R.id.dialog_album);

        NinePatchDrawable instance = (NinePatchDrawable) UtilityClass.getDrawable(R.drawable.edit, c);
        int color = shp.getSongTextColor();

        // Integer division turns each masked channel back into 0..255. For 0xFF336699: red =
        // 0x330000 / 0xffff = 51, green = 0x6600 / 0xff = 102, blue = 0x99 = 153.
        float red = ((0xff << 16) & color) / 0xffff;
        float green = ((0xff << 8) & color) / 0xff;
        float blue = 0xff & color;

        // Each colour row has only a constant offset, so every opaque pixel of the drawable
        // becomes the song text colour. The source alpha passes through, so the shape survives as
        // a tinted silhouette.
        float colorMatrix[] = {
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0
        };

        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        instance.setColorFilter(colorFilter);

        UtilityClass.setBackGround(title, instance);
        title.setTextColor(shp.getSongTextColor());
        title.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        UtilityClass.setBackGround(artist, instance);
        artist.setTextColor(shp.getSongTextColor());
        artist.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        UtilityClass.setBackGround(album, instance);
        album.setTextColor(shp.getSongTextColor());
        album.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        title.setWidth(h.getDialogWidth());
        title.setText(ActiveSongList.getSong(pos, c).getTitle());
        artist.setText(ActiveSongList.getSong(pos, c).getArtist());
        album.setText(ActiveSongList.getSong(pos, c).getAlbum());

        dialog.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
        dialog.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

        ((TextView) dialog.findViewById(R.id.tv)).setTextColor(shp.getTextColorSub());

        ((TextView) dialog.findViewById(R.id.tv_title)).setTextColor(shp.getSongTextColor());
        ((TextView) dialog.findViewById(R.id.tv_artist)).setTextColor(shp.getSongTextColor());
        ((TextView) dialog.findViewById(R.id.tv_album)).setTextColor(shp.getSongTextColor());

        UtilityClass.setLineColor(dialog.findViewById(R.id.line0), c);
        UtilityClass.setLineColor(dialog.findViewById(R.id.line1), c);
        UtilityClass.setButtonColor((Button) dialog.findViewById(R.id.dialog_save), c);

        dialog.show();

        final Button save = (Button) dialog.findViewById(R.id.dialog_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isCurrent = false;
                // Checked before the list is refreshed, while pos still refers to the row that was
                // opened for editing.
                if (pos == shp.getSongIndex()) {
                    isCurrent = true;
                }
                // A non-null album means the list is showing one album. Its header and the stored
                // album name follow the edited album tag.
                if (shp.getAlbum() != null) {
                    TV_TITLE.setText(album.getText().toString());
                    shp.setAlbum(album.getText().toString());
                }

                // Taken from the adapter before the refresh, so it is still the row at pos.
                Item i = (Item) lv.getAdapter().getItem(pos);

                // Only the three tags change. Duration, file, ids, track number and hash are
                // carried over from the old item.
                Item i2 = new Item(artist.getText().toString(),
                        title.getText().toString(), album.getText().toString(),
                        i.duration, i.file, i.uri_id, i.track_nr, i.album_id, i.hash
                );

                // write the edited tags, replacing the old item
                h.editTag(i2, i);

                if (isCurrent) {
                    mServer.myNotification(artist.getText().toString(),
                            title.getText().toString());
                }

                // After the refresh the edited song can sit at another position. Its index is
                // looked up again and given to the service before the list is focused on it.
                refreshSongList();
                setIndex(searchSong());
                setMusicServiceIndex(INDEX);
                setFocus(INDEX, false, true);
                dialog.dismiss();
            }
        });
    }

    private void setFocus(int index, boolean onlySmoothScroll,
                          boolean smoothScroll) {
        // A non-smooth request always runs. A smooth one is skipped when the list is already
        // focused on that index.
        if ((smoothScroll && index != currentFocus) || !smoothScroll) {
            new SetFocusAsync(index, onlySmoothScroll).execute(0);
        }
    }

    private void handleSongBackground() {
        // An index of -1 clears the highlight from every visible row.
        if (INDEX == -1) {
            setInactiveColor();
        } else if (INDEX >= lv.getFirstVisiblePosition()
                && INDEX <= lv.getLastVisiblePosition()
                ) {
            setSongBackground();
        } else {
            if (setBackgroundColor) {
                removeSongBackground();
            }
        }
    }

    private void removeSongBackground() {
        if (songItem != null) {
            songItem.setBackgroundColor(shp.getSongColorInactive());
            ((TextView) songItem.findViewById(R.id.listitem_title))
                    .setTextColor(shp.getSongTextColor());
            ((TextView) songItem.findViewById(R.id.artist))
                    .setTextColor(shp.getSongTextColor());
            ((TextView) songItem.findViewById(R.id.album))
                    .setTextColor(shp.getSongTextColor());
        }
    }

    private void setInactiveColor() {
        // getChildAt only holds the visible rows, so indices past them return null and are
        // skipped.
        for (int i = 0; i < lv.getCount(); i++) {
            View view = lv.getChildAt(i);
            if (view != null) {
                LinearLayout li = (LinearLayout) view.findViewById(R.id.ll);
                if (li != null) {
                    if (shp == null) {
                        shp = new SharedPref(c);
                    }

                    li.setBackgroundColor(shp.getSongColorInactive());

                    // songItem is null until a row has been highlighted once. The exception covers
                    // that case.
                    try {
                        ((TextView) songItem.findViewById(R.id.listitem_title))
                                .setTextColor(shp.getSongTextColor());
                        ((TextView) songItem.findViewById(R.id.artist))
                                .setTextColor(shp.getSongTextColor());
                        ((TextView) songItem.findViewById(R.id.album))
                                .setTextColor(shp.getSongTextColor());
                    } catch (NullPointerException e) {

                    }
                }
            }
        }
    }

    private void setSongBackground() {
        // The previously highlighted view may now show another song, so it is reset before a new
        // row is picked.
        removeSongBackground();

        setBackgroundColor = true;
        int firstViewPos = 0;
        try {
            // Child views are indexed from the first visible row. With INDEX 12 and the first
            // visible position 10, child 2 is used.
            firstViewPos = INDEX - lv.getFirstVisiblePosition();
        } catch (NullPointerException e) {
            // not init yet
        }
        View view = lv.getChildAt(firstViewPos);
        // The song row is scrolled out of view, so there is no view to colour.
        if (view == null) return;

        songItem = (LinearLayout) view.findViewById(R.id.ll);
        if (shp == null) {
            shp = new SharedPref(c);
        }
        songItem.setBackgroundColor(shp.getSongColor());
        ((TextView) songItem.findViewById(R.id.listitem_title))
                .setTextColor(shp.getActiveSongColor());
        ((TextView) songItem.findViewById(R.id.artist))
                .setTextColor(shp.getActiveSongColor());
        ((TextView) songItem.findViewById(R.id.album))
                .setTextColor(shp.getActiveSongColor());
    }

    private void initMainButtons() {
        mPlayButton = (Button) findViewById(R.id.playbutton);
        mSkipButton = (Button) findViewById(R.id.skipbutton);
        mRewindButton = (Button) findViewById(R.id.rewindbutton);

        mShuffleButton = (Button) findViewById(R.id.shufflebutton);
        mRepeatButton = (Button) findViewById(R.id.repeatbutton);

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(shp.getVibStrength());
                }

                // The tag "pause" leads to a PLAY action and any other value leads to PAUSE.
                if (playTag.equals("pause")) {

                    Intent launchNewIntent = new Intent("com.selmezo.music.action.PLAY");
                    launchNewIntent.setClass(c, MusicService.class);
                    startService(launchNewIntent);

                } else {
                    Intent launchNewIntent = new Intent("com.selmezo.music.action.PAUSE");
                    launchNewIntent.setClass(c, MusicService.class);
                    startService(launchNewIntent);
                }

            }
        });

        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(shp.getVibStrength());
                }

                // In sequential mode the next index is set here, so the highlight moves right
                // away. In shuffle mode the index is left to the service.
                if (!shp.getShuffle()) {
                    setIndex(INDEX + 1);
                    setFocus(INDEX, false, true);
                }

                Intent launchNewIntent = new Intent("com.selmezo.music.action.SKIP");
                launchNewIntent.setClass(c, MusicService.class);
                startService(launchNewIntent);
            }
        });

        mRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(shp.getVibStrength());
                }

                Intent i = new Intent("com.selmezo.music.action.REWIND");
                i.setClass(c, MusicService.class);
                startService(i);
            }
        });

        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(shp.getVibStrength());
                }

                // Shuffle and repeat go out as broadcasts rather than as service intents.
                Intent intent = new Intent("HANDLE_SHUFFLE");
                sendBroadcast(intent);
            }
        });

        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(shp.getVibStrength());
                }

                Intent intent = new Intent("HANDLE_REPEAT");
                sendBroadcast(intent);
            }
        });

    }

    private void setCheckBox(boolean checked, CheckBox box) {
        Drawable d;
        if (checked) {
            d = UtilityClass.getDrawable(R.drawable.check_on, c);
        } else {
            d = UtilityClass.getDrawable(R.drawable.check_off, c);
        }

        float[] colorMatrix;

        int color = shp.getSongTextColor();

        // Same channel extraction as in the tag dialog, for example 0xFF336699 gives red 51, green
        // 102, blue 153.
        float red = ((0xff << 16) & color) / 0xffff;
        float green = ((0xff << 8) & color) / 0xff;
        float blue = 0xff & color;

        colorMatrix = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0
        };

        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);


        d.setColorFilter(colorFilter);

        box.setButtonDrawable(d);
    }

    private void setSeekbar(MySeekBar s) {
        ColorMatrixColorFilter colorFilter;
        int color = shp.getSongTextColor();

        // Same channel extraction as in the tag dialog, for example 0xFF336699 gives red 51, green
        // 102, blue 153.
        float red = ((0xff << 16) & color) / 0xffff;
        float green = ((0xff << 8) & color) / 0xff;
        float blue = 0xff & color;

        float colorMatrix[] = {
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0
        };

        colorFilter = new ColorMatrixColorFilter(colorMatrix);

        // mutate() gives this seek bar its own drawable state, so the filter does not tint other
        // views built from the same resource.
        Drawable d = s.getSeekBarThumb().mutate();
        d.setColorFilter(colorFilter);
        s.setThumb(d);

        d = s.getProgressDrawable().mutate();
        d.setColorFilter(colorFilter);
        s.setProgressDrawable(d);
    }
}
