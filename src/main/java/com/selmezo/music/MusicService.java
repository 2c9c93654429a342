/*
 * Runs music playback as a bound and started media browser service. Intent actions in
 * onStartCommand, media-button events from the session callback, and MediaPlayer callbacks all
 * drive one shared static MediaPlayer through the play, pause and stop values of the static state
 * field. The song index, shuffle and repeat modes, play/pause flag and resume position live in the
 * default SharedPreferences, not in fields, so each step reads them back through the getters.
 * Starting a song runs playNextSong, then initMediaPlayer, setDataSource and prepare, and
 * onPrepared hands over to configAndStartMediaPlayer, which plays only while audio focus allows.
 * Each change of song or mode is pushed to the notification, the session metadata and state, and
 * the widgets, and also to the UI as broadcasts while VISIBLE is true.
 */
package com.selmezo.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.Helper;
import com.selmezo.helper.HelperNotification;
import com.selmezo.helper.ImageLoaderHelper;
import com.selmezo.helper.Item;
import com.selmezo.helper.MyObserver;
import com.selmezo.music.audiofocus.AudioFocusHelper;
import com.selmezo.music.audiofocus.MusicFocusable;
import com.selmezo.music.headset.MediaButtonIntentReceiver;
import com.selmezo.settings.main.EqualizerMain;
import com.selmezo.widget.WidgetProviderMain;
import com.selmezo.wittex.R;

import java.io.IOException;
import java.util.List;

public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MusicFocusable {

    /**
     * Action strings matched in onStartCommand; the other actions there are matched by literal
     * strings under the same prefix, and INTENT_SKIP equals the literal handled by the SKIP case.
     */
    public static final String INTENT_SKIP = "com.selmezo.music.action.SKIP";
    public static final String INTENT_TOGGLE = "com.selmezo.music.action.TOGGLE_PLAYBACK";
    public static final String INTENT_REFRESH_NOTIFICATION = "com.selmezo.music.action.REFRESH_NOTIFICATION";
    public static final String INTENT_REFRESH_REMOTE_CONTROL = "com.selmezo.music.action.REFRESH_REMOTECONTROL";
    public static final String INTENT_INDEX = "com.selmezo.music.action.ACTION_INDEX";

    /**
     * Runtime copies of the ShuffleOn and RepeatOn preferences; the toggle actions read the
     * preferences, not these fields, then store the result in both places.
     */
    public static boolean shuffleOn, repeatOn;
    /**
     * Gates every broadcast to the UI; when false, changes reach only the notification, the
     * session and the widgets.
     */
    public static boolean VISIBLE = true;

    /**
     * True once a notification has been posted through startForeground; cleared whenever the
     * service leaves the foreground, and the shuffle and repeat toggles refresh the notification
     * only while it is true.
     */
    private static boolean notification_active;
    private static RemoteViews contentView;

    private MediaSessionCompat mSession;
    public static MediaSessionCompat mMediaSessionCompat;

    /**
     * Shared by the static helpers below and by every playback path; relaxResources sets mPlayer
     * to null and the next initMediaPlayer builds a new one. mPlayer2 is read only by isPlaying.
     */
    public static MediaPlayer mPlayer, mPlayer2;
    public static BassBoost bb;

    private ComponentName mMediaButtonReceiverComponent;
    /**
     * Audio focus level: 0 when focus is lost, 1 when it may be shared at lower volume, 2 when
     * fully held; configAndStartMediaPlayer maps these to pause, volume 0.05 and full volume.
     */
    private static int focus; //Focus abonieren
    private NotificationManager mNotificationManager; //For Notifications
    private CountDownTimer sleepTimer;
    /**
     * Set true only when configAndStartMediaPlayer starts the player; a reset, pause, skip or new
     * song clears it.
     */
    public static boolean prepared = false;
    /**
     * Set by the sleep timer when the current song should finish first; onCompletion then stops
     * the service instead of advancing.
     */
    private boolean stopOnSongFinished;
    private Intent mIntent;
    private MyObserver observer;

    private Bitmap albumArt;
    private AudioManager mAudioManager;
    private AudioFocusHelper mAudioFocusHelper = null;


    /**
     * The song last loaded or shown; setRemoteControl builds the session metadata from it.
     */
    public static Item playingItem;

    /**
     * Both start empty, so myNotification posts nothing until a song has been loaded or shown.
     */
    private String mSongTitle = "", mSongArtist = "";

    /**
     * Duration in milliseconds of the playing song, refreshed only while VISIBLE is true.
     */
    public static int MAX;

    /**
     * False only after a PLAY request with an explicit position, so that request plays the list
     * entry itself rather than its shuffled counterpart; skip, previous, rewind and completion set
     * it back to true.
     */
    private boolean allowShuffle = true;
    private IntentFilter intentFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final MediaButtonIntentReceiver noisyReceiver = new MediaButtonIntentReceiver();

    /**
     * Time of the last rewind press, which rewindReq uses to detect a quick second press.
     */
    private long lastClickTime = 0;

    public static int state = 2; //0=play, 1=pause, 2=stop

    public static boolean isPlaying() {
        if (mPlayer != null && mPlayer.isPlaying())
            return true;
        if (mPlayer2 != null && mPlayer2.isPlaying())
            return true;
        return false;
    }

    /**
     * Both statics act on mPlayer directly, so they need a player to exist; it is null between a
     * stop or error and the next song.
     */
    public static int getCurrentPos() {
        return mPlayer.getCurrentPosition();
    }

    public static void seekTo(int pos) {
        mPlayer.seekTo(pos);
    }

    /**
     * May return null after a stop or an error.
     */
    public static MediaPlayer getCurrentMediaPlayer() {
        return mPlayer;
    }

    /**
     * The offered actions depend on the state: playing offers pause, any other state offers play,
     * and both offer play/pause. The position is reported as unknown with speed 0, so controllers
     * get no progress from the session.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        if( state == PlaybackStateCompat.STATE_PLAYING ) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
        }
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Readies mPlayer for a new data source and clears prepared. The first call, or the first
     * after relaxResources, builds a player with this service as its prepared, completion and
     * error listener and attaches the equalizer and bass boost to its audio session; later calls
     * only reset the existing player and keep those effects.
     */
    private void initMediaPlayer() {
        prepared = false;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            // The session ID is stored each time a new player is built, since each new player has
            // its own audio session.
            DBHelper.getInstance(getApplicationContext()).setSessionId(mPlayer.getAudioSessionId());
            // Effects are skipped when the equalizerDisabled preference is true; any failure while
            // attaching them is logged and playback goes on without them.
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("equalizerDisabled", false)) //Equalizer is not disabled
                try {
                    EqualizerMain.applyCurrent(this, mPlayer.getAudioSessionId()); //Equalizer
                    // Bass boost with priority 1 on the same session, at the strength saved in
                    // DBHelper.
                    bb = new BassBoost(1, mPlayer.getAudioSessionId());
                    bb.setEnabled(true);
                    bb.setStrength(DBHelper.getInstance(this).getBassBoost());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else {
            // reset returns the player to the idle state, the only state from which setDataSource
            // may be called again.
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Creates the session that receives media buttons and transport controls. Button presses reach
     * MediaButtonIntentReceiver both as a PendingIntent broadcast and through onMediaButtonEvent,
     * whose handleIntent result tells the session whether the event was consumed.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(
                getApplicationContext(), MediaButtonIntentReceiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiver);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, mediaButtonIntent, 0);

        // create new MediaSession
        mMediaSessionCompat = new MediaSessionCompat(this, "Wittex Music Player",
                mediaButtonReceiver, null);

        // Only media-button events get their own handling; play-from-ID requests fall through to
        // the base behaviour.
        mMediaSessionCompat.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                return MediaButtonIntentReceiver.handleIntent(MusicService.this, mediaButtonIntent);
            }
        });

        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSessionCompat.setMediaButtonReceiver(mediaPendingIntent);

        // Exposes the session to media browser clients; a failure here is swallowed so onCreate
        // still completes.
        try {
            setSessionToken(mMediaSessionCompat.getSessionToken());
        } catch (NullPointerException | IllegalStateException ignored) {
        }
    }

    @Override
    public void onCreate() {
        // The base class sets up its implementation here, which setSessionToken below needs.
        super.onCreate();

        // Watches the external audio store through MyObserver for the life of the service;
        // onDestroy unregisters it.
        observer = new MyObserver(new Handler(), this);
        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, observer);

        stopOnSongFinished = false;
        prepared = false;

        // Restores the active song list from the database only when none is loaded yet, so a list
        // already set up is kept.
        if (ActiveSongList.activeSongs == null) {
            DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());

            if (dbHelper.getActiveList() != null)
                ActiveSongList.setActiveSongs(dbHelper.getActiveList(), getApplicationContext());
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and this one must exist before a notification
        // naming CHANNEL_ID is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = getString(R.string.app_title);
            // Create the channel object with the notification importance specified
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            // Vibration is enabled with a pattern holding only a zero delay.
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.enableVibration(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Receives ACTION_AUDIO_BECOMING_NOISY, such as headphones being unplugged; onDestroy
        // unregisters it.
        registerReceiver(noisyReceiver, intentFilter);
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);

        // Loads the song at the saved index so playingItem is set before any request arrives.
        playingItem = ActiveSongList.getSong(getSongIndex(), getApplicationContext());

        // Both must be ready before onStartCommand runs, since its actions use mPlayer and
        // mMediaSessionCompat.
        initMediaPlayer();
        initMediaSession();
    }

    /**
     * Dispatches each action to its handler. START_STICKY lets the system recreate the service
     * after killing it, and such a restart delivers a null intent, which the first check covers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null && intent.getAction()!=null)
            switch (intent.getAction()) {
                case INTENT_REFRESH_REMOTE_CONTROL:
                    updateSongToDisplay(false);
                    break;
                case INTENT_REFRESH_NOTIFICATION:
                    updateSongToDisplay(true);
                    break;
                case INTENT_INDEX:
                    // Moves the saved index without starting playback.
                    if (intent.hasExtra("INDEX"))
                        setSongIndex(intent.getIntExtra("INDEX", 0));
                    break;
                case INTENT_TOGGLE:
                    processTogglePlaybackRequest();
                    if (intent.hasExtra("force"))
                        updateSongToDisplay(true);
                    else updateSongToDisplay(true);
                    break;
                case "com.selmezo.music.action.PLAY":
                    // An explicit position forces state 2 so processPlayRequest loads that song
                    // anew instead of resuming the paused one, and allowShuffle false plays the
                    // list entry at that position.
                    if (intent.hasExtra("POS")) {
                        state = 2;
                        setSongIndex(intent.getIntExtra("POS", 0));
                        allowShuffle = false;
                    } else allowShuffle = true;

                    // The UI is told before the request runs, so its button shows play even if the
                    // song then fails to open.
                    if (VISIBLE)getApplicationContext().sendBroadcast(new Intent("BUTTON_PLAY"));

                    // A headset play reloads shuffle and repeat from the preferences before
                    // playing.
                    if (intent.hasExtra("Headset") && intent.getExtras().getBoolean("Headset")) { //Headset
                        repeatOn = getRepeat();
                        shuffleOn = getShuffle();
                    }

                    processPlayRequest();
                    break;
                case "com.selmezo.music.action.PAUSE":
                    // With a position, the index is saved and the player paused here directly;
                    // processPauseRequest below then finds state 1 and only stores the flag and
                    // the session state.
                    if (intent.hasExtra("POS")) { //Headset
                        setSongIndex(intent.getIntExtra("POS", 0));

                        if (mPlayer != null) {
                            state = 1;
                            mPlayer.pause();
                        }
                        prepared=false;
                        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    }
                    if (VISIBLE) getApplicationContext().sendBroadcast(new Intent("BUTTON_PAUSE"));

                    // Play preference 1 records paused; processPlayRequest stores 0.
                    savePreferences(1);

                    processPauseRequest();
                    updateSongToDisplay(false);
                    break;
                case "com.selmezo.music.action.SKIP":
                    actionSkip();
                    break;
                case "com.selmezo.music.action.STOP":
                    // ClosedCorrect is written before stopReq shuts the service down.
                    setClosedCorrect();
                    stopReq();
                    break;
                // When not playing, rewind acts as previous; while playing, rewindReq restarts the
                // song or, on a quick second press, goes back.
                case "com.selmezo.music.action.REWIND":
                    allowShuffle = true;
                    if (state != 0)
                        prevReq();
                    else rewindReq();
                    break;
                case "com.selmezo.music.action.PREV":
                    allowShuffle = true;
                    prevReq();
                    break;
                // Shuffle and repeat exclude each other: turning shuffle on turns repeat off in
                // the preference, the field and the UI. The current mode is read from the
                // preference, not from shuffleOn.
                case "com.selmezo.music.action.SHUFFLE_TOGGLE":
                    if (getShuffle()) {
                        shuffleOn = false;
                    } else {
                        if (getRepeat()) {
                            repeatOn = false;
                            setRepeat(false);
                            if (VISIBLE) {
                                mIntent = new Intent("REPEAT");
                                mIntent.putExtra("ON", false);
                                getApplicationContext().sendBroadcast(mIntent);
                            }
                        }
                        shuffleOn = true;
                    }

                    setShuffle(shuffleOn);

                    if (VISIBLE) {
                        mIntent = new Intent("SHUFFLE");
                        mIntent.putExtra("ON", shuffleOn);
                        getApplicationContext().sendBroadcast(mIntent);
                    }
                    if (notification_active) {
                        updateSongToDisplay(false);
                    }
                    break;
                // Mirror of the shuffle toggle: turning repeat on turns shuffle off.
                case "com.selmezo.music.action.REPEAT_TOGGLE":
                    if (getRepeat()) {
                        repeatOn = false;
                    } else {
                        if (getShuffle()) {
                            shuffleOn = false;
                            setShuffle(false);
                            if (VISIBLE) {
                                mIntent = new Intent("SHUFFLE");
                                mIntent.putExtra("ON", false);
                                getApplicationContext().sendBroadcast(mIntent);
                            }
                        }
                        repeatOn = true;
                    }

                    setRepeat(repeatOn);

                    if (VISIBLE) {
                        mIntent = new Intent("REPEAT");
                        mIntent.putExtra("ON", repeatOn);
                        getApplicationContext().sendBroadcast(mIntent);
                    }
                    if (notification_active) {
                        updateSongToDisplay(false);
                    }
                    break;
                // These set actions change one mode only and leave the other as it is.
                case "com.selmezo.music.action.SHUFFLE_ON":
                    shuffleOn = true;
                    setShuffle(true);
                    updateSongToDisplay(false);
                    break;
                case "com.selmezo.music.action.SHUFFLE_OFF":
                    shuffleOn = false;
                    setShuffle(false);
                    updateSongToDisplay(false);
                    break;
                case "com.selmezo.music.action.REPEAT_ON":
                    repeatOn = true;
                    setRepeat(true);
                    updateSongToDisplay(false);
                    break;
                case "com.selmezo.music.action.REPEAT_OFF":
                    repeatOn = false;
                    setRepeat(false);
                    updateSongToDisplay(false);
                    break;
                // Leaves the foreground without stopping the service; see stopForeg.
                case "com.selmezo.music.action.STOPFORG":
                    stopForeg();
                    break;
                // The time extra is in minutes; 0 cancels any running timer and hides the UI
                // countdown. An earlier timer is cancelled first, so only one runs at a time.
                case "com.selmezo.music.action.SLEEP":
                    if (intent.hasExtra("time")) {
                        if (sleepTimer != null)
                            sleepTimer.cancel();

                        if (intent.getIntExtra("time", 0) == 0) {
                            if (VISIBLE)
                                getApplicationContext().sendBroadcast(new Intent("HIDE_SLEEP"));
                        } else
                            sleepTimer = new CountDownTimer(intent.getIntExtra("time", 0) * 60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (VISIBLE) {
                                        mIntent = new Intent("SET_SLEEP");
                                        // Remaining time in whole seconds: 1,234,567 ms left gives
                                        // 1234.
                                        mIntent.putExtra("REMAINING", (int) millisUntilFinished / 1000);
                                        getApplicationContext().sendBroadcast(mIntent);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (VISIBLE) {
                                        mIntent = new Intent("SET_SLEEP");
                                        mIntent.putExtra("REMAINING", 0);
                                        getApplicationContext().sendBroadcast(mIntent);
                                    }
                                    // With SleeptimerFinishSong off, playback stops now; with it
                                    // on, onCompletion stops at the end of the current song.
                                    if (!getSleeptimerFinishSong()) {
                                        if (VISIBLE)
                                            getApplicationContext().sendBroadcast(new Intent("SLEEP_ON"));
                                        setClosedCorrect();
                                        stopReq();
                                    } else stopOnSongFinished = true;
                                }

                            }.start();
                    }
                    break;
            }

        return START_STICKY;
    }

    /**
     * Moves the saved index one forward, wrapping to 0 after the last song or from -1: with 5
     * songs, index 4 goes to 0 and index 2 to 3. While playing, the new song is loaded and
     * started; otherwise only its details are shown and state becomes stop, so the next play
     * request loads it from the start.
     */
    private void actionSkip() {
        allowShuffle = true;
        prepared = false;
        if (getSongIndex() != ActiveSongList.getCount() - 1 && getSongIndex() != -1) //The End
            setSongIndex(getSongIndex() + 1);
        else setSongIndex(0);

        if (state == 0) {
            tryToGetAudioFocus();
            playNextSong(getSongIndex());
        } else {
            // In shuffle mode the item comes from the shuffle order at this index.
            if (shuffleOn) {
                playingItem = getShuffleSong(getSongIndex());
            } else
                playingItem = ActiveSongList.getSong(getSongIndex(), getApplicationContext());

            if (playingItem != null) {
                mSongArtist = playingItem.getArtist();
                mSongTitle = playingItem.getTitle();
                // Stores the song's hash as SongId, so the shown song is remembered.
                setSongId(playingItem.hash);
                updateSongToDisplay(false);
                if (VISIBLE) {
                    mIntent = new Intent("SEEKBAR_START");
                    mIntent.putExtra("DURATION", (int) playingItem.duration);
                    getApplicationContext().sendBroadcast(mIntent);
                    mIntent = new Intent("SET_FOCUS");
                    mIntent.putExtra("INDEX", getSongIndex());
                    getApplicationContext().sendBroadcast(mIntent);
                }
            }
            state = 2; //Stop
        }
    }

    /**
     * Toggles on the state field, not on the player: state 0 pauses, any other state plays. The
     * notification toggle image is swapped before the request.
     */
    private void processTogglePlaybackRequest() {
        Log.e("processTogglePlaybackRe", isPlaying() + "");
        if (state == 0) {
            if (contentView != null)
                contentView.setImageViewResource(R.id.notification_toggle, R.drawable.notif_play);
            processPauseRequest();
            if (VISIBLE)
                getApplicationContext().sendBroadcast(new Intent("BUTTON_PAUSE"));
            state = 1;
            savePreferences(1);
        } else {
            if (contentView != null)
                contentView.setImageViewResource(R.id.notification_toggle, R.drawable.notif_pause);
            processPlayRequest();
            // If the song could not be opened, the player is null and the UI broadcast and state
            // update below are skipped.
            if (mPlayer == null) return; // nothing plays
            // MainActivity.playTag may be null; the NullPointerException is ignored so the state
            // is still set to playing.
            try {
                if (VISIBLE)
                    if (MainActivity.playTag.equals("pause")) {
                        getApplicationContext().sendBroadcast(new Intent("BUTTON_PLAY"));
                    }
            } catch (NullPointerException ignored) {
            }
            state = 0;
            savePreferences(0);
        }
    }

    /**
     * From stop (state 2) this loads and prepares the saved index and resumes at a saved position
     * when one matches; from play or pause it only restarts the existing player through
     * configAndStartMediaPlayer. Focus is requested first, since configAndStartMediaPlayer pauses
     * instead of playing while focus is 0.
     */
    private void processPlayRequest() {
        savePreferences(0);

        tryToGetAudioFocus();

        if (state == 2) {

            playNextSong(getSongIndex());

            // A saved position is used only if its song hash matches the song at the current
            // index; the saved pair is cleared to 0 and -1 in every case, so it applies at most
            // once. Example: a matching hash with progress 42000 seeks to 42 seconds.
            if (getProgressId() != -1) {
                try {
                    if (ActiveSongList.activeSongs != null && ActiveSongList.activeSongs.size() - 1 >= getSongIndex() && ActiveSongList.activeSongs.get(getSongIndex()) != null) {
                        if (ActiveSongList.activeSongs.get(getSongIndex()).hash == getProgressId()) {
                            mPlayer.seekTo(getProgress());
                            saveProgress(0, -1);
                        } else saveProgress(0, -1);
                    } else saveProgress(0, -1);
                } catch (IndexOutOfBoundsException | NullPointerException ignored) {
                    // An index past the list or a released player also clears the saved position.
                    saveProgress(0, -1);
                }
            }
        } else configAndStartMediaPlayer();

        if (mPlayer == null) return; // the song could not be opened and the player was released

        // The session becomes active and reports playing only once a player exists.
        mMediaSessionCompat.setActive(true);
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        state = 0;
    }

    /**
     * Pauses only when playing; from pause or stop it still stores the paused flag and reports
     * paused to the session.
     */
    private void processPauseRequest() {
        savePreferences(1);

        if (state == 0) {
            state = 1;
            mPlayer.pause();
            prepared = false;
        }

        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Acts only while a song is loaded (play or pause). With BackOnRewind on, its default, a press
     * more than 1500 ms after the last one restarts the song and a quicker one goes to the
     * previous song; with it off, every press goes back.
     */
    private void rewindReq() {
        if (state == 0 || state == 1) {
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("BackOnRewind", true)) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime < 1500) {
                    prevReq();
                    // Storing 10,000,000 instead of the press time makes the next press count as
                    // slow, since currentTimeMillis is far larger: a press at t seeks to 0, one at
                    // t+800 goes back, and one at t+1200 seeks to 0 again instead of going back
                    // twice.
                    clickTime = 10_000_000;
                } else {
                    mPlayer.seekTo(0);
                    if (VISIBLE) {
                        try {
                            // The seek bar may not exist; its NullPointerException is ignored.
                            MainActivity.seek_bar.setProgress(0);
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
                lastClickTime = clickTime;
            } else prevReq();

        }
    }

    /**
     * Moves the saved index one back: -1 goes to 0, 0 wraps to the last song (index 4 with 5
     * songs), and any other index decrements. An empty list at index 0 only pauses. As in
     * actionSkip, a playing service starts the song, while a paused or stopped one only shows it.
     */
    private void prevReq() {
        if (getSongIndex() == -1) { //If no song is or was active
            setSongIndex(0);
        } else if (getSongIndex() == 0) { //If is first shows the last
            if (ActiveSongList.getCount() == 0) { //No Songs
                processPauseRequest();
                return;
            }
            setSongIndex(ActiveSongList.getCount() - 1);
        } else {
            setSongIndex(getSongIndex() - 1);
        }

        if (state == 0) {
            tryToGetAudioFocus();
            playNextSong(getSongIndex());
        } else {
            if (shuffleOn)
                playingItem = getShuffleSong(getSongIndex());
            else playingItem = ActiveSongList.getSong(getSongIndex(), getApplicationContext());

            if (playingItem != null) {
                if (VISIBLE) {
                    mIntent = new Intent("SEEKBAR_START");
                    mIntent.putExtra("DURATION", (int) playingItem.duration);
                    getApplicationContext().sendBroadcast(mIntent);
                }

                mSongArtist = playingItem.getArtist();
                mSongTitle = playingItem.getTitle();
                setSongId(playingItem.hash);
                updateSongToDisplay(false);
                if (VISIBLE) {
                    mIntent = new Intent("SET_FOCUS");
                    mIntent.putExtra("INDEX", getSongIndex());
                    getApplicationContext().sendBroadcast(mIntent);
                }
            }
        }

        // The UI gets the new index here after either branch.
        if (VISIBLE) {
            mIntent = new Intent("SET_FOCUS");
            mIntent.putExtra("INDEX", getSongIndex());
            getApplicationContext().sendBroadcast(mIntent);
        }
    }

    /**
     * Leaves the foreground and removes the notification but keeps the service and the paused
     * player, so a later play can resume.
     */
    private void stopForeg() {
        notification_active = false;

        processPauseRequest();

        stopForeground(true);

        WidgetProviderMain.refreshWidgets(getApplicationContext());
    }

    /**
     * Full shutdown. The position and hash of the current song are saved first, while the player
     * still exists, so processPlayRequest can resume there; a null player, a missing list or a bad
     * index skips the save.
     */
    private void stopReq() {
        state = 2; //Stop
        try {
            saveProgress(mPlayer.getCurrentPosition(), ActiveSongList.activeSongs.get(getSongIndex()).hash);
        } catch (RuntimeException ignored) {
        }

        // The player and focus are released before leaving the foreground and clearing
        // notifications.
        relaxResources();
        giveUpAudioFocus();

        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        stopForeground(true);
        notification_active = false; //Set Boolean false
        // cancelAll removes every notification this app has posted, not only the playback one.
        mNotificationManager.cancelAll();
        savePreferences(1);

        if (VISIBLE) {
            getApplicationContext().sendBroadcast(new Intent("BUTTON_PAUSE"));
        }

        stopSelf(); //Called after stopForeground(true) (Service destroyed)

        WidgetProviderMain.refreshWidgets(getApplicationContext());

        super.onDestroy();
    }

    /**
     * Releases the player only when a song is loaded; from stop nothing changes.
     */
    private void processStopRequest() {
        if (state == 0 || state == 1) {
            state = 2; //Stop
            relaxResources();
        }
    }

    /**
     * Leaves the foreground, then reset and release free the player; null marks it for
     * initMediaPlayer to rebuild.
     */
    private void relaxResources() {
        if (mPlayer != null) {
            stopForeground(true);
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            notification_active = false;
        }
    }

    /**
     * Focus is abandoned only when fully held and the helper reports success; a ducked level of 1
     * is kept.
     */
    private void giveUpAudioFocus() {
        if (focus == 2 && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            focus = 0;
    }

    /**
     * Applies the focus level to the player and starts it if it is not playing yet. Runs both to
     * start playback and, from the focus callbacks, to adjust a playing player: focus 1 lowers the
     * volume to 5%, focus 2 restores full volume.
     */
    private void configAndStartMediaPlayer() {
        // With no focus held (lost to another app, or never granted), this pauses and returns
        // without asking for focus back; the next play request asks again.
        if (focus == 0) { //Abonniert keinen Focus
            if (VISIBLE) getApplicationContext().sendBroadcast(new Intent("BUTTON_PAUSE"));
            savePreferences(1);
            processPauseRequest();
            updateSongToDisplay(false);
            return;
        } else if (focus == 1) {
            mPlayer.setVolume(0.05f, 0.05f);
        } else {
            mPlayer.setVolume(1.0f, 1.0f); // we can be loud
        }

        // An already playing player keeps running, so a focus change only alters its volume.
        if (!mPlayer.isPlaying()) {
            prepared = true;
            state = 0;
            mPlayer.start();

            if (VISIBLE) {
                // Some sources report a duration of 0; the song's stored duration is used then.
                MAX = mPlayer.getDuration();

                // in this case getDuration returns 0 and the duration
                // is getting read from the song
                if (MAX == 0) {
                    MAX = (int) ActiveSongList.getSong(getSongIndex(), getApplicationContext()).duration;
                }
            }
        }
        updateSongToDisplay(false);
    }

    /**
     * Asks only when focus is not fully held; a refusal leaves focus unchanged, so a lost focus
     * stays 0 and configAndStartMediaPlayer pauses.
     */
    private void tryToGetAudioFocus() {
        // request focus:
        if (focus != 2 && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            focus = 2; // we got focus!
    }

    /**
     * Resets the shared player and prepares the song at index. If the index has no song in normal
     * order, it falls back to song 0, and with still no song the service stops. A song that can't
     * be opened stops playback as a player error; any other exception is logged, and the player is
     * left unprepared.
     */
    private void playNextSong(final int index) {
        // A playing state is kept at 0 across the change of song; any other state becomes 2.
        prepared = false;

        if (state != 0) state = 2; //Stop

        try {
            // In shuffle mode the index is saved and the song taken from the shuffle order at that
            // index, with no fallback; the UI is told the index right away.
            if (shuffleOn && allowShuffle) {
                setSongIndex(index);
                playingItem = getShuffleSong(index);
                if (VISIBLE) {
                    mIntent = new Intent("SET_FOCUS");
                    mIntent.putExtra("INDEX", getSongIndex());
                    getApplicationContext().sendBroadcast(mIntent);
                }
            } else {
                // Outside shuffle, an index past the list falls back to song 0, and the saved
                // index is reset to match.
                playingItem = ActiveSongList.getSong(index, getApplicationContext());
                if (playingItem == null) {
                    setSongIndex(0);
                    playingItem = ActiveSongList.getSong(0, getApplicationContext());
                }

                // SET_FOCUS carries the index that plays (0 after the fallback). It is sent only
                // when the UI shows a different index, and from its own thread so the caller is
                // not held up.
                final int playing = getSongIndex();
                if (VISIBLE && MainActivity.INDEX != playing) { //From UI
                    new Thread(new Runnable() { //New Thread
                                   @Override
                                   public void run() {
                                       Intent focusIntent = new Intent("SET_FOCUS");
                                       focusIntent.putExtra("INDEX", playing);
                                       getApplicationContext().sendBroadcast(focusIntent);
                                   }
                               }
                    ).start();
                }
            }

            // Also reached when song 0 is missing, as with an empty list; processStopRequest
            // releases the player if one was loaded.
            if (playingItem == null) { //No song to play
                processStopRequest();
                return;
            }

            // Must precede setDataSource, since a player that played before has to be reset first.
            initMediaPlayer();

            try {
                mPlayer.setDataSource(getApplicationContext(), playingItem.getURI());

            } catch (IOException ex) {
                // A missing or unreadable song is handled as a player error: nothing plays.
                onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                // onError has released the player, so callers find mPlayer null and stop there.
                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                savePreferences(1);
                if (VISIBLE) getApplicationContext().sendBroadcast(new Intent("BUTTON_PAUSE"));
                return;
            }

            mSongTitle = playingItem.getTitle();
            mSongArtist = playingItem.getArtist();

            // SongId is written only once the source is set, so it names a song that could be
            // opened.
            setSongId(playingItem.hash);

            mPlayer.prepare();
        } catch (Exception e) {
            // Any other failure, such as a prepare error, is only logged; prepared stays false and
            // nothing is started here.
            Log.e("error", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the shuffle order of the active list.
     */
    private Item getShuffleSong(int index) {
        return ActiveSongList.getShuffleSong(index, getApplicationContext());
    }

    /**
     * Publishes the artist, album, title and duration of playingItem as session metadata. Album
     * art is added only when the lockscreenAlbumArt preference is on (its default), the song has
     * an album and the loaded bitmap has a known config; a null album is shown as -. Nothing is
     * published when no song is loaded.
     */
    private void setRemoteControl() {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        if (playingItem != null) {
            if (getLockscreenAlbumArt()) {
                if (playingItem.getAlbum() == null) {
                    MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playingItem.getArtist());
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "-");
                    metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playingItem.getTitle());
                    metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playingItem.getDuration());

                    mMediaSessionCompat.setMetadata(metadata.build());
                } else {
                    final Bitmap albumArt = ImageLoaderHelper.getBitmapFromAlbum(playingItem.getAlbum(), playingItem.album_id,
                            Helper.checkAlbumEdited(playingItem.file.getName(), playingItem.getAlbum(), true, getApplicationContext()), getApplicationContext());
                    if (albumArt != null && albumArt.getConfig() != null) {
                        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playingItem.getArtist());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, playingItem.getAlbum());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playingItem.getTitle());
                        metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playingItem.getDuration());

                        // A mutable copy of the loaded bitmap goes into the metadata, not the
                        // bitmap itself.
                        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                albumArt.copy(albumArt.getConfig(), true));

                        mMediaSessionCompat.setMetadata(metadata.build());
                    } else {
                        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playingItem.getArtist());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, playingItem.getAlbum());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playingItem.getTitle());
                        metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playingItem.getDuration());

                        mMediaSessionCompat.setMetadata(metadata.build());
                    }
                }
            } else {
                MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playingItem.getArtist());
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, playingItem.getAlbum());
                metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playingItem.getTitle());
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playingItem.getDuration());

                mMediaSessionCompat.setMetadata(metadata.build());
            }
        }
    }

    /**
     * Refreshes the notification from the stored title and artist, then the session metadata from
     * playingItem.
     */
    private void updateSongToDisplay(final boolean showNotification) {
        myNotification(mSongArtist, mSongTitle);
        setRemoteControl();
    }

    /**
     * Called when the current song has finished playing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // A pending sleep-timer stop ends the service here. Otherwise the next index is chosen:
        // repeat keeps the index and replays the song, shuffle advances by one without wrapping,
        // and normal order advances and wraps at the end, so with 5 songs index 4 goes to 5 and
        // then to 0.
        if (stopOnSongFinished) {
            if (VISIBLE)
                getApplicationContext().sendBroadcast(new Intent("SLEEP_ON"));
            stopOnSongFinished = false;
            setClosedCorrect();
            stopReq();
        } else {
            if (repeatOn) {
                setSongIndex(getSongIndex());
            } else if (shuffleOn) {
                setSongIndex(getSongIndex() + 1);
            } else {
                setSongIndex(getSongIndex() + 1);

                if (getSongIndex() == ActiveSongList.getCount()) { //The End
                    setSongIndex(0);
                }
            }

            // Completion always allows the shuffle order again, undoing a PLAY with an explicit
            // position.
            allowShuffle = true;
            playNextSong(getSongIndex());
            if (VISIBLE) {
                mIntent = new Intent("SET_FOCUS");
                mIntent.putExtra("INDEX", getSongIndex());
                getApplicationContext().sendBroadcast(mIntent);
            }
        }
    }

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing.
        state = 0;

        if (VISIBLE) {
            MAX = mPlayer.getDuration();

            // in this case getDuration returns 0 and the duration
            // is getting read from the song
            if (MAX == 0) {
                MAX = (int) ActiveSongList.getSong(getSongIndex(), getApplicationContext()).duration;
            }
        }
        // Starting is left to configAndStartMediaPlayer, so the focus level decides between
        // playing, ducking and pausing.
        configAndStartMediaPlayer();
    }

    /**
     * Called when there's an error playing media. The error is logged and the media player
     * is released.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors -38 and server death are not logged; every error stops playback, releases the
        // player and gives up focus. Returning true tells MediaPlayer the error was handled, so
        // onCompletion is not called and no next song starts.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED && what != -38)
            new Exception("MusicService.onError() : what : " + what + ", extra : " + extra).printStackTrace();
        state = 2; //Stop
        relaxResources();
        giveUpAudioFocus();
        return true; // true indicates we handled the error
    }

    @Override
    public void onGainedAudioFocus() {
        focus = 2; //Abbonniert

        // Only a service in the play state is reconfigured, restoring full volume after a duck; a
        // pause caused by losing focus set state to 1, so it stays paused.
        if (state == 0) configAndStartMediaPlayer();
    }

    @Override
    public void onLostAudioFocus(final boolean canDuck) {
        // With canDuck, playback goes on at low volume; otherwise configAndStartMediaPlayer
        // pauses. A player that is not playing is left alone.
        if (canDuck) focus = 1; //Reduziert anderer
        else focus = 0; //Abbonniert keinen Focus

        if (mPlayer != null && mPlayer.isPlaying()) {
            configAndStartMediaPlayer();
        }
    }

    @Override
    public void onDestroy() {
        // Saves the resume position and hash as stopReq does, then releases the player and focus;
        // the receiver and observer registered in onCreate are removed.
        super.onDestroy();
        unregisterReceiver(noisyReceiver);
        getContentResolver().unregisterContentObserver(observer);
        try {
            saveProgress(mPlayer.getCurrentPosition(), ActiveSongList.activeSongs.get(getSongIndex()).hash);
        } catch (RuntimeException e) {
        }
        notification_active = false;
        state = 2; //Stop
        relaxResources();
        giveUpAudioFocus();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Memory trim requests are ignored.
     */
    @Override
    public void onTrimMemory(int level) {
    }

    /**
     * Holds the last notification builder, replaced on each refresh.
     */
    private static GetNotificationThread notificationThread;

    /**
     * ID of the notification channel created in onCreate on Android O and later.
     */
    public static String CHANNEL_ID = "wittex_music_player";

    /**
     * Posts or refreshes the foreground notification, but only when both artist and title are
     * non-empty. Because run is called directly, startForeground executes on the calling thread
     * before this method returns; widgets are refreshed on a new thread.
     */
    public void myNotification(String artist, String title) {
        if (artist.length() != 0 && title.length() != 0) {
            if (notificationThread != null && notificationThread.isAlive())
                notificationThread = null;
            notificationThread = new GetNotificationThread(title, artist, this);
            notificationThread.run();

            notification_active = true;

            //Update the App Widget
            new Thread(new Runnable() { //New Thread
                           @Override
                           public void run() {
                               WidgetProviderMain.refreshWidgets(getApplicationContext());
                           }
                       }
            ).start();
        }
    }

    /**
     * Carries title, artist and service to HelperNotification and makes the service foreground
     * with the resulting notification under NOTIFICATION_ID.
     */
    class GetNotificationThread extends Thread {
        String title, artist;
        MusicService service;

        GetNotificationThread(String title, String artist, MusicService service) {
            this.title = title;
            this.artist = artist;
            this.service = service;
        }

        @Override
        public void run() {
            startForeground(HelperNotification.NOTIFICATION_ID, new HelperNotification().getNotification(title, artist, getApplicationContext(), service));
        }
    }

    /**
     * Lets clients in the same process get this service object from the binder.
     */
    public class LocalBinder extends Binder {
        public MusicService getServerInstance() {
            return MusicService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Every bind gets the local binder, whatever the intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Only this app's own package gets a browse root; other callers get null, which refuses their
     * connection.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_title), null);
        }
        return null;
    }

    /**
     * No items are offered for browsing; the result is sent at once with null.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }

    /**
     * Saves the current position of a song (when paused, stopped)
     */
    private void saveProgress(int progress, long id) {
        // Position is in milliseconds and id is the song hash; id -1 with position 0 means nothing
        // to resume.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("myProgress", progress);
        editor.putLong("mySongId", id); //Songid
        editor.apply();
    }

    public int getProgress() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("myProgress", -1);
    }

    /**
     * -1 means no saved position, and processPlayRequest skips the resume then.
     */
    public long getProgressId() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("mySongId", -1);
    }

    /**
     * Defaults to true, so album art is shown unless turned off.
     */
    private boolean getLockscreenAlbumArt() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("lockscreenAlbumArt", true);
    }

    /**
     * Saves the Song Id of the playing
     */
    private void setSongId(long id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("SongId", id);
        editor.apply();
    }

    /**
     * Sets the boolean was closed correct
     */
    private void setClosedCorrect() {
        // Written on each stop made by the STOP action, the sleep timer or a sleep-timed song end.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean("ClosedCorrect", true);
        editor.apply();
    }

    /**
     * Play is 0 when playing and 1 when paused or stopped, as written by the play, pause and stop
     * paths.
     */
    private void savePreferences(int play) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Play", play);
        editor.apply();
    }

    /**
     * Defaults to off, as does RepeatOn.
     */
    private boolean getShuffle() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ShuffleOn", false);
    }

    private void setShuffle(boolean bool) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ShuffleOn", bool);
        editor.apply();
    }

    private boolean getRepeat() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("RepeatOn", false);
    }

    private void setRepeat(boolean bool) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("RepeatOn", bool);
        editor.apply();
    }

    /**
     * SongIndex may hold -1 or an index past the list; skip, previous and playNextSong handle
     * those values.
     */
    private void setSongIndex(int number) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SongIndex", number);
        editor.apply();
    }

    /**
     * Defaults to 0 when no index has been saved.
     */
    private int getSongIndex() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SongIndex", 0);
    }

    /**
     * When true, the sleep timer lets the current song finish before stopping.
     */
    private boolean getSleeptimerFinishSong() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("SleeptimerFinishSong", false);
    }
}
