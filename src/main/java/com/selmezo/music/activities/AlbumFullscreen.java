/*
 * Drives a full-screen player screen whose pager pages stand for song positions in
 * ActiveSongList.activeSongs, and turns swipes and button taps into start-service intents for
 * MusicService. Playback state travels back through broadcasts handled by one receiver, which
 * redraws the play, shuffle and repeat buttons, moves the pager, resets the seek bar or closes the
 * screen. INDEX is the shared record of the shown song: swipes, SET_FOCUS broadcasts and the play
 * button all read or write it. onResume registers the receiver, starts a background poller for the
 * seek bar and applies colors from SharedPref; onPause stops and unregisters both.
 */
package com.selmezo.music.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.MusicService;
import com.selmezo.ressourcen.CustomPagerAdapter;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumFullscreen extends Activity {

    /**
     * Pager whose page position is used directly as the song index; onCreate moves it to the saved
     * index before attaching the page listener.
     */
    private ViewPager mViewPager;
    private CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Loaded once in onCreate and tinted in place by the color methods, so a later color filter on
     * one of these objects changes its look wherever it is drawn.
     */
    private Drawable drw_main_play, drw_main_pause, drw_main_fwrd, drw_main_back,
            drw_main_re_on, drw_main_re_off, drw_main_sh_on, drw_main_sh_off;
    /**
     * Settings store read for colors, vibration, shuffle, repeat and the saved song index; shuffle
     * and repeat flags are also written here when toggled.
     */
    private SharedPref shp;
    private ArrayList<Item> mShuffledSongs;
    private Context c;
    /**
     * Kept so setSeekText can reach runOnUiThread from the poller thread.
     */
    private AlbumFullscreen activity;
    private SeekbarUpdateThread seekbarUpdateThread;
    private TextView tv_song, tv_album, tv_songCount, seek_max, seek_min;
    private Button mPlayButton, mSkipButton, mRewindButton, mRepeatButton, mShuffleButton;
    private static MySeekBar seek_bar;
    private ImageView focus_button, volume_button;
    /**
     * Index of the song shown in the pager and text views; onPageSelected compares a new position
     * against it to pick SKIP, PREV or a direct jump.
     */
    private int INDEX;

    /**
     * Looks up the views, loads the button drawables, picks the play button's starting form, and
     * opens the pager on the saved song index before listening for page changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_fullscreen);
        c = this;
        activity = this;
        tv_song = (TextView) findViewById(R.id.song);
        tv_songCount = (TextView) findViewById(R.id.pos);
        tv_album = (TextView) findViewById(R.id.album);
        seek_max = (TextView) findViewById(R.id.seek_max);
        seek_min = (TextView) findViewById(R.id.seek_min);
        volume_button = (ImageView) findViewById(R.id.audio_bottom);
        focus_button = (ImageView) findViewById(R.id.focus_bottom);
        seek_bar = (MySeekBar) findViewById(R.id.seekBar);
        // Registered here once; the listener pauses and resumes the poller around user drags and
        // seeks the player on release.
        seek_bar.setOnSeekBarChangeListener(seekBarChanged);
        shp = new SharedPref(this);

        initMainButtons();

        drw_main_play = UtilityClass.getDrawable(R.drawable.btn_play, c);
        drw_main_pause = UtilityClass.getDrawable(R.drawable.btn_main_pause, c);
        drw_main_fwrd = UtilityClass.getDrawable(R.drawable.btn_main_forw, c);
        drw_main_back = UtilityClass.getDrawable(R.drawable.btn_main_back, c);

        // Each call returns a drawable sharing its resource state, so mutate() gives the on and
        // off copies their own state and lets them carry different color filters.
        drw_main_re_off = UtilityClass.getDrawable(R.drawable.btn_main_repeat, c).mutate();
        drw_main_re_on = UtilityClass.getDrawable(R.drawable.btn_main_repeat, c).mutate();
        drw_main_sh_off = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, c).mutate();
        drw_main_sh_on = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, c).mutate();

        // Wait until the volume button has been inflated
        volume_button = (ImageView) findViewById(R.id.audio_bottom);
        int counter = 0;
        while (volume_button == null) {
            try {
                Thread.sleep(10);
                volume_button = (ImageView) findViewById(R.id.audio_bottom);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (counter == 100) {
                try {
                    throw new Exception("MainActivity - focus button - inflate null !");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            counter++;
        }
        // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel for the music stream without
        // changing the level.
        volume_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
            }
        });

        // The play button starts as playing when MusicService.state is 0, or when
        // getSavedPreferences is not 1 and getClosedCorrect is true; in every other case it starts
        // as paused. The tag names the current state and the background shows the opposite action.
        if (MusicService.state == 0) {
            UtilityClass.setBackGround(mPlayButton, drw_main_pause);
            mPlayButton.setTag("play");
        } else {
            if (shp.getSavedPreferences() != 1 && shp.getClosedCorrect()) {
                UtilityClass.setBackGround(mPlayButton, drw_main_pause);
                mPlayButton.setTag("play");

            } else {
                UtilityClass.setBackGround(mPlayButton, drw_main_play);
                mPlayButton.setTag("pause");
            }
        }

        mCustomPagerAdapter = new CustomPagerAdapter(this);

        // The saved index must lie inside activeSongs, since setSongText reads that position from
        // the list.
        INDEX = shp.getSongIndex();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        mViewPager.setCurrentItem(INDEX);
        setSongText(INDEX);

        // Registered after setCurrentItem(INDEX), so the initial move to the saved page does not
        // send an intent to the service.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A one-page step becomes SKIP or PREV, anything else a direct jump: with INDEX 4,
                // position 5 sends SKIP, 3 sends PREV, and 7 sends ACTION_INDEX carrying 7.
                if (INDEX + 1 == position) {
                    Intent i = new Intent("com.selmezo.music.action.SKIP");
                    i.setClass(c, MusicService.class);
                    startService(i);
                } else if (INDEX - 1 == position) {
                    Intent i = new Intent("com.selmezo.music.action.PREV");
                    i.setClass(c, MusicService.class);
                    startService(i);
                } else {
                    Intent i = new Intent("com.selmezo.music.action.ACTION_INDEX");
                    i.putExtra("INDEX", position);
                    i.setClass(c, MusicService.class);
                    startService(i);
                }
                // INDEX is updated only after the branch above, so the comparison uses the old
                // page and the next swipe compares against this one.
                setSongText(position);
                INDEX = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each resume builds a fresh poller, reapplies colors and registers the receiver again,
     * matching the teardown in onPause.
     */
    @Override
    protected void onResume() {
        // Shuffles a copy, so the order of ActiveSongList.activeSongs itself stays as it is.
        mShuffledSongs = new ArrayList<>(ActiveSongList.activeSongs);
        Collections.shuffle(mShuffledSongs);

        // A Thread can be started only once, so a new instance is created on every resume.
        seekbarUpdateThread = new SeekbarUpdateThread();
        seekbarUpdateThread.start();
        seek_bar.setProgress(0);

        setColors();

        if (shp.getShowVolumeButton()) {
            volume_button.setVisibility(View.VISIBLE);
            setFocusButtonColor();
        } else
            volume_button.setVisibility(View.GONE);

        // The same receiver is registered under twelve single-action filters; HIDE_SLEEP and
        // SET_SLEEP reach the default branch of onReceive and do nothing.
        registerReceiver(onBroadcast, new IntentFilter("BUTTON_PLAY"));
        registerReceiver(onBroadcast, new IntentFilter("BUTTON_PAUSE"));
        registerReceiver(onBroadcast, new IntentFilter("SEEKBAR_START"));
        registerReceiver(onBroadcast, new IntentFilter("HIDE_SLEEP"));
        registerReceiver(onBroadcast, new IntentFilter("FINISH"));
        registerReceiver(onBroadcast, new IntentFilter("SET_FOCUS"));
        registerReceiver(onBroadcast, new IntentFilter("SET_SLEEP"));
        registerReceiver(onBroadcast, new IntentFilter("SHUFFLE"));
        registerReceiver(onBroadcast, new IntentFilter("REPEAT"));
        registerReceiver(onBroadcast, new IntentFilter("SLEEP_ON"));
        registerReceiver(onBroadcast, new IntentFilter("HANDLE_SHUFFLE"));
        registerReceiver(onBroadcast, new IntentFilter("HANDLE_REPEAT"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // onResume starts a new poller and registers the receiver again.
        seekbarUpdateThread.interrupt();
        // One unregister removes the receiver for all twelve filters added in onResume.
        unregisterReceiver(onBroadcast);
        super.onPause();
    }


    /**
     * INDEX is set before the pager moves, so any onPageSelected that setCurrentItem triggers sees
     * position equal to INDEX and takes the direct-jump branch rather than SKIP or PREV.
     */
    public void setIndex(int i) {
        Log.e("FullScreen - setIndex", "" + i);
        INDEX = i;
        setSongText(i);
        mViewPager.setCurrentItem(i);
    }

    /**
     * Binds the five control buttons; each click can vibrate first, then either sends an intent to
     * MusicService or broadcasts a toggle request.
     */
    private void initMainButtons() {
        mPlayButton = (Button) findViewById(R.id.playbutton);
        mSkipButton = (Button) findViewById(R.id.skipbutton);
        mRewindButton = (Button) findViewById(R.id.rewindbutton);
        mShuffleButton = (Button) findViewById(R.id.shufflebutton);
        mRepeatButton = (Button) findViewById(R.id.repeatbutton);

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored strength is passed to Vibrator.vibrate(long), so it acts as the
                // vibration length in milliseconds.
                if (shp.getVibrate()) {
                    Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    myVib.vibrate(shp.getVibStrength());
                }

                // Tag "pause" means playback is stopped: the click sends PLAY with the current
                // INDEX as POS and flips the button to its playing form; otherwise it sends PAUSE
                // and flips back.
                if ((mPlayButton.getTag().toString()).equals("pause")) {
                    UtilityClass.setBackGround(mPlayButton, drw_main_pause);
                    Intent i = new Intent("com.selmezo.music.action.PLAY");
                    i.putExtra("POS", INDEX);
                    i.setClass(c, MusicService.class);
                    startService(i);
                    mPlayButton.setTag("play");
                } else {
                    UtilityClass.setBackGround(mPlayButton, drw_main_play);
                    Intent i = new Intent("com.selmezo.music.action.PAUSE");
                    i.setClass(c, MusicService.class);
                    startService(i);
                    mPlayButton.setTag("pause");
                }

            }
        });

        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    myVib.vibrate(shp.getVibStrength());
                }
                // Only the service is told; the pager and song text move when a SET_FOCUS
                // broadcast arrives with the new index.
                Intent i = new Intent("com.selmezo.music.action.SKIP");
                i.setClass(c, MusicService.class);
                startService(i);
            }
        });

        mRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    myVib.vibrate(shp.getVibStrength());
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
                    Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    myVib.vibrate(shp.getVibStrength());
                }
                if (shp.getShuffle()) {
                }
                // The toggle goes out as a broadcast, and this activity's own receiver handles it
                // by calling handleShuffle(true), so the change happens only while the receiver is
                // registered.
                sendBroadcast(new Intent("HANDLE_SHUFFLE"));
            }
        });

        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    myVib.vibrate(shp.getVibStrength());
                }
                // Handled by this activity's receiver, which calls handleRepeat(true).
                sendBroadcast(new Intent("HANDLE_REPEAT"));
            }
        });
    }

    /**
     * Shows the song at position i in the title, album and counter views; i must be a valid index
     * into activeSongs, or get throws.
     */
    private void setSongText(int i) {
        Item song = ActiveSongList.activeSongs.get(i);
        String artist = song.getArtist();
        String title = song.getTitle();
        // A null artist or one containing "<unknown>" shows only the title; otherwise the text is
        // "artist - title".
        if (artist != null && !artist.contains("<unknown>")) {
            tv_song.setText(artist + " - " + title);
        } else {
            tv_song.setText(title);
        }
        tv_album.setText(song.getAlbum());
        // The counter is one-based, so i 0 with twelve songs reads "1/12".
        tv_songCount.setText((i + 1) + "/" + ActiveSongList.getCount());
    }

    private void setMusicServiceIndex(int index) {
        Intent i = new Intent("com.selmezo.music.action.ACTION_INDEX");
        i.putExtra("INDEX", index);
        i.setClass(this, MusicService.class);
        startService(i);
    }

    /**
     * Remembers the last progress in p so the release handler seeks to where the drag ended.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        int p = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            p = progress;
            // Only user drags rewrite the elapsed-time text here; poller updates set it through
            // setSeekText.
            if (fromUser) {
                try {
                    seek_min.setText(UtilityClass.timeConverter(progress,
                            (int) ActiveSongList.activeSongs.get(INDEX).duration));
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pausing the poller keeps it from resetting the bar to the player's position while
            // the finger is down.
            if (seekbarUpdateThread != null) {
                synchronized (seekbarUpdateThread) {
                    seekbarUpdateThread.pause();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // A null player is ignored, and the bar still shows the dropped position.
                MusicService.mPlayer.seekTo(p);
            } catch (NullPointerException e) {
            }
            seek_bar.setProgress(p);
            if (seekbarUpdateThread != null) {
                // proceed calls notifyAll, which needs the thread's monitor held, hence the
                // synchronized block.
                synchronized (seekbarUpdateThread) {
                    seekbarUpdateThread.proceed();
                }
            }
        }
    };

    /**
     * Called from the poller thread, so the text updates are posted to the UI thread.
     */
    private void setSeekText(final String min, final String max) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seek_max.setText(max);
                seek_min.setText(min);
            }
        });
    }


    /**
     * Single dispatcher for every action registered in onResume; it only redraws, finishes or
     * delegates, and sends intents to the service only through handleShuffle, handleRepeat and
     * setIndex.
     */
    private final BroadcastReceiver onBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent i) {
            switch (i.getAction()) {
                case "BUTTON_PLAY":
                    // Acts only when the button is in its paused form, so a repeated play
                    // broadcast leaves it unchanged.
                    if(mPlayButton.getTag().equals("pause")) {
                        setResourcesPlay();
                        mPlayButton.setTag("play");
                    }
                    break;

                case "BUTTON_PAUSE":
                    setResourcesPause();
                    mPlayButton.setTag("pause");
                    break;

                case "SEEKBAR_START":
                    // A missing DURATION extra gives 0.
                    setSeekToStart(i.getIntExtra("DURATION", 0));
                    break;

                // SLEEP_ON and FINISH both close the screen.
                case "SLEEP_ON":
                    finish();
                    break;

                case "FINISH":
                    finish();
                    break;

                case "SET_FOCUS":
                    // Ignored unless the extra is present, differs from INDEX and lies in range:
                    // with ten songs and INDEX 3, an extra of 7 calls setIndex(7), while 3 or 10
                    // does nothing.
                    if (i.hasExtra("INDEX") && i.getIntExtra("INDEX", 0) != INDEX) {
                        int index = i.getIntExtra("INDEX", 0);
                        Log.e("FullScreen - broadcast", "" + index);
                        if (index >= 0 && index < ActiveSongList.activeSongs.size()) {
                            setIndex(index);
                        }
                    }
                    break;

                case "SHUFFLE":
                    // SHUFFLE and REPEAT only redraw the button from the ON extra; they change
                    // neither the stored flag nor the service.
                    if (i.hasExtra("ON")) {
                        Button b = (Button) findViewById(R.id.shufflebutton);
                        if (i.getBooleanExtra("ON", false))
                            UtilityClass.setBackGround(b, drw_main_sh_on);
                        else
                            UtilityClass.setBackGround(b, drw_main_sh_off);
                    }
                    break;

                case "REPEAT":
                    if (i.hasExtra("ON")) {
                        Button b = (Button) findViewById(R.id.repeatbutton);
                        if (i.getBooleanExtra("ON", false))
                            UtilityClass.setBackGround(b, drw_main_re_on);
                        else
                            UtilityClass.setBackGround(b, drw_main_re_off);
                    }
                    break;

                // Arrives from this activity's own shuffle and repeat button clicks and toggles
                // the stored setting.
                case "HANDLE_SHUFFLE":
                    handleShuffle(true);
                    break;

                case "HANDLE_REPEAT":
                    handleRepeat(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Redraws skip, rewind, shuffle and repeat from the current drawables and stored flags;
     * SharedPref is created again if shp is null.
     */
    private void refreshButtons() {
        UtilityClass.setBackGround(mSkipButton, drw_main_fwrd);
        UtilityClass.setBackGround(mRewindButton, drw_main_back);

        if (shp == null) {
            shp = new SharedPref(c);
        }

        if (shp.getShuffle()) {
            UtilityClass.setBackGround(mShuffleButton, drw_main_sh_on);
        } else {
            UtilityClass.setBackGround(mShuffleButton, drw_main_sh_off);
        }

        if (shp.getRepeat()) {
            UtilityClass.setBackGround(mRepeatButton, drw_main_re_on);
        } else {
            UtilityClass.setBackGround(mRepeatButton, drw_main_re_off);
        }
    }

    /**
     * Resets the bar to zero and shows the full duration as the total and zero as elapsed, both
     * formatted against the same duration.
     */
    private void setSeekToStart(int dur) {
        seek_bar.setProgress(0);
        seek_max.setText(UtilityClass.timeConverter(dur, dur));
        seek_min.setText(UtilityClass.timeConverter(0, dur));
    }

    /**
     * With change true, flips the stored repeat flag and tells the service; with change false,
     * resends the stored state and redraws the button without writing preferences.
     */
    private void handleRepeat(boolean change) {
        Intent i;
        Button b = (Button) findViewById(R.id.repeatbutton);
        Button bs = (Button) findViewById(R.id.shufflebutton);
        if (change) {
            if (shp.getRepeat()) {
                i = new Intent("com.selmezo.music.action.REPEAT_OFF");
                shp.saveRepeat(false);
                UtilityClass.setBackGround(b, drw_main_re_off);
            } else {
                // Repeat and shuffle are kept exclusive: turning repeat on while shuffle is on
                // first sends SHUFFLE_OFF, clears the shuffle flag and dims that button.
                if (shp.getShuffle()) {
                    Intent it = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                    UtilityClass.setBackGround(bs, drw_main_sh_off);
                    shp.saveShuffle(false);
                    it.setClass(c, MusicService.class);
                    startService(it);
                }
                i = new Intent("com.selmezo.music.action.REPEAT_ON");
                shp.saveRepeat(true);
                UtilityClass.setBackGround(b, drw_main_re_on);
            }
        } else {
            if (shp.getRepeat()) {
                i = new Intent("com.selmezo.music.action.REPEAT_ON");
                UtilityClass.setBackGround(b, drw_main_re_on);
            } else {
                i = new Intent("com.selmezo.music.action.REPEAT_OFF");
                UtilityClass.setBackGround(b, drw_main_re_off);
            }
        }
        // Whichever branch ran, the repeat intent is sent after any SHUFFLE_OFF above, so the
        // service gets the two in that order.
        i.setClass(c, MusicService.class);
        startService(i);
    }

    /**
     * Mirror of handleRepeat with the roles swapped: turning shuffle on first sends REPEAT_OFF if
     * repeat is stored as on.
     */
    private void handleShuffle(boolean change) {
        Intent i;
        Button b = (Button) findViewById(R.id.shufflebutton);
        Button br = (Button) findViewById(R.id.repeatbutton);
        if (change) {
            if (shp.getShuffle()) {
                i = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                shp.saveShuffle(false);
                UtilityClass.setBackGround(b, drw_main_sh_off);
            } else {
                if (shp.getRepeat()) {
                    Intent it = new Intent("com.selmezo.music.action.REPEAT_OFF");
                    UtilityClass.setBackGround(br, drw_main_re_off);
                    shp.saveRepeat(false);
                    it.setClass(c, MusicService.class);
                    startService(it);
                }
                i = new Intent("com.selmezo.music.action.SHUFFLE_ON");
                shp.saveShuffle(true);
                UtilityClass.setBackGround(b, drw_main_sh_on);
            }
        } else {
            if (shp.getShuffle()) {
                i = new Intent("com.selmezo.music.action.SHUFFLE_ON");
                UtilityClass.setBackGround(b, drw_main_sh_on);
            } else {
                i = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                UtilityClass.setBackGround(b, drw_main_sh_off);
            }

        }
        i.setClass(c, MusicService.class);
        startService(i);
    }

    /**
     * Redraws the button in its playing form without sending anything to the service; used when a
     * broadcast reports the change.
     */
    private void setResourcesPlay() {
        UtilityClass.setBackGround(mPlayButton, drw_main_pause);
        mPlayButton.setTag("play");
    }

    /**
     * Counterpart of setResourcesPlay for the paused form, guarded against a button that is not
     * bound yet.
     */
    private void setResourcesPause() {
        if (mPlayButton != null) {
            // View.setBackground exists from API 16 (JELLY_BEAN) on; older devices need the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                mPlayButton.setBackgroundDrawable(drw_main_play);
            else
                mPlayButton.setBackground(drw_main_play);
            mPlayButton.setTag("pause");
        }
    }

    /**
     * Applies every stored color on each resume: status bar, active and inactive button tints,
     * backgrounds, then the lines that depend on orientation, and last the seek bar.
     */
    private void setColors() {
        UtilityClass.setStatusBar(c, getWindow());
        setButtonColor();
        setButtonColorInactive();
        setBGColor();
        // Portrait colors line_top, landscape colors navigation_right and line_right; any other
        // orientation value skips both.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            horizontalOnly();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            verticalOnly();
        }
        if (seek_bar == null) {
            seek_bar = (MySeekBar) findViewById(R.id.seekBar);
            seek_bar.setOnSeekBarChangeListener(seekBarChanged);
        }
        // Posted so the seek bar is tinted from the view's message queue after the current pass,
        // not during this call.
        seek_bar.post(new Runnable() {
            @Override
            public void run() {
                setSeekbar();
            }
        });
        // line_right may not exist in the current layout; the null case is caught so the remaining
        // colors are still set.
        try {
            View line_right = (View) findViewById(R.id.line_right);
            line_right.setBackgroundColor(shp.getColorLine());
        } catch (NullPointerException e) {
        }

        Drawable d = UtilityClass.getDrawable(R.drawable.thumb, c);
        int iColor = shp.getColorScrollbar();
        int red = (0xff0000 & iColor) / 65535;
        int green = (0xff00 & iColor) / 255;
        int blue = iColor & 0xff;

        // Matrix that paints every pixel in the given RGB color, keeping alpha
        float m[] = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(m);

        if (d != null) {
            d.setColorFilter(colorFilter);
        }
    }

    /**
     * Tints the thumb with the seek bar color through the color matrix, and tints the progress
     * drawable with the same color using SRC_IN.
     */
    private void setSeekbar() {
        int iColor = shp.getSeekbarColor();
        int red = (0xff0000 & iColor) / 65535;
        int green = (0xff00 & iColor) / 255;
        int blue = iColor & 0xff;

        float m[] = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(m);

        if (seek_bar == null) {
            seek_bar = (MySeekBar) findViewById(R.id.seekBar);
            seek_bar.setOnSeekBarChangeListener(seekBarChanged);
        }
        // The thumb is mutated before tinting so the filter stays on this copy instead of every
        // user of the same drawable state.
        Drawable d = seek_bar.getSeekBarThumb().mutate();
        d.setColorFilter(colorFilter);
        seek_bar.setThumb(d);
        // SRC_IN keeps the drawable's shape and alpha while replacing its color.
        seek_bar.getProgressDrawable().setColorFilter(shp.getSeekbarColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints the play, pause, forward and back drawables with the button color, then retints the
     * volume icon and the shuffle and repeat on drawables before redrawing the buttons from the
     * stored flags.
     */
    private void setButtonColor() {
        int iColor = shp.getButtonColor();
        int red = (0xff0000 & iColor) / 65535;
        int green = (0xff00 & iColor) / 255;
        int blue = iColor & 0xff;

        float m[] = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(m);

        drw_main_play.setColorFilter(colorFilter);
        drw_main_pause.setColorFilter(colorFilter);
        drw_main_fwrd.setColorFilter(colorFilter);
        drw_main_back.setColorFilter(colorFilter);
        setFocusButtonColor();
        setShuffleRepeatOnColorFilter();
        // Runs last so the buttons are redrawn after their drawables have been given the new
        // filters.
        refreshButtons();
    }

    /**
     * Builds the button-color filter and gives a tinted audio drawable to the volume button; it is
     * also called from onResume when the volume button is shown.
     */
    private void setFocusButtonColor() {
        int iColor = shp.getButtonColor();
        int red = (0xff0000 & iColor) / 65535;
        int green = (0xff00 & iColor) / 255;
        int blue = iColor & 0xff;

        float m[] = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(m);
        Drawable d_focus = UtilityClass.getDrawable(R.drawable.button_left, c);
        if (d_focus != null) {
            d_focus.setColorFilter(colorFilter);
        }
        Drawable d_audio = UtilityClass.getDrawable(R.drawable.audio, c);
        if (d_audio != null) {
            d_audio.setColorFilter(colorFilter);
        }
        volume_button.setImageDrawable(d_audio);
    }

    /**
     * The on state of shuffle and repeat gets its own color, separate from the normal button
     * color.
     */
    private void setShuffleRepeatOnColorFilter() {
        int iColor = shp.getShuffleRepeatOn();
        int red = (0xff0000 & iColor) / 65535;
        int green = (0xff00 & iColor) / 255;
        int blue = iColor & 0xff;

        float m[] = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(m);
        drw_main_sh_on.setColorFilter(colorFilter);
        drw_main_re_on.setColorFilter(colorFilter);
    }

    /**
     * Tints the off drawables of shuffle and repeat; it runs after setButtonColor inside
     * setColors.
     */
    private void setButtonColorInactive() {
        int iColor = shp.getButtonColorInactive();
        int red = (0xff0000 & iColor) / 65535;
        int green = (0xff00 & iColor) / 255;
        int blue = iColor & 0xff;

        float m[] = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(m);

        drw_main_sh_off.setColorFilter(colorFilter);
        drw_main_re_off.setColorFilter(colorFilter);
    }

    /**
     * Paints the main layout, header, footer, seek bar area and root view in the main color, uses
     * the sub text color for all labels, and colors the separator lines.
     */
    private void setBGColor() {
        View v = null;
        try {
            v = (View) findViewById(R.id.line_right);
            v.setBackgroundColor(shp.getColorLine());
        } catch (NullPointerException e) {
        }
        RelativeLayout r = (RelativeLayout) findViewById(R.id.main_layout);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
        // These locals look up the same views as the seek_min and seek_max fields by id.
        TextView seek_min = (TextView) findViewById(R.id.seek_min);
        TextView seek_max = (TextView) findViewById(R.id.seek_max);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);

        // The root view is painted as well, so the area around the layout has the main color.
        header.getRootView().setBackgroundColor(shp.getColorMain());
        r.setBackgroundColor(shp.getColorMain());
        header.setBackgroundColor(shp.getColorMain());
        seekBar.setBackgroundColor(shp.getColorMain());
        footer.setBackgroundColor(shp.getColorMain());
        seek_min.setBackgroundColor(shp.getColorMain());
        seek_max.setBackgroundColor(shp.getColorMain());
        seek_min.setTextColor(shp.getTextColorSub());
        seek_max.setTextColor(shp.getTextColorSub());
        tv_songCount.setTextColor(shp.getTextColorSub());
        tv_song.setTextColor(shp.getTextColorSub());
        tv_album.setTextColor(shp.getTextColorSub());

        v = (View) findViewById(R.id.line_bottom);
        v.setBackgroundColor(shp.getColorLine());
    }

    /**
     * Portrait-only part of setColors, for the top line.
     */
    private void horizontalOnly() {
        View line_top = (View) findViewById(R.id.line_top);
        line_top.setBackgroundColor(shp.getColorLine());
    }

    /**
     * Landscape-only part of setColors, for the right-hand panel and its line.
     */
    private void verticalOnly() {
        findViewById(R.id.navigation_right).setBackgroundColor(shp.getColorMain());
        findViewById(R.id.line_right).setBackgroundColor(shp.getColorLine());
    }

    /**
     * Polls the player every 500 ms and pushes position and duration to the seek bar. Each
     * onResume starts a new instance, and onPause interrupts it, which ends it.
     */
    public final class SeekbarUpdateThread extends Thread {

        /**
         * Set by pause and cleared by proceed, which the listener calls while holding this
         * thread's monitor; the loop reads it under the same monitor.
         */
        boolean fPause = false;

        @Override
        public void run() {
            // Each pass sleeps 500 ms, updates the bar if playback is active, then blocks while
            // paused.
            while (true) {
                try {
                    Thread.sleep(500);

                    // Updates only while the service reports prepared and playing. Any exception
                    // but an interrupt is swallowed so the loop keeps running.
                    if (MusicService.prepared && MusicService.isPlaying()) {
                        // The maximum is set before the progress because a progress value above
                        // the old maximum would be clamped.
                        seek_bar.setMax(MusicService.MAX);
                        seek_bar.setProgress(MusicService.mPlayer.getCurrentPosition());
                        setSeekText(
                                UtilityClass.timeConverter(
                                        MusicService.mPlayer.getCurrentPosition(), MusicService.MAX),
                                UtilityClass.timeConverter(MusicService.MAX, MusicService.MAX));
                    }

                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread; this is the path onPause
                    // relies on.
                    return;
                } catch (Exception e) {
                }
                // While paused the thread waits on its own monitor until proceed calls notifyAll;
                // an interrupt there also ends it.
                synchronized (this) {
                    while (fPause) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Only sets the flag; the thread notices it after its current sleep and update and then
         * waits.
         */
        public void pause() {
            fPause = true;
        }

        /**
         * Clears the flag and wakes the waiting loop; notifyAll throws unless the caller holds
         * this thread's monitor, as the seek bar listener does.
         */
        public void proceed() {
            fPause = false;
            notifyAll();
        }
    }

}
