/*
 * The main player screen: it lists songs, highlights the one playing, and turns taps into playback
 * commands for MusicService. onCreate inflates three root views (main, loading and black) and
 * swaps them at index 0 of mDrawer. onResume either starts a music fetch, whose results come back
 * as DONE_FETCHING or NO_MUSIC broadcasts, or goes straight to onPost. onPost builds the list,
 * header, seek bar updater and receivers, binds MusicService and restores the filter stored in shp
 * (playlist, album, artist, folder, stars or search). Commands go to MusicService as startService
 * intents, and service and menu events come back to onBroadcast. The static INDEX and
 * ActiveSongList.activeSongs are shared by every handler here.
 */
package com.selmezo.music;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selmezo.changeOrder.ChangeOrderActivity;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AddRemoveSongs;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.FastscrollThemedListView;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.MusicFetcher;
import com.selmezo.helper.Ringtone;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.activities.AddSongsToPlaylist;
import com.selmezo.music.activities.AddToPlaylistFromDialog;
import com.selmezo.music.activities.ChangeAlbumCover;
import com.selmezo.music.activities.ImportPlaylists;
import com.selmezo.music.activities.RemoveSongsFromPlaylist;
import com.selmezo.music.activities.ShowAlbums;
import com.selmezo.music.activities.ShowAlbumsFromArtist;
import com.selmezo.music.activities.ShowAllPlaylists;
import com.selmezo.music.activities.ShowArtists;
import com.selmezo.music.activities.ShowFolders;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.ClearableEditText;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.ressourcen.itemadapter.ItemAdapter;
import com.selmezo.settings.design.ColorTemplates;
import com.selmezo.settings.main.EqualizerMain;
import com.selmezo.settings.main.Settings_Main;
import com.selmezo.wittex.R;
import de.hdodenhof.circleimageview.CircleImageView;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
    Hauptansicht der App
 */
/**
 * Song list screen. A long press on a row opens a dialog of actions for that song: rating, edit,
 * playlist, exclude, ringtone, share, delete, play next and album cover.
 *
 * This is the main player screen. It shows the sleep-timer and playlist dialogs, sends repeat,
 * shuffle and sleep actions to MusicService, and applies the results of the browsing activities to
 * the stored list source.
 *
 * Song list screen with player buttons, highlighting of the playing row and a dialog for editing
 * song tags. INDEX is the list position of the current song, and -1 means no song is highlighted.
 */
public class MainActivity extends BaseActivity {

    /**
     * Only SetFocusAsync writes this, and it only ever raises it, to the largest count of visible
     * rows it has seen. That count is last visible minus first visible plus one, so rows 10 to 21
     * on screen give 12.
     */
    private int ITEMS_VISIBLE; //Anzahl der Listenelemente auf dem Bildschirm

    /**
     * Background updater for the seek bar and time labels. It polls every 500 ms and only writes
     * while the service is prepared and playing. pause() and proceed() let the seek listener stop
     * it while the user drags the thumb. An interrupt ends it: onPause ends it and onPost starts a
     * new one.
     */
    public final class SeekbarUpdateThread extends Thread{
        /**
         * Read by the updater inside synchronized(this). The seek listener and onPost call pause()
         * and proceed() while holding the same monitor, which is what lets wait() and notifyAll()
         * pair up.
         */
        boolean fPause = false;

        public void run() {
            // The loop sleeps before its first update, so the bar first moves 500 ms after start()
            // and then every 500 ms after that.
            while (true) {
                try {
                    Thread.sleep(500);
                    // Nothing is written while the service is unprepared or paused, so a paused
                    // song keeps the last position shown. The labels go through setSeekText, which
                    // posts to the UI thread, while the bar itself is set from this thread.
                    if(MusicService.prepared && MusicService.isPlaying() ){
                        seek_bar.setMax(MusicService.MAX);
                        seek_bar.setProgress(MusicService.getCurrentPos());
                        // Both labels use the track length as the second argument of
                        // timeConverter, so the elapsed and total times share one format.
                        setSeekText(UtilityClass.timeConverter(MusicService.getCurrentPos(), MusicService.MAX), UtilityClass.timeConverter(MusicService.MAX, MusicService.MAX));
                    }
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the thread. onPause interrupts it, and onPost
                    // interrupts the old thread before starting a new one.
                    return;
                } catch (Exception e) {}

                // Any other exception, such as seek_bar being null after onDestroy, is ignored and
                // the loop goes on to the pause check.
                synchronized (this){
                    // While fPause is set the thread blocks in wait() until proceed() calls
                    // notifyAll(). An interrupt during that wait also ends the thread.
                    while(fPause){
                        try {
                            wait();} catch (InterruptedException e) {return;} catch (Exception e) {e.printStackTrace();}
                    }
                }
            }
        }

        /**
         * No notify is needed here, because the loop reads the flag after its next sleep. The only
         * caller, onStartTrackingTouch, holds the thread's monitor.
         */
        public void pause(){
            fPause = true;
        }

        /**
         * notifyAll() needs the caller to own this thread's monitor, or it throws
         * IllegalMonitorStateException. Every call shown wraps it in
         * synchronized(seekbarUpdateThread).
         */
        public void proceed() {
            this.fPause = false;
            notifyAll();
        }
    }

    //MusicService
    private MusicService mServer;
    /**
     * This is the data URI of the intent that opened the screen. A non-null value makes onResume
     * fetch again so the opened file is loaded, and both MusicFetcherAsync and DONE_FETCHING clear
     * it afterwards.
     */
    private Uri mUri;
    /**
     * Handoff to the Ringtone service. setRing stores the song here just before starting that
     * service, and onDestroy clears it.
     */
    public static Item ringtoneItem;

    //GUI-Elemente
    public Button mPlayButton;
    private Button mSkipButton, mRewindButton, mRepeatButton, mShuffleButton;
    private RelativeLayout rl_search;
    private Button bTitel;
    private Button bArtist;
    private View loadView, mainView;
    private LinearLayout songItem;

    private RadioButton radTit, radArt, radDat;
    /**
     * "play" means a song is playing and the button shows the pause icon; "pause" means the
     * reverse. The play button sends PAUSE when it reads "play" and PLAY when it reads "pause".
     * The field is static and stays null until onPost or a broadcast sets it.
     */
    public static String playTag;
    /**
     * Set and cleared by mConnection. It guards seekTo in the seek listener and unbindService in
     * onDestroy.
     */
    private boolean mBounded;
    /**
     * Static, so every instance shares one updater. onPost interrupts the previous thread before
     * it assigns a new one.
     */
    private static SeekbarUpdateThread seekbarUpdateThread;
    /**
     * Remaining sleep-timer seconds from the last SET_SLEEP broadcast. hideSleep sets it to 0, and
     * the sleep dialog uses it to preselect minutes.
     */
    private static int sleepProgressSec;
    /**
     * The last position handed to SetFocusAsync. setFocus with smoothScroll skips a request for
     * this same position, and the delete handler lowers it by one when a row above is removed.
     */
    private static int currentFocus = 0;

    /**
     * INDEX is the position of the current song in the active song list.
     * Shared index of the current song. Delete and remove handlers move it, and it is also written
     * back to preferences.
     */
    public static int INDEX;
    /**
     * A row to scroll to once, on the next onPost. It is set when leaving for
     * AddToPlaylistFromDialog; -1 means none, and onPost resets it to -1 after use.
     */
    private int resumeIndex = -1;

    private DBHelper db;
    public ItemAdapter iadapter;
    private ImageView logo;

    private AllSongs allSongs;
    private Helper h;
    private View blackView;
    /**
     * setBackgroundColor turns true once setSongBackground has painted a row, and
     * handleSongBackground clears a scrolled-away highlight only then. headerSearch turns true in
     * initHeader and gates the restore of the saved header search in onPost.
     */
    private boolean setBackgroundColor, headerSearch;
    private Dialog dialog_sort, searchDialog, dg_choose_color;
    private LayoutInflater inflater;
    private SharedPref shp;
    private MainActivity mainActivity;
    private Context c;
    private EditText filter;

    //Äussere Ansicht
    public static MySeekBar seek_bar;
    private TextView seek_min, seek_max, sleep_time, tv_songCount;

    private RelativeLayout rlArt, rlTit;

    /**
     * Static so that refreshSongList can be static; the exclude handler calls
     * MainActivity.refreshSongList() without an instance.
     */
    private static FastscrollThemedListView lv;

    /**
     * The repeat and shuffle pairs are loaded from one resource each, but onCreate calls mutate()
     * on every copy. That keeps the tint set on an "on" drawable from also tinting its "off" twin.
     */
    private Drawable drw_main_back, drw_main_fwrd, drw_main_play, drw_main_pause, drw_main_re_on, drw_main_re_off, drw_main_sh_on, drw_main_sh_off;

     private TextView TV_SUB;
    private TextView TV_TITLE;
    private LinearLayout LL_TITLE;


    //Empfängt Broadcasts des Musicservice und Menu
    private final BroadcastReceiver onBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onResume registers DONE_FETCHING and NO_MUSIC, and onPost registers every other
            // action below. One unregisterReceiver call in onPause removes them all.
            switch (intent.getAction()) {
                case "BUTTON_PLAY":
                    // The icon changes only when the state was "pause", so repeated BUTTON_PLAY
                    // broadcasts change nothing.
                    if (playTag.equals("pause")) {
                        setResourcesPlay();
                        playTag = "play";
                    }
                    break;
                case "BUTTON_PAUSE":
                    setResourcesPause();
                    playTag = "pause";
                    break;
                case "ADAPTER_CLEAR":
                    iadapter.clear();
                    break;
                case "SEEKBAR_START":
                    // A missing DURATION extra resets the bar with a length of 0.
                    setSeekToStart(intent.getIntExtra("DURATION", 0));
                    break;
                case "SLEEP_ON":
                    finish();
                    break;
                case "HIDE_SLEEP":
                    hideSleep();
                    break;
                case "FINISH":
                    finish();
                    break;
                case "SET_FOCUS":
                    // A focus request for the position already held in INDEX is ignored, so the
                    // list does not jump back to a row the user scrolled away from.
                    if (intent.hasExtra("INDEX") && intent.getIntExtra("INDEX", 0) != INDEX) {
                        int setIndex = intent.getIntExtra("INDEX", 0);
                        setIndex(setIndex);
                        setFocus(setIndex, false, true); //scrollTo
                    }
                    break;
                case "SET_SLEEP":
                    if (intent.hasExtra("REMAINING"))
                        setSleep(intent.getIntExtra("REMAINING", 0));
                    break;
                case "SHUFFLE":
                    // SHUFFLE and REPEAT only change the icons. The stored modes are changed by
                    // handleShuffle and handleRepeat.
                    if (intent.hasExtra("ON")) {
                        Button shuffleButton = (Button) findViewById(R.id.shufflebutton);
                        if (intent.getBooleanExtra("ON", false))
                            UtilityClass.setBackGround(shuffleButton, drw_main_sh_on);
                        else
                            UtilityClass.setBackGround(shuffleButton, drw_main_sh_off);
                    }
                    break;
                case "REPEAT":
                    if (intent.hasExtra("ON")) {
                        Button repeatButton = (Button) findViewById(R.id.repeatbutton);
                        if (intent.getBooleanExtra("ON", false))
                            UtilityClass.setBackGround(repeatButton, drw_main_re_on);
                        else
                            UtilityClass.setBackGround(repeatButton, drw_main_re_off);
                    }
                    break;
                case "HANDLE_SHUFFLE":
                    // The shuffle and repeat buttons send these broadcasts to themselves, so a
                    // click reaches handleShuffle(true) or handleRepeat(true) only while onPost's
                    // receivers are registered.
                    handleShuffle(true);
                    break;
                case "HANDLE_REPEAT":
                    handleRepeat(true);
                    break;
                // MENU - HOME AUFRUF
                case "MENU_HOME":
                    menuClickedHome();
                    break;
                // MENU - PLAYLISTEN AUFRUF
                case "MENU_PL":
                    // With no playlists, the dialog offering to create or import one is shown
                    // instead of the playlist browser.
                    if (h.getPlaylistCount() == 0)
                        showNoPlaylistDialog();
                    else {
                        Intent activityIntent = new Intent(c, ShowAllPlaylists.class);
                        // Request codes used with onActivityResult: 0 add songs, 1 remove songs, 2
                        // settings, 3 playlists, 4 albums, 5 change order, 6 artists, 8 folders, 9
                        // albums of an artist, and 89 album cover.
                        startActivityForResult(activityIntent, 3);
                    }
                    break;
                // MENU - ALBEN AUFRUF
                case "MENU_ALBUM":
                    startActivityForResult(new Intent(c, ShowAlbums.class), 4);
                    break;
                // MENU - KÜNSTLER AUFRUF
                case "MENU_ARTIST":
                    startActivityForResult(new Intent(c, ShowArtists.class), 6);
                    break;
                // MENU - FAVORITEN AUFRUF
                case "MENU_FAV":
                    menuClickedFav(false);
                    break;
                // MENU - ORDNER AUFRUF
                case "MENU_FOLDER":
                    startActivityForResult(new Intent(c, ShowFolders.class), 8);
                    break;
                // MENU - SLEEP AUFRUF
                case "MENU_SLEEP":
                    menuClickedSleeptimer();
                    break;
                // MENU - SORTIEREN AUFRUF
                case "MENU_SORT":
                    menuClickedSort();
                    break;
                // MENU - SUCHEN AUFRUF
                case "MENU_SEARCH":
                    menuClickedSearch(false);
                    break;
                //MENÜ - EQUALIZER AUFRUF
                case "EQUALIZER":
                    startActivity(new Intent(c, EqualizerMain.class));
                    break;
                // MENU - EINSTELLUNGEN AUFRUF
                case "MENU_SETT":
                    startActivityForResult(new Intent(c, Settings_Main.class), 2);
                    break;
                // PLAYLIST - BEARBEITEN
                case "EDIT_PL":
                    menuClickedEditPlaylist();
                    break;
                // RECHTER DRAWER - INHALT SETZEN
                case "RIGHT_DRAWER":
                    // ID is the QUERY_BY code of setContent: 0 album, 1 playlist, 2 artist, 3
                    // folder, 4 stars, 5 artist with album. The stars argument is always 0 from
                    // this path.
                    setContent(intent.getIntExtra("ID", 0), intent.getStringExtra("TITLE"), 0);
                    mDrawer.closeDrawer(Gravity.END);
                    break;
                // DONE FETCHING
                case "DONE_FETCHING":
                    // Clearing the URI stops a later resume from fetching again, and freeing the
                    // orientation undoes the portrait lock set in fetchMusic.
                    mUri = null;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    long itemFetched;

                    // SELECTED carries the hash of the song to play. It is stored as the current
                    // song id so that searchSong can locate it.
                    if (intent.hasExtra("SELECTED")) {
                        itemFetched = intent.getLongExtra("SELECTED", -1);
                        shp.setSongId(itemFetched);

                        // PLAY ITEM FETCHED IF EXTRA
                        if (AllSongs.excludedSongs.containsKey(itemFetched)) {
                            List<Item> tmp = new ArrayList<>();
                            tmp.add(AllSongs.excludedSongs.get(itemFetched));
                            ActiveSongList.setActiveSongs(tmp, c);
                            setIndex(0);
                            shp.setSongIndex(INDEX);
                            setFocus(INDEX, true, true);
                            setMusicServiceIndex(shp.getSongIndex());
                            // RM_PL is broadcast because a playlist no longer backs the list.
                            getApplicationContext().sendBroadcast(new Intent("RM_PL"));

                            // When any filter is active, the header goes back to the search field
                            // and every stored filter is cleared, so onPost does not rebuild the
                            // old filtered list.
                            if (shp.getPlaylist() != null || shp.getQueryPref() != null
                                    || shp.getAlbum() != null || shp.getArtist() != null
                                    || shp.getFolder() != null || shp.getFavoriteStars() != -1) {
                                setHeader(true, null, null);
                                shp.setAlbum(null);
                                shp.setPlaylist(null);
                                shp.setArtist(null);
                                shp.setFavoriteStars(-1);
                                setSearchQuery(null, 0);
                                shp.setFolder(null);
                            }

                            shp.setShowExcluded(true);

                            // POS comes from searchSong, which looks the stored id up in the list
                            // just set, falling back to 0 when it is the item already playing.
                            Intent i = new Intent("com.selmezo.music.action.PLAY");
                            i.putExtra("POS", searchSong());
                            i.setClass(c, MusicService.class);
                            startService(i);
                        } else {
                            // PLAY ITEM IF EXTRA
                            if (searchSong() != -1) {
                                ActiveSongList.setActiveSongs(allSongs.getAllSorted(shp.getSortBy()), c);

                                Intent i = new Intent("com.selmezo.music.action.PLAY");
                                i.putExtra("POS", searchSong());
                                i.setClass(c, MusicService.class);
                                startService(i);
                            } else { // PLAY FETCHED ITEM
                                List<Item> tmp = new ArrayList<>();
                                tmp.add(MusicFetcher.openedItem);
                                ActiveSongList.setActiveSongs(tmp, c);
                                setIndex(0);

                                shp.setSongIndex(INDEX);
                                setFocus(INDEX, true, true);
                                setMusicServiceIndex(shp.getSongIndex());
                                getApplicationContext().sendBroadcast(new Intent("RM_PL"));

                                if (shp.getPlaylist() != null || shp.getQueryPref() != null
                                        || shp.getAlbum() != null || shp.getArtist() != null
                                        || shp.getFolder() != null || shp.getFavoriteStars() != -1) {
                                    setHeader(true, null, null);
                                    shp.setAlbum(null);
                                    shp.setPlaylist(null);
                                    shp.setArtist(null);
                                    shp.setFavoriteStars(-1);
                                    setSearchQuery(null, 0);
                                    shp.setFolder(null);
                                }

                                shp.setShowExcluded(true);

                                Intent i = new Intent("com.selmezo.music.action.PLAY");
                                i.putExtra("POS", 0);
                                i.setClass(c, MusicService.class);
                                startService(i);
                            }
                            // This second clear matters only for the branch where the song was
                            // found in the library: the other branch has already cleared these, so
                            // each test fails there and nothing changes.
                            if (shp.getPlaylist() != null || shp.getQueryPref() != null
                                    || shp.getAlbum() != null || shp.getArtist() != null
                                    || shp.getFolder() != null || shp.getFavoriteStars() != -1) {
                                if (shp.getAlbum() != null)
                                    shp.setAlbum(null);
                                if (shp.getPlaylist() != null)
                                    shp.setPlaylist(null);
                                if (shp.getArtist() != null)
                                    shp.setArtist(null);
                                if (shp.getFavoriteStars() != -1)
                                    shp.setFavoriteStars(-1);
                                if (shp.getQueryPref() != null)
                                    setSearchQuery(null, 0);
                                if (shp.getFolder() != null)
                                    shp.setFolder(null);
                            }
                        }
                    } else { // NO PLAY FETCHED
                        // Without SELECTED the active list is rebuilt from all songs with the
                        // stored sort and query.
                        ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(), shp.getQueryByPref(), AllSongs.songItems, c);
                    }
                    // All three root views are removed before the main view is added at index 0.
                    // removeView on a view that is not a child does nothing, so this works
                    // whichever view was showing. onPost then rebuilds the screen.
                    mDrawer.removeView(loadView);
                    mDrawer.removeView(mainView);
                    mDrawer.removeView(blackView);
                    mDrawer.addView(mainView, 0);
                    onPost();
                    break;
                // NO MUSIC
                case "NO_MUSIC":
                    // With no music found, only the black view stays, showing the no_music text.
                    mDrawer.removeView(loadView);
                    mDrawer.removeView(mainView);
                    mDrawer.removeView(blackView);
                    mDrawer.addView(blackView, 0);
                    TextView blackText = (TextView) findViewById(R.id.black_txt);
                    blackText.setText(getString(R.string.no_music));
                    break;
            }
        }
    };


    //MenuItem - Favoriten
    private int menuFavBack = 0;
    private int searchBack = 0;


    //Verbindet MusicService mit MainActivity
    private final ServiceConnection mConnection = new ServiceConnection() {
        // The binder is cast to MusicService.LocalBinder, which works only for a service bound in
        // the same process. mServer is then used for notification updates in the tag editor.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mBounded = true;
            MusicService.LocalBinder mLocalBinder = (MusicService.LocalBinder) binder;
            mServer = mLocalBinder.getServerInstance();
        }
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mServer = null;
        }
    };

    //Klick-Reaktionen für Listenelement
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // The list position is the index in ActiveSongList.activeSongs, because the adapter is
            // built on that list.
            playOnClick(position);
        }
    };

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int first, int visible,
                             int total) {
            // Runs on every scroll callback so that the highlight follows the playing song as rows
            // are recycled.
            handleSongBackground();
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        // The last progress reported, which onStopTrackingTouch sends to the service when the drag
        // ends.
        int p = 0;

        public void onProgressChanged(SeekBar seek_bar, int i, boolean fromUser) {
            p = i;
            try {
                if (fromUser) {
                    // Only drags by the user update the left label, against the duration of the
                    // song at INDEX. An INDEX of -1 or past the end throws
                    // IndexOutOfBoundsException, which is caught, and the label keeps its text.
                    seek_min.setText(UtilityClass.timeConverter(i, (int) ActiveSongList.activeSongs.get(INDEX).duration));
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }

        // The updater is paused while the thumb is held so it does not pull the thumb back to the
        // playing position.
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekbarUpdateThread != null) {
                synchronized (seekbarUpdateThread) {
                    seekbarUpdateThread.pause();
                }
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only while bound, and a NullPointerException from the service is
            // ignored.
            if (mBounded)
                try {
                    MusicService.seekTo(p);
                } catch (NullPointerException e) {
                }
            // The thumb is pinned to the drop point, and then the updater resumes from the new
            // position.
            seek_bar.setProgress(p);
            if (seekbarUpdateThread != null) {
                synchronized (seekbarUpdateThread) {
                    seekbarUpdateThread.proceed();
                }
            }
        }
    };



    //OnClick-Reaction on the sort options in the sort dialog
    private int tmpStars = -1;
    private final View.OnClickListener rad_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes on any choice, including the sort already in use.
            if (dialog_sort.isShowing())
                dialog_sort.dismiss();

            int id = v.getId();
            int i;
            // Sort codes: 0 title, 1 artist, 2 date. Either the radio button or its surrounding
            // row picks a code. Picking the active sort gives -1, and nothing is changed.
            if(id == radTit.getId()|| id == rlTit.getId()){
                if (shp.getSortBy() != 0) {
                    setRadSortChecked(0);
                    i = 0;
                } else
                    i = -1;
            }else if(id == radArt.getId()|| id == rlArt.getId()){
                if (shp.getSortBy() != 1) {
                    setRadSortChecked(1);
                    i = 1;
                } else
                    i = -1;
            }else{
                if (shp.getSortBy() != 2) {
                    setRadSortChecked(2);
                    i = 2;
                } else
                    i = -1;
            }

            if (i != -1) {
                // With no filter the whole library is re-sorted from allSongs into a new list.
                // With any filter only the filtered active list is reordered in place.
                if(shp.getPlaylist() == null &&
                              shp.getAlbum() == null &&
                              shp.getQueryPref() == null &&
                              shp.getArtist() == null &&
                              shp.getFavoriteStars() == -1 &&
                              shp.getFolder() == null)
                    ActiveSongList.setActiveSongs(new ArrayList<>(allSongs.getAllSorted(i)), c);
                else
                    ActiveSongList.sortActive(i);

                // Re-sorting moves the playing song, so its index is found again by id, stored and
                // sent to the service before the list redraws and scrolls. Sorting by artist can
                // move index 3 to 40, for example.
                setIndex(searchSong());
                shp.setSongIndex(INDEX);
                shp.setSortBy(i);
                setMusicServiceIndex(shp.getSongIndex());
                refreshSongList();
                setFocus(shp.getSongIndex(), false, true);
            }
        }
    };

    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long arg3) {
            // The item is taken from the adapter at the pressed position, which is also its index
            // in the active list used by the tag editor.
            final Item item = (Item) lv.getAdapter().getItem(position);
            final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_longclick);
            UtilityClass.setDialogBorder(dialog.getWindow(), c);
            dialog.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());

            TextView heading = (TextView) dialog.findViewById(R.id.dg_longclick_title);
            heading.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            heading.setMarqueeRepeatLimit(-1);
            heading.setFocusable(true);
            heading.setFocusableInTouchMode(true);
            heading.setLines(1);
            heading.setHorizontallyScrolling(true);
            heading.setWidth(h.getDialogWidth());

            heading.setBackgroundColor(shp.getColorMain());
            heading.setTextColor(shp.getTextColorSub());
            // Play next sets the next song used in shuffle mode, so the row is hidden when shuffle
            // is off.
            if (!shp.getShuffle()) {
                dialog.findViewById(R.id.dg_longclick_set_next_ll).setVisibility(View.GONE);
            }

            // Each action icon is tinted by UtilityClass.setDrawableColor before it is set as a
            // background.
            Drawable d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_edit_tit_art, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_longclick_edit_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_add_song, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_add_pl_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_excl_file, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_excl_file_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_set_ringtone, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_set_ring_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_share, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_share_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_delete, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_delete_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_next, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_longclick_set_next_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_remove_song, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_rm_pl_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_change_album, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_album_edit_iv), d);

            final ImageButton st1 = (ImageButton) dialog.findViewById(R.id.star1);
            final ImageButton st2 = (ImageButton) dialog.findViewById(R.id.star2);
            final ImageButton st3 = (ImageButton) dialog.findViewById(R.id.star3);
            final ImageButton st4 = (ImageButton) dialog.findViewById(R.id.star4);
            final ImageButton st5 = (ImageButton) dialog.findViewById(R.id.star5);

            // The star count is looked up by song hash. A value outside 1 to 5 matches no case
            // below, so every star stays off.
            int stars = h.getStars(item.hash);

            final Drawable star_off = UtilityClass.setDrawableColor(UtilityClass.getDrawable(R.drawable.star_off, c), c);
            final Drawable star_on = UtilityClass.setDrawableColor(UtilityClass.getDrawable(R.drawable.star_on, c), c);

            // setback to off
            UtilityClass.setBackGround(st1, star_off);
            UtilityClass.setBackGround(st2, star_off);
            UtilityClass.setBackGround(st3, star_off);
            UtilityClass.setBackGround(st4, star_off);
            UtilityClass.setBackGround(st5, star_off);

            switch (stars){
                case 1: UtilityClass.setBackGround(st1, star_on);
                    break;
                case 2: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                    break;
                case 3: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                        UtilityClass.setBackGround(st3, star_on);
                    break;
                case 4: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                        UtilityClass.setBackGround(st3, star_on);
                        UtilityClass.setBackGround(st4, star_on);
                    break;
                case 5: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                        UtilityClass.setBackGround(st3, star_on);
                        UtilityClass.setBackGround(st4, star_on);
                        UtilityClass.setBackGround(st5, star_on);
                        break;
            }

            // A tap on a star goes to that star's own listener. A tap elsewhere on the stars row
            // turns all stars off and passes 0 to h.addStars.
            LinearLayout stars_ll = (LinearLayout) dialog.findViewById(R.id.dg_stars_ll);
            stars_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_off);
                    UtilityClass.setBackGround(st2, star_off);
                    UtilityClass.setBackGround(st3, star_off);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 0);

                }
            });
            // Star n turns stars 1 to n on and the rest off, then passes n to h.addStars at once;
            // there is no save step.
            st1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_off);
                    UtilityClass.setBackGround(st3, star_off);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 1);
                }
            });
            st2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_off);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 2);
                }
            });
            st3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_on);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 3);
                }
            });
            st4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_on);
                    UtilityClass.setBackGround(st4, star_on);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 4);
                }
            });
            st5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_on);
                    UtilityClass.setBackGround(st4, star_on);
                    UtilityClass.setBackGround(st5, star_on);
                    h.addStars(item.hash, 5);
                }
            });

            TextView edit = (TextView) dialog.findViewById(R.id.dg_longclick_edit);
            edit.setWidth(h.getDialogWidth());

            String artist = item.getArtist();

            // stripHtml turns any markup in the artist or title into plain text before they are
            // wrapped in the italic and bold tags. A null artist, or one containing "<unknown>",
            // shows the title alone.
            if (artist == null || artist.contains("<unknown>")) {
                heading.setText(((Html.fromHtml("<i><b> " + stripHtml(item.getTitle()) + "</b></i>"))));
            } else {
                heading.setText(((Html.fromHtml("<i><b>" + stripHtml(artist) + " - " + stripHtml(item.getTitle()) + "</b></i>"))));
            }

            LinearLayout dg_longclick_edit_ll = (LinearLayout) dialog.findViewById(R.id.dg_longclick_edit_ll);
            LinearLayout dg_longclick_excl_file_ll = (LinearLayout) dialog.findViewById(R.id.dg_excl_file_ll);
            LinearLayout dg_longclick_set_ring_ll = (LinearLayout) dialog.findViewById(R.id.dg_set_ring_ll);
            LinearLayout dg_delete_ll = (LinearLayout) dialog.findViewById(R.id.dg_delete_ll);
            LinearLayout dg_add_pl_ll = (LinearLayout) dialog.findViewById(R.id.dg_add_pl_ll);
            LinearLayout dg_share_ll = (LinearLayout) dialog.findViewById(R.id.dg_share_ll);
            LinearLayout dg_next_ll = (LinearLayout) dialog.findViewById(R.id.dg_longclick_set_next_ll);
            LinearLayout dg_rm_pl_ll = (LinearLayout) dialog.findViewById(R.id.dg_rm_pl_ll);
            LinearLayout dg_edit_album_ll = (LinearLayout) dialog.findViewById(R.id.dg_longclick_album_ll);

            UtilityClass.setDrawableView(dg_longclick_edit_ll, c);
            UtilityClass.setDrawableView(dg_longclick_excl_file_ll, c);
            UtilityClass.setDrawableView(dg_longclick_set_ring_ll, c);
            UtilityClass.setDrawableView(dg_delete_ll, c);
            UtilityClass.setDrawableView(dg_add_pl_ll, c);
            UtilityClass.setDrawableView(dg_share_ll, c);
            UtilityClass.setDrawableView(dg_next_ll, c);
            UtilityClass.setDrawableView(dg_rm_pl_ll, c);
            UtilityClass.setDrawableView(dg_edit_album_ll, c);
            UtilityClass.setDrawableView((LinearLayout)dialog.findViewById(R.id.dg_stars_wrapper), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line1), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.linePl), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line2), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line3), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line8), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line5), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line6), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.lineRmPl), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line01), c);
            ((TextView) dialog.findViewById(R.id.dg_longclick_edit)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_add_pl)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_excl_file)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_set_ring)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_share_tv)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_delete_ring)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_longclick_set_next_tv)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_rm_pl)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_album_edit)).setTextColor(shp.getSongTextColor());


            // Removing from a playlist is offered only while a playlist is shown.
            if (shp.getPlaylist() == null) {
                dg_rm_pl_ll.setVisibility(View.GONE);
                dialog.findViewById(R.id.lineRmPl).setVisibility(View.GONE);
            } else {
                dg_rm_pl_ll.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.lineRmPl).setVisibility(View.VISIBLE);
                dg_rm_pl_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The song leaves the playlist in the database and the active list. Rows
                        // shift, so INDEX is found again by song id rather than adjusted.
                        DBHelper.getInstance(c).removeSong(shp.getPlaylist(), item.hash);
                        ActiveSongList.rmSong(item);
                        refreshSongList();
                        MainActivity.this.setIndex(searchSong());
                        iadapter.notifyDataSetChanged();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            dg_edit_album_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 89 has no case in onActivityResult, so only a HOME extra in the
                    // result has any effect.
                    Intent intent = new Intent(c, ChangeAlbumCover.class);
                    intent.putExtra("ALBUM", item.getAlbum());
                    intent.putExtra("ALBUM_ID", item.album_id);
                    startActivityForResult(intent, 89);
                }
            });
            dg_next_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The hash is stored with shp.setShuffleNextSong, after the dialog has closed.
                    shp.setShuffleNextSong(item.hash);
                    h.ToastMaster(getString(R.string.played_next));
                }
            });
            dg_share_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The content URI travels as EXTRA_STREAM; on API 28 and above read access is
                    // also granted by flag. The authority is the package name plus ".provider",
                    // and it must match a FileProvider declared for the app.
                    if (Build.VERSION.SDK_INT >= 28) {
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", item.file));
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        Uri uri = FileProvider.getUriForFile(MainActivity.this, c.getPackageName() + ".provider", item.file);
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    startActivity(Intent.createChooser(share, getString(R.string.do_action_with)));
                }
            });
            dg_add_pl_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // resumeIndex keeps this row so that the next onPost scrolls back to it after
                    // the playlist screen closes.
                    Intent i = new Intent(c, AddToPlaylistFromDialog.class);
                    i.putExtra("ID", item.hash);
                    startActivity(i);
                    resumeIndex = position;
                }
            });

            dg_delete_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    // Deleting the file needs a second confirmation, which shows the song name and
                    // full path.
                    final Dialog dg_del_song = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
                    dg_del_song.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    UtilityClass.setDialogBorder(dg_del_song.getWindow(), c);
                    dg_del_song.setContentView(R.layout.dialog_del_song);
                    TextView heading = (TextView) dg_del_song.findViewById(R.id.dg_delSong_title);
                    heading.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    heading.setMarqueeRepeatLimit(-1);
                    heading.setFocusable(true);
                    heading.setFocusableInTouchMode(true);
                    heading.setLines(1);
                    heading.setHorizontallyScrolling(true);
                    heading.setWidth(h.getDialogWidth());

                    String artist = item.getArtist();

                    if (artist == null || artist.contains("<unknown>")) {
                        heading.setText(((Html.fromHtml("<i><b> " + stripHtml(item.getTitle()) + "</b></i>"))));
                    } else {
                        heading.setText(((Html.fromHtml("<i><b>" + stripHtml(artist) + " - " + stripHtml(item.getTitle()) + "</b></i>"))));
                    }
                    TextView path = (TextView) dg_del_song.findViewById(R.id.dg_delSong_path);
                    // The path goes through stripHtml and then Html.fromHtml, so characters that
                    // count as markup are not shown raw.
                    path.setText(Html.fromHtml(stripHtml(item.file.getAbsolutePath())));
                    heading.setTextColor(shp.getSongTextColor());
                    path.setTextColor(shp.getSongTextColor());

                    ((TextView) dg_del_song.findViewById(R.id.dg_delSong_text)).setTextColor(shp.getSongTextColor());
                    ((TextView) dg_del_song.findViewById(R.id.dg_yesNo_text_sub)).setTextColor(shp.getSongTextColor());
                    ((TextView) dg_del_song.findViewById(R.id.dg_delSong_path_title)).setTextColor(shp.getSongTextColor());
                    dg_del_song.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

                    final Button yes = (Button) dg_del_song.findViewById(R.id.dg_delSong_yes);
                    final Button no = (Button) dg_del_song.findViewById(R.id.dg_delSong_no);
                    UtilityClass.setLineColor(dg_del_song.findViewById(R.id.line0), c);
                    UtilityClass.setLineColor(dg_del_song.findViewById(R.id.line1), c);
                    UtilityClass.setLineColor(dg_del_song.findViewById(R.id.line2), c);
                    UtilityClass.setButtonColor(yes, c);
                    UtilityClass.setButtonColor(no, c);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion tries three routes in turn: the plain path, then the
                            // canonical path, then Context.deleteFile by name, which only reaches
                            // the app's private files and so is used only for a song kept there.
                            // If all of them fail, the dialog closes and the song stays listed.
                            boolean deleted = item.file.delete();
                            if (!deleted) {
                                try {
                                    deleted = item.file.getCanonicalFile().delete();
                                    if (!deleted && getApplicationContext().getFileStreamPath(item.file.getName()).equals(item.file)) {
                                        deleted = getApplicationContext().deleteFile(item.file.getName());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!deleted) {
                                dg_del_song.dismiss();
                                return;
                            }

                            // The item leaves the adapter and both in-memory song lists.
                            iadapter.remove(item);
                            ActiveSongList.rmSong(item);
                            allSongs.rmSong(item);
                            // Removing a row above the playing one shifts the playing song up:
                            // with the song at 5, deleting row 2 makes INDEX 4, and currentFocus
                            // drops by one too. Removing the playing row pauses playback with the
                            // old INDEX, and a row below changes nothing.
                            if (position < shp.getSongIndex()) {
                                MainActivity.this.setIndex(INDEX - 1);
                                shp.setSongIndex(INDEX);
                                currentFocus--;
                            } else if (position == shp.getSongIndex()) {
                                Intent musForService = new Intent("com.selmezo.music.action.PAUSE");
                                musForService.setClass(c, MusicService.class);
                                musForService.putExtra("POS", INDEX);
                                startService(musForService);
                            }

                            dg_del_song.dismiss();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dg_del_song.dismiss();
                        }
                    });
                    dg_del_song.show();
                }
            });

            dg_longclick_set_ring_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    // On API 23 and above the toast reports whether permission to write system
                    // settings is missing. The work itself happens in setRing on another thread,
                    // which opens the settings page when permission is missing.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.System.canWrite(c)) {
                            h.ToastMaster(getString(R.string.setting_no_permission));
                        } else {
                            h.ToastMaster(getString(R.string.set_ringtone_done));
                        }
                    } else {
                        h.ToastMaster(getString(R.string.set_ringtone_done));
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setRing(item);
                        }
                    }).start();
                }
            });

            dg_longclick_excl_file_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    final Dialog dg_hide_song = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
                    dg_hide_song.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    UtilityClass.setDialogBorder(dg_hide_song.getWindow(), c);
                    dg_hide_song.setContentView(R.layout.dialog_hide_song);
                    TextView heading = (TextView) dg_hide_song.findViewById(R.id.dg_hideSong_title);
                    heading.setWidth(h.getDialogWidth());

                    String artist = item.getArtist();
                    dg_hide_song.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

                    // A null artist, or one equal to "<unknown>", shows the title alone. Otherwise
                    // artist and title are joined through the artist_title string resource.
                    if (artist == null || artist.equals("<unknown>")) {
                        // A null artist shows the title alone. Unlike the long-press heading,
                        // which tests contains, this test needs the artist to equal "<unknown>"
                        // exactly.
                        heading.setText(item.getTitle());
                    } else {
                        heading.setText(getString(R.string.artist_title, artist, item.getTitle()));
                    }

                    final Button yes = (Button) dg_hide_song.findViewById(R.id.dg_hideSong_yes);
                    final Button no = (Button) dg_hide_song.findViewById(R.id.dg_hideSong_no);
                    ((TextView) dg_hide_song.findViewById(R.id.dg_hideSong_sub)).setTextColor(shp.getSongTextColor());
                    heading.setTextColor(shp.getSongTextColor());
                    UtilityClass.setLineColor(dg_hide_song.findViewById(R.id.line0), c);
                    UtilityClass.setLineColor(dg_hide_song.findViewById(R.id.line1), c);
                    UtilityClass.setButtonColor(no, c);
                    UtilityClass.setButtonColor(yes, c);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The song is passed to h.addExcludedSongs and removed by
                            // AddRemoveSongs. The list is then redrawn and INDEX found again by
                            // song id.
                            h.addExcludedSongs(item);
                            new AddRemoveSongs(c).rm(item);
                            MainActivity.refreshSongList();
                            MainActivity.this.setIndex(searchSong());

                            dg_hide_song.dismiss();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dg_hide_song.dismiss();
                        }
                    });
                    dg_hide_song.show();
                }
            });

            dg_longclick_edit_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    // The dialog has closed, and the tag editor reads the song at this position of
                    // the active list.
                    showEditTagsDialog(position);
                }
            });
            dialog.show();
            return true;
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// A null intent ends the activity without building any views.
		if(intent == null) this.finish();
		else
		{
			mUri = intent.getData();

			// BackgroundService is started only when it is not already running.
			if(!UtilityClass.isMyServiceRunning(BackgroundService.class, this.getApplicationContext()))
			{
				startService(new Intent(this, BackgroundService.class));
			}

			// c and mainActivity both hold this activity, for use in the inner listeners and
			// static-looking helpers.
			c = this;
			mainActivity = this;
			allSongs = new AllSongs();

			drw_main_play = UtilityClass.getDrawable(R.drawable.btn_play, c);
			drw_main_pause = UtilityClass.getDrawable(R.drawable.btn_main_pause, c);
			drw_main_fwrd = UtilityClass.getDrawable(R.drawable.btn_main_forw, c);
			drw_main_back = UtilityClass.getDrawable(R.drawable.btn_main_back, c);
			// mutate() gives each of the four toggle drawables its own state, so the on and off
			// colour filters stay apart.
			drw_main_re_off = UtilityClass.getDrawable(R.drawable.btn_main_repeat, c).mutate();
			drw_main_re_on = UtilityClass.getDrawable(R.drawable.btn_main_repeat, c).mutate();
			drw_main_sh_off = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, c).mutate();
			drw_main_sh_on = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, c).mutate();

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			shp = new SharedPref(c);
			h = new Helper(c);
			mBounded = false;
			headerSearch = false;

			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The three root views are inflated once here. Later code removes all three from
			// mDrawer and adds back one, at index 0, to switch between list, loading and black
			// screens.
			mainView = inflater.inflate(R.layout.main, null, false);
			loadView = inflater.inflate(R.layout.loading, null, false);
			blackView = inflater.inflate(R.layout.just_black, null, false);
			mDrawer.addView(mainView, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Other request codes go to the superclass.
		if(requestCode == UtilityClass.PERMISSION)
		{
			// Only the first permission result is checked. A denial, or an interrupted request with
			// no results, shows a message on the black view, and a grant moves on to the loading view.
			if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
				((TextView) findViewById(R.id.black_txt)).setText(getString(R.string.perm_not_granted));
			else
			{
				showLoadingView();
			}
		}
		else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void updateDrawer() {
		// Broadcasts UPDATE_RIGHT.
		c.sendBroadcast(new Intent("UPDATE_RIGHT"));
	}


	private void initLayoutContent() {

		// If the list view is missing, the loading or black view is showing, so the main view is
		// put back before its children are looked up.
		if(findViewById(R.id.music_list) == null) {
			mDrawer.removeView(loadView);
			mDrawer.removeView(mainView);
			mDrawer.removeView(blackView);
			mDrawer.addView(mainView, 0);
		}

		seek_bar = (MySeekBar) findViewById(R.id.seekBar);
		seek_bar.setOnSeekBarChangeListener(seekBarChanged);

		seek_min = (TextView) findViewById(R.id.seek_min);
		seek_max = (TextView) findViewById(R.id.seek_max);

		initMainButtons();

		lv = (FastscrollThemedListView) findViewById(R.id.music_list);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemClickListener(mOnItemClickListener);
		lv.setOnItemLongClickListener(mOnItemLongClickListener);
		lv.setOnScrollListener(mOnScrollListener);
		// The list selector is transparent because setSongBackground paints the playing row
		// itself.
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private String stripHtml(String html)
	{
		// Renders any HTML in the string and returns the plain text.
		return Html.fromHtml(html).toString();
	}

	private void setSongCount(int min_count, int max_count)
	{
		try
		{
			// Fills the count label from R.string.min_max; INDEX 4 in a list of 120 gives 5 and
			// 120. Before initHeader has found tv_songCount the NullPointerException is caught and
			// nothing is shown.
			tv_songCount.setText(String.format(
					mainActivity.getString(R.string.min_max),
					min_count, max_count));
		}
		catch(NullPointerException e){}
	}

	public static void refreshSongList()
	{
		// Static so that code without an instance can redraw the list. It does nothing before
		// onPost has set an adapter.
		if(lv != null && lv.getAdapter() != null)
		{
			((ItemAdapter) lv.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Sets the position in the ActiveSongList and updates the song count.
	 */
	public void setIndex(int index) {
		// The label shows INDEX + 1, so -1, meaning no song, shows as 0.
		INDEX = index;
		setSongCount(INDEX + 1, ActiveSongList.getCount());
	}

	private void setSearchContent(String query)
	{
		// The header filter searches the whole library in the stored sort, not the current
		// filtered list, matching the query case-insensitively in title or artist. "beat" matches
		// the title "Beat It" and the artist "The Beatles".
		if(query != null && query.length() != 0)
		{
			query = query.toLowerCase();
			List<Item> list = allSongs.getAllSorted(shp.getSortBy());
			List<Item> tmp = new ArrayList<>();
			int count = 0;
			for(Item music : list)
			{
				if(music.getTitle().toLowerCase().contains(query) || music.getArtist().toLowerCase().contains(query))
				{
					tmp.add(count, music);
					count++;
				}
			}
			// The query is stored so that onPost can put it back into the field.
			shp.setHeaderSearch(query);
			iadapter.addAll(tmp);
			ActiveSongList.setActiveSongs(tmp, c);
		}
		else
		{
			// An empty query restores the full sorted library and clears the stored header search.
			List<Item> list = allSongs.getAllSorted(shp.getSortBy());
			ActiveSongList.setActiveSongs(list, c);
			shp.setHeaderSearch(null);
		}
		// Either way the playing song's position is found again by id and stored, and the list
		// scrolls to it without smooth scrolling.
		setIndex(searchSong());
		shp.setSongIndex(INDEX);
		refreshSongList();
		setFocus(INDEX, false, false);
	}

	@Override
	public boolean onSearchRequested()
	{
		menuClickedSearch(false);
		// Returning false keeps the system search UI from opening; this screen's own search dialog
		// opens instead.
		return false;
	}

	/**
	 * Searches the ActiveSongList for the song whose ID is saved in the SharedPreferences.
	 * @return
	 * 		The index of that song in the ActiveSongList, 0 if it is not in the list but is the
	 * 		one playing, or -1 if it is not found
	 */
	private int searchSong()
	{
		int index = -1;
		// shp can be null after onDestroy, so it is recreated first.
		if(shp == null) shp = new SharedPref(this);
		try {
			// The stored id is mapped to an item through AllSongs.hmSongs, and indexOf finds that
			// item in the active list.
			index = ActiveSongList.activeSongs.indexOf(AllSongs.hmSongs.get(shp.getSongId()));
			// A song missing from the list still counts as index 0 when it is the item
			// MusicService is playing, as in the one-item list built for an opened file.
			if(index == -1)
				if(MusicService.playingItem.hash == shp.getSongId()) index = 0;

		} catch(Exception e) {
			// Any exception, such as a null list or no playing item, counts as not found.
			index = -1; //Return no song found
		}

		return index;
	}

	private void setMusicServiceIndex(int i)
	{
		// Tells MusicService which position in the active list is current, through the
		// ACTION_INDEX action.
		Intent intent = new Intent("com.selmezo.music.action.ACTION_INDEX");
		intent.putExtra("INDEX", i);
		intent.setClass(this, MusicService.class);
		startService(intent);
	}

	/**
	 * Handles the content of the Header
	 *
	 * @param search
	 *            - search field
	 * @param title
	 *            - title of the header
	 * @param info
	 *            - subtitle of the header
	 */
	private void setHeader(boolean search, String title, String info)
	{
		// The header views are looked up on first use. The title branch below looks them up again
		// each time, because onPause can remove the header view.
		if(rl_search == null) initHeader();
		if(search)
		{
			findViewById(R.id.main_search_ll).setVisibility(View.VISIBLE);
			LL_TITLE.setVisibility(View.GONE);
			TV_TITLE.setVisibility(View.GONE);
			TV_SUB.setVisibility(View.GONE);
		}
		else
		{
			initHeader();
			findViewById(R.id.main_search_ll).setVisibility(View.GONE);
			LL_TITLE.setVisibility(View.VISIBLE);
			TV_TITLE.setVisibility(View.VISIBLE);
			TV_SUB.setVisibility(View.VISIBLE);
			TV_TITLE.setText(title);
			TV_SUB.setText(info);
			TV_TITLE.setTextColor(shp.getTextColorSub());
			TV_SUB.setTextColor(shp.getTextColorSub());
		}
	}

	private void initHeader()
	{
		// Finds the header views and sets a text watcher on the search field. It also calls
		// hideSleep, so every call resets sleepProgressSec to 0.
		rl_search = (RelativeLayout) findViewById(R.id.header_inflate);
		LL_TITLE = (LinearLayout) findViewById(R.id.header_title);
		TV_TITLE = (TextView) findViewById(R.id.pl_title);
		TV_SUB = (TextView) findViewById(R.id.main_sub);

		headerSearch = true;
		filter = ((ClearableEditText) findViewById(R.id.main_search));

		setHeaderSearchColors();

		filter.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit of the field reruns the whole header search.
				setSearchContent(s.toString());
			}
		});
		// tv_songCount and sleep_time must be found before setColors and hideSleep, which use
		// them.
		tv_songCount = (TextView) findViewById(R.id.song_count);
		sleep_time = (TextView) findViewById(R.id.sleep_time);
		setColors();
		rl_search.setBackgroundColor(shp.getColorMain());
		hideSleep();
	}

	private void setHeaderSearchColors()
	{
		if(h == null) h = new Helper(c);
		filter.setTextColor(shp.getTextColorSub());
		filter.setHintTextColor(Helper.adjustAlpha(
				shp.getTextColorSub(), 99));

		//Set clearTextButton color
		int tmp = shp.getTextColorSub();
		// Every colour row of this matrix ignores the source colour and uses only its last column
		// as a constant, and the alpha row keeps the source alpha. The drawable keeps its shape
		// and becomes one flat colour. The same matrix form is used by the colour methods below.
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		Drawable d = UtilityClass.getDrawable(R.drawable.clear_edittext, c);

		// The filter is set only if the resource loaded.
		if(d != null) d.setColorFilter(filter);
	}

	private void setColors()
	{
		// Colours status bar, buttons and backgrounds, then the seek bar and the fast-scroll
		// thumb. It needs lv, tv_songCount and the header views found beforehand.
		UtilityClass.setStatusBar(c, getWindow());
		setButtonColor();
		setButtonColorInactive();
		setBGColor();

		if(seek_bar == null)
		{
			seek_bar = (MySeekBar) findViewById(R.id.seekBar);
			seek_bar.setOnSeekBarChangeListener(seekBarChanged);
		}

		// setSeekbar is posted so it runs after the bar is laid out, because it reads and replaces
		// the bar's thumb drawable.
		seek_bar.post(new Runnable() {
			public void run() {
				setSeekbar();
			}
		});

		//Set FastScroller Colors
		Drawable thumb = UtilityClass.getDrawable(R.drawable.thumb, c);
		int tmp = shp.getColorScrollbar();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		if(thumb != null) thumb.setColorFilter(filter);
		// The tinted thumb is handed to the list's fast scroller.
		UtilityClass.setFastScrollThumbImage(lv, thumb);
	}

	private void setSeekbar()
	{
		if(shp == null) shp = new SharedPref(c);
		int tmp = shp.getSeekbarColor();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);


		if(seek_bar == null)
		{
			seek_bar = (MySeekBar) findViewById(R.id.seekBar);
			seek_bar.setOnSeekBarChangeListener(seekBarChanged);
		}

		// mutate() keeps the colour filter on this thumb from reaching other drawables loaded from
		// the same resource.
		Drawable dr = seek_bar.getSeekBarThumb().mutate();
		dr.setColorFilter(filter);
		seek_bar.setThumb(dr);
		// SRC_IN paints the progress track in the chosen colour while keeping its shape.
		seek_bar.getProgressDrawable().setColorFilter(shp.getSeekbarColor(), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Play, pause, forward and back use the button colour. The "on" toggles get their own colour,
	 * and then the buttons are redrawn.
	 */
	private void setButtonColor()
	{
		int tmp = shp.getButtonColor();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		drw_main_play.setColorFilter(filter);
		drw_main_pause.setColorFilter(filter);
		drw_main_fwrd.setColorFilter(filter);
		drw_main_back.setColorFilter(filter);

		setShuffleRepeatOnColorFilter();

		refreshButtons();
	}

	/**
	 * Only the "on" shuffle and repeat drawables get this colour; setButtonColorInactive colours
	 * the "off" ones.
	 */
	private void setShuffleRepeatOnColorFilter() {
		int tmp = shp.getShuffleRepeatOn();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		drw_main_sh_on.setColorFilter(filter);
		drw_main_re_on.setColorFilter(filter);
	}

	private void setButtonColorInactive()
	{
		int tmp = shp.getButtonColorInactive();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		drw_main_sh_off.setColorFilter(filter);
		drw_main_re_off.setColorFilter(filter);
	}

	private void setBGColor()
	{
		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.main_layout);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
		TextView seek_min = (TextView) findViewById(R.id.seek_min);
		TextView seek_max = (TextView) findViewById(R.id.seek_max);
		SeekBar seek = (SeekBar) findViewById(R.id.seekBar);
		View top = findViewById(R.id.line_top);
		View bottom = findViewById(R.id.line_bottom);

		try
		{
			// Not every layout has line_right, so its absence is caught and skipped.
			View right = findViewById(R.id.line_right);
			right.setBackgroundColor(shp.getColorLine());
		}
		catch(NullPointerException e)
		{
		}
		// The root view gets the main colour too, so gaps around the layout match the header.
		header.getRootView().setBackgroundColor(shp.getColorMain());
		rl_main.setBackgroundColor(shp.getColorMain());

		header.setBackgroundColor(shp.getColorMain());

		seek.setBackgroundColor(shp.getColorMain());
		footer.setBackgroundColor(shp.getColorMain());
		seek_min.setBackgroundColor(shp.getColorMain());
		seek_max.setBackgroundColor(shp.getColorMain());

		lv.setBackgroundColor(shp.getSongColorInactive());
		lv.setDivider(new ColorDrawable(shp.getColorLine()));
		// A one-pixel divider in the line colour between songs.
		lv.setDividerHeight(1);

		top.setBackgroundColor(shp.getColorLine());
		bottom.setBackgroundColor(shp.getColorLine());

		seek_min.setTextColor(shp.getTextColorSub());
		seek_max.setTextColor(shp.getTextColorSub());
		tv_songCount.setTextColor(shp.getTextColorSub());
		if(sleep_time != null) sleep_time.setTextColor(shp.getTextColorSub());
	}

	private void refreshButtons()
	{
		UtilityClass.setBackGround(mSkipButton, drw_main_fwrd);
		UtilityClass.setBackGround(mRewindButton, drw_main_back);

		// shp may be null after onDestroy, so it is recreated before the toggle icons are chosen
		// from the stored modes.
		if(shp == null) shp = new SharedPref(c);

		if(shp.getShuffle()) UtilityClass.setBackGround(mShuffleButton, drw_main_sh_on);
		else UtilityClass.setBackGround(mShuffleButton, drw_main_sh_off);

		if(shp.getRepeat()) UtilityClass.setBackGround(mRepeatButton, drw_main_re_on);
		else UtilityClass.setBackGround(mRepeatButton, drw_main_re_off);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// singleTask: a file opened while the app runs arrives here, and onResume reads it.
		super.onNewIntent(intent);
		// setIntent makes the getIntent call in onResume return the new intent.
		setIntent(intent);
	}

	@Override
	protected void onResume()
	{
		Intent intent = getIntent();
		if(intent == null)
		{
			this.finish();
			return;
		}

		mUri = intent.getData();
		// The data URI is honoured only once: it is dropped from the intent so a later resume
		// does not fetch again.
		intent.setData(null);

		// Only the fetch results are listened for here; onPost registers the rest once the content
		// exists.
		registerReceiver(onBroadcast, new IntentFilter("DONE_FETCHING"));
		registerReceiver(onBroadcast, new IntentFilter("NO_MUSIC"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// FetchNewList forces a reload. It is cleared before the fetch so the reload happens once.
		boolean update = prefs.getBoolean("FetchNewList", false);

		// A fetch happens when no song lists exist yet, the active list is empty, a reload was
		// asked for, or a file URI arrived.
		if(ActiveSongList.activeSongs == null
				|| AllSongs.hmSongs == null
				|| ActiveSongList.activeSongs.size() == 0
				|| update
				|| mUri != null)
		{
			if(update)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("FetchNewList", false);
				editor.apply();
			}
			fetchMusic();
		}
		else onPost();

		// The EXTRA value MENU_HOME clears the filters after the content is set up.
		if(intent.hasExtra("EXTRA"))
		{
			if(intent.getStringExtra("EXTRA").equals("MENU_HOME")) menuClickedHome();
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// The active list is written to the database on a background thread, which reads the
		// static list as it is at that time.
		new Thread(new Runnable()
		{
			public void run()
			{
				DBHelper.getInstance(c).setActiveList(ActiveSongList.activeSongs);
			}
		}).start();

		// The updater ends here, so it does not outlive the screen; onPost starts a new one.
		if(seekbarUpdateThread != null)
		{
			seekbarUpdateThread.interrupt();
		}

		// Removes the header_inflate view from the parent of the inflate view. When either is
		// missing the NullPointerException is caught.
		try
		{
			((ViewGroup) findViewById(R.id.inflate).getParent()).removeView(findViewById(R.id.header_inflate));

		}
		catch(NullPointerException e)
		{
		}

		try
		{
			unregisterReceiver(onBroadcast);
		}
		catch(IllegalArgumentException e)
		{
			// Receiver was not registered
		}
		super.onPause();
	}

    @Override
    protected void onDestroy() {
        // A state of 2 always sends STOP. Any other non-zero state sends STOP only when
        // getNoNotificationOnExit is set, and state 0 sends nothing.
        if (MusicService.state == 2) {
            Intent intent = new Intent("com.selmezo.music.action.STOP");
            intent.setClass(c, MusicService.class);
            startService(intent);
        } else if((MusicService.state != 0)) {
            if (shp.getNoNotificationOnExit())
            {
                Intent intent = new Intent("com.selmezo.music.action.STOP");
                intent.setClass( c, MusicService.class );
                startService(intent);
            }
        }
        // VISIBLE goes false here and back to true in onPost.
        MusicService.VISIBLE = false;
        // Drops drawable callbacks and child views, then clears the fields. Static fields such as
        // seek_bar and ringtoneItem would otherwise keep references after the activity is gone.
        unbindDrawables(mainView);
        seek_bar = null;
        mPlayButton = null;
        h = null;
        shp = null;
        iadapter = null;
        shp = null;
        sleep_time = null;
        ringtoneItem = null;
        songItem = null;
        iadapter = null;
        // The service is unbound only if the connection reported it bound.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
        super.onDestroy();
    }


    private void unbindDrawables(View view)
    {
        // Every background's callback is cleared, down the whole tree. AdapterView children are
        // skipped, because AdapterView does not support removeAllViews and throws
        // UnsupportedOperationException.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }

    private void hideSleep()
    {
        // sleep_time is null before initHeader, so the label is hidden only when it exists; the
        // remembered seconds are reset either way.
        if (sleep_time != null)
            sleep_time.setVisibility(View.GONE);

        sleepProgressSec = 0;
    }


    private void setSleep(int seconds)
    {
        // Needs sleep_time already found by initHeader.
        if (sleep_time.getVisibility() == View.GONE)
            sleep_time.setVisibility(View.VISIBLE);

        // 150 seconds gives min 2, and the label shows 2 and 30 through the a_b format.
        int min = seconds / 60;

        sleepProgressSec = seconds;

        sleep_time.setText(String.format((getString(R.string.a_b)), min, (seconds - (min * 60))));
    }

    private void setContent(int QUERY_BY, String queryName, int stars)
    {
        // The album branch builds its list with sort code 3.
        if (QUERY_BY == 0) // Album
        {
            if (shp.getQueryPref() != null) {
                setHeader(false, queryName, getString(R.string.album) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, queryName, getString(R.string.album));
            }
            shp.setAlbum(queryName);
            // The album name is stored first, and then the album's songs go through
            // ActiveSongList.change with the stored query.
            ActiveSongList.change(3, shp.getQueryPref(), shp.getQueryByPref(), h.getAlbumSongs(queryName), c);

        } else if (QUERY_BY == 1) { //Playlist

            if (shp.getQueryPref() != null) {
                setHeader(false, queryName, c.getString(R.string.playlist) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, queryName, c.getString(R.string.playlist));
            }

            shp.setPlaylist(queryName);
            // SHOW_PL is broadcast, and the playlist's songs are built with sort code -1.
            getApplicationContext().sendBroadcast(new Intent("SHOW_PL"));
            TV_TITLE.setVisibility(View.VISIBLE);
            TV_TITLE.setText(queryName);
            ActiveSongList.change(-1, shp.getQueryPref(), shp.getQueryByPref(), h.getPlaylistList(queryName), c);
        } else if (QUERY_BY == 2) { //Artist
            if (shp.getQueryPref() != null) {
                setHeader(false, queryName, getString(R.string.artist) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, queryName, getString(R.string.artist));
            }
            shp.setArtist(queryName);
            // The artist's songs are built with sort code 0.
            ActiveSongList.change(0, shp.getQueryPref(), shp.getQueryByPref(), h.getArtistSongs(queryName), c);

        }else if (QUERY_BY == 3) { //FOLDER
            if (shp.getQueryPref() != null) {
                setHeader(false, h.getFolderTitle(), getString(R.string.folder) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, h.getFolderTitle(), getString(R.string.folder));
            }
            shp.setFolder(queryName);
            // The folder's songs use the stored sort, and the header takes h.getFolderTitle()
            // rather than the stored folder value.
            ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(), shp.getQueryByPref(), h.getFolderSongs(queryName), c);
            setSongCount(INDEX +1, ActiveSongList.getCount());
        }
        else if (QUERY_BY == 4) { //Stars
            // The label reads the stored star count before this branch stores the stars argument,
            // so callers store it first, as the stars dialog does. "5" gets the stars text, and
            // any other count gets "or more stars".
            if(shp.getFavoriteStars() == 5)
            {
                queryName = queryName + " " +getString(R.string.stars);
            }
            else
            {
                queryName = queryName + " "+getString(R.string.or_more_stars);
            }
            if (shp.getQueryPref() != null) {
                setHeader(false, queryName, getString(R.string.fav_songs) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, queryName, getString(R.string.fav_songs));
            }
            shp.setFavoriteStars(stars);

            ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(), shp.getQueryByPref(), AllSongs.getStarList(stars, c), c);
        }
        else if (QUERY_BY == 5) { //Artist -> Album
            // When the album equals the all_songs string, the header shows the artist alone;
            // otherwise it shows the album name passed in.
            if (shp.getAlbum().equals(c.getString(R.string.all_songs))) {
                if (shp.getQueryPref() != null) {
                    setHeader(false, shp.getArtist(), getString(R.string.artist) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
                } else {
                    setHeader(false, shp.getArtist(), getString(R.string.artist));
                }
            } else {
                if (shp.getQueryPref() != null) {
                    setHeader(false, queryName, getString(R.string.artist) + " : " + getString(R.string.album) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
                } else {
                    setHeader(false, queryName, getString(R.string.artist) + " : " + getString(R.string.album));
                }
            }
            // Songs of the stored artist and album, built with sort code 3.
            ActiveSongList.change(3, shp.getQueryPref(), shp.getQueryByPref(), h.getArtistsFromAlbum(shp.getArtist(), shp.getAlbum()), c);
        }

        // After any branch the list is redrawn, and the playing song is found in the new list.
        refreshSongList();
        setIndexContent();

    }


    private void setIndexContent()
    {
        // The stored song id is looked up in the new active list, and the three branches below
        // cover found, idle and missing.
        setIndex(ActiveSongList.activeSongs.indexOf(AllSongs.getItemFromId(shp.getSongId())));

        // Found: the service gets the new position, and the list scrolls to it.
        if(INDEX != -1) //wenn Lied in Liste
        {
            setMusicServiceIndex(INDEX);
            setFocus(INDEX, false, true);
        }
        else if(mServer != null && MusicService.state == 0)
        {
            setFocus(-1,false, true);
            removeSongBackground();
            setMusicServiceIndex(-1);
            setIndex(-1);
        }
        else //Wenn Lied nicht in Liste
        {
            // Otherwise playback stops and the first song becomes current, with its hash written
            // as SongId. If getSong returns null the id is left as it was.
            Intent intent = new Intent("com.selmezo.music.action.STOP");
            intent.setClass(c, MusicService.class);
            startService(intent);
            setIndex(0);
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putLong("SongId", ActiveSongList.getSong(0, c).hash);
                prefsEditor.apply();
            }
            catch(NullPointerException e){};
            setMusicServiceIndex(0);
            setFocus(0,false, true);
        }

        // The final INDEX is stored and its row highlighted.
        shp.setSongIndex(INDEX);
        setSongBackground();
    }



    private void setSearchQuery(String searchQuery, int QUERY_TYPE)
    {
        // Passing null and 0 clears the stored search.
        shp.saveQuery(searchQuery, QUERY_TYPE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:

                // The menu key toggles the left drawer and is consumed.
                if(mDrawer.isDrawerOpen(Gravity.START))
                {
                    mDrawer.closeDrawer(Gravity.START);
                }
                else
                {
                    mDrawer.openDrawer(Gravity.START);
                }

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed()
    {
        // shp can be null after onDestroy, so it is recreated.
        if (shp == null)
            shp = new SharedPref(c);
        //Wenn Backbutton aktiviert
        if (shp.getCustomBackOn() == true)
        {
            Intent intent;
            if (shp.getPlaylist() != null) {
                intent = new Intent(c, ShowAllPlaylists.class);
                intent.putExtra("BACK", "TRUE");
                startActivityForResult(intent, 3);
            } else if (shp.getArtist() != null && shp.getAlbum() !=null) {
                intent = new Intent(c, ShowAlbumsFromArtist.class);
                intent.putExtra("ARTIST", shp.getArtist());
                intent.putExtra("BACK", "TRUE");
                startActivityForResult(intent, 9);
            } else if (shp.getArtist() != null) {
                intent = new Intent(c, ShowArtists.class);
                intent.putExtra("BACK", "TRUE");
                startActivityForResult(intent, 6);
            } else if(shp.getFolder() !=null){
                intent = new Intent(c, ShowFolders.class);
                intent.putExtra("BACK", "TRUE");
                startActivityForResult(intent, 8);
            } else if (shp.getAlbum() != null) {
                intent = new Intent(c, ShowAlbums.class);
                intent.putExtra("BACK", "TRUE");
                startActivityForResult(intent, 4);
            } else if (shp.getFavoriteStars() != -1) {
                // A second back press while the stars dialog is open does not stack another
                // dialog; menuFavBack stays 1 until the dialog goes home.
                if (menuFavBack != 1) {
                    menuFavBack = 1;
                    menuClickedFav(true);
                }
            } else if (shp.getQueryPref() != null) {
                if (searchBack != 1) {
                    searchBack = 1;
                    menuClickedSearch(true);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void setRing(Item item){
        // From API 23 setting a ringtone needs permission to write system settings. Without it the
        // system page for this package opens, and no ringtone is set.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (!Settings.System.canWrite(c)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + c.getPackageName()));
                startActivity(intent);
            } else {
                // The Ringtone service reads ringtoneItem, so it is set before the service starts.
                ringtoneItem = item;
                startService(new Intent(MainActivity.this, Ringtone.class));
            }
        }
        else
        {
            ringtoneItem = item;
            startService(new Intent(MainActivity.this, Ringtone.class));
        }
    }


    private void setResourcesPlay()
    {
        // Shows the pause icon while playing.
        UtilityClass.setBackGround(mPlayButton,drw_main_pause);
        playTag = "play";
    }

    private void setResourcesPause()
    {
        // mPlayButton is null after onDestroy, so the icon and tag change only while it exists.
        if (mPlayButton != null)
        {
            mPlayButton.setBackground(drw_main_play);
            playTag = "pause";
        }
    }

    private void playOnClick(int pos)
    {
        // INDEX is set before setFocus, which compares against currentFocus, not INDEX.
        INDEX = pos;
        setFocus(pos,false, true);

        // The PLAY intent is sent from a short-lived thread with the tapped position as POS.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a potentially  time consuming task
                Intent intent = new Intent("com.selmezo.music.action.PLAY");
                intent.putExtra("POS", pos);
                intent.setClass(MainActivity.this, MusicService.class);
                startService(intent);
            }
        }).start();

        // setIndex stores the same position again and updates the count label.
        setIndex(pos);


        shp.setSongIndex(INDEX);
    }

    private void setSeekText(final String s1, final String s2)
    {
        // The updater thread calls this, so the label changes are posted to the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                seek_max.setText(s2);
                seek_min.setText(s1);
            }
        });
    }

    private void setSeekToStart(int DUR)
    {
        // Resets the bar and shows 0 against the new duration.
        seek_bar.setProgress(0);
        seek_max.setText(UtilityClass.timeConverter(DUR, DUR));
        seek_min.setText(UtilityClass.timeConverter(0, DUR));
    }

    private void searchAll(String text)
    {
        // Acts only while the dialog is open, so a key that arrives after it is dismissed does
        // nothing.
        if(searchDialog.isShowing())
        {
            if(text.length() == 0)
            {
                h.ToastMaster(getString(R.string.search_input_null));
            }
            else
            {
                // Searches with sub-id 3; the dialog closes only when the text is not empty.
                search(text, 3);
                searchDialog.dismiss();
            }
        }
    }

    private void searchByButtonPressed(View v, String text)
    {
        // The buttons pass 0 for title and 1 for artist. The album button is not kept in a field,
        // so it falls through to 2.
        int by = 2;
        if(v == bTitel)
        {
            by = 0;
        }
        else if(v == bArtist)
        {
            by = 1;
        }

        if(searchDialog.isShowing())
        {
            if(text.length() == 0)
            {
                h.ToastMaster(getString(R.string.search_input_null));
            }
            else
            {
                search(text, by);
                searchDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items are matched by their title text against the string resources, so a menu title must
        // equal the resource text exactly.
        String menu = item.toString();
        if (menu.equals(c.getString(R.string.home))) {
            menuClickedHome();
        } else if (menu.equals(c.getString(R.string.searching))) {
            menuClickedSearch(false);
        } else if (menu.equals(c.getString(R.string.albums))) {
            startActivityForResult(new Intent(c, ShowAlbums.class),
                    4);
        } else if (menu.equals(c.getString(R.string.menu_search_back))) {
            menuClickedSearchBack();
        } else if (menu.equals(c.getString(R.string.sort))) {
            menuClickedSort();
        } else if (menu.equals(c.getString(R.string.playlists))) {
            if (h.getPlaylistCount() == 0) {
                showNoPlaylistDialog();
            } else {
                startActivityForResult(new Intent(c,
                        ShowAllPlaylists.class), 3);
            }
        } else if (menu.equals(c.getString(R.string.settings))) {
            startActivityForResult(new Intent(c,
                    Settings_Main.class), 2);
        } else if (menu.equals(c.getString(R.string.playlist_edit))) {
            menuClickedEditPlaylist();
        } else if (menu.equals(c.getString(R.string.sleeptimer))) {
            menuClickedSleeptimer();
        } else if (menu.equals(c.getString(R.string.artists))) {
            startActivityForResult(new Intent(c,
                    ShowArtists.class), 6);
        } else if(menu.equals(c.getString(R.string.folder))){
            startActivityForResult(new Intent(c,
                    ShowFolders.class), 8);
        } else if (menu.equals(c.getString(R.string.fav_songs))) {
            menuClickedFav(false);
        }
        return super.onOptionsItemSelected(item);
    }

    private void menuClickedFav(boolean back) {

        // Only an open that did not come from a back press resets menuFavBack.
        if (!back) {
            menuFavBack = 0;
        }
        tmpStars = -1;
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        // This listener returns true for every key, so the dialog takes all key events. Back
        // closes it, and also goes home when it was opened by a back press.
        dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (menuFavBack == 1) {
                        menuClickedHome();
                        menuFavBack = 0;
                    }
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UtilityClass.setDialogBorder(dialog.getWindow(), c);
        dialog.setContentView(R.layout.dialog_stars);


        dialog.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
        dialog.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
        ((TextView) dialog.findViewById(R.id.tv)).setTextColor(shp.getTextColorSub());
        ((TextView) dialog.findViewById(R.id.sett_stars_min_tv)).setTextColor(shp.getSongTextColor());
        UtilityClass.setLineColor((dialog.findViewById(R.id.line0)), c);
        UtilityClass.setLineColor((dialog.findViewById(R.id.line1)), c);
        UtilityClass.setLineColor((dialog.findViewById(R.id.line_buttons)), c);
        dialog.findViewById(R.id.stars_selection_ll).setBackgroundColor(shp.getSongColorInactive());
        UtilityClass.setButtonColor((Button) dialog.findViewById(R.id.stars_show), c);
        UtilityClass.setButtonColor((Button) dialog.findViewById(R.id.stars_cancel), c);

        final ImageButton star1 = (ImageButton) dialog.findViewById(R.id.star1_min);
        final ImageButton star2 = (ImageButton) dialog.findViewById(R.id.star2_min);
        final ImageButton star3 = (ImageButton) dialog.findViewById(R.id.star3_min);
        final ImageButton star4 = (ImageButton) dialog.findViewById(R.id.star4_min);
        final ImageButton star5 = (ImageButton) dialog.findViewById(R.id.star5_min);

        // The star drawables are tinted before they are set on the five buttons, which all start
        // off.
        final Drawable on = UtilityClass.getDrawable(R.drawable.star_on, c);
        final Drawable off = UtilityClass.getDrawable(R.drawable.star_off, c);
        UtilityClass.setDrawableColor(on, c);
        UtilityClass.setDrawableColor(off, c);

        UtilityClass.setBackGround(star1, off);
        UtilityClass.setBackGround(star2, off);
        UtilityClass.setBackGround(star3, off);
        UtilityClass.setBackGround(star4, off);
        UtilityClass.setBackGround(star5, off);

        // Star n turns stars 1 to n on and keeps n in tmpStars until Show is pressed.
        star1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                UtilityClass.setBackGround(star1, on);
                UtilityClass.setBackGround(star2, off);
                UtilityClass.setBackGround(star3, off);
                UtilityClass.setBackGround(star4, off);
                UtilityClass.setBackGround(star5, off);
                setTempStars(1);
            }
        });

        star2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                UtilityClass.setBackGround(star1, on);
                UtilityClass.setBackGround(star2, on);
                UtilityClass.setBackGround(star3, off);
                UtilityClass.setBackGround(star4, off);
                UtilityClass.setBackGround(star5, off);
                setTempStars(2);
            }
        });

        star3.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                UtilityClass.setBackGround(star1, on);
                UtilityClass.setBackGround(star2, on);
                UtilityClass.setBackGround(star3, on);
                UtilityClass.setBackGround(star4, off);
                UtilityClass.setBackGround(star5, off);
                setTempStars(3);
            }
        });

        star4.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                UtilityClass.setBackGround(star1, on);
                UtilityClass.setBackGround(star2, on);
                UtilityClass.setBackGround(star3, on);
                UtilityClass.setBackGround(star4, on);
                UtilityClass.setBackGround(star5, off);
                setTempStars(4);
            }
        });

        star5.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                UtilityClass.setBackGround(star1, on);
                UtilityClass.setBackGround(star2, on);
                UtilityClass.setBackGround(star3, on);
                UtilityClass.setBackGround(star4, on);
                UtilityClass.setBackGround(star5, on);
                setTempStars(5);
            }
        });

        ((Button) dialog.findViewById(R.id.stars_show)).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Show needs a chosen count with at least one matching song. Otherwise a toast
                // appears and the dialog stays open.
                if (tmpStars != -1)
                {
                    if (AllSongs.getStarList(tmpStars, c).size() > 0)
                    {
                        // The count is stored before setContent, which reads the stored value to
                        // pick its header text.
                        shp.setFavoriteStars(tmpStars);
                        setContent(4, "" + shp.getFavoriteStars(), tmpStars);
                        dialog.dismiss();
                    }
                    else
                    {
                        h.ToastMaster(getString(R.string.no_songs_found));
                    }
                }
                else
                {
                    h.ToastMaster(getString(R.string.min_1_star));
                }
            }
        });

        ((Button) dialog.findViewById(R.id.stars_cancel)).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void setTempStars(int i)
    {
        tmpStars = i;
    }

    // Menu Dialogs
    /**
     * Handling menu_dialog buttons
     */
    // Home View: clears every filter and shows all songs again
    private void menuClickedHome() {
        // Does nothing when no filter is set and excluded songs are not shown; otherwise every
        // filter is cleared and the full sorted library comes back.
        if (shp.getPlaylist() != null || shp.getQueryPref() != null || shp.getAlbum() != null || shp.getArtist() != null ||
                shp.getFolder() != null || shp.getFavoriteStars() != -1 || shp.getShowExcluded()) {
            setHeader(true, null, null);
            shp.setShowExcluded(false);
            shp.setAlbum(null);
            shp.setPlaylist(null);
            shp.setArtist(null);
            shp.setFavoriteStars(-1);
            setSearchQuery(null, 0);
            shp.setFolder(null);
            ActiveSongList.setActiveSongs(allSongs.getAllSorted(shp.getSortBy()), c);
            // The playing song is found in the full list, stored, scrolled to and sent to the
            // service, and RM_PL is broadcast.
            setIndex(searchSong());
            shp.setSongIndex(INDEX);
            setFocus(INDEX, true, true);
            setMusicServiceIndex(shp.getSongIndex());
            getApplicationContext().sendBroadcast(new Intent("RM_PL"));
            iadapter.notifyDataSetChanged();
        }
    }

    // Search menu_dialog
    private void menuClickedSearch(boolean back) {
        if (!back)
            searchBack = 0;
        // A new dialog is made on every open and kept in searchDialog, which searchAll and
        // searchByButtonPressed check.
        searchDialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UtilityClass.setDialogBorder(searchDialog.getWindow(), c);
        searchDialog.setContentView(R.layout.dialog_search);
        final EditText input = (EditText) searchDialog.findViewById(R.id.search_field_input);
        searchDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dg, int keyCode, KeyEvent e) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (searchBack == 1) {
                        menuClickedHome();
                        searchBack = 0;
                    }
                    searchDialog.dismiss();
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Searched once per press, on key-down.
                    if (e.getAction() == KeyEvent.ACTION_DOWN)
                        searchAll(input.getText().toString());
                }
                // Back and enter are consumed, so back reaches the dialog only through this
                // handler; every other key goes on to the text field.
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
        // Set colours
        TextView tv = (TextView) searchDialog.findViewById(R.id.search_title);
        tv.setWidth(h.getDialogWidth());
        searchDialog.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
        UtilityClass.setLineColor(searchDialog.findViewById(R.id.line), c);
        UtilityClass.setLineColor(searchDialog.findViewById(R.id.line1), c);
        UtilityClass.setLineColor(searchDialog.findViewById(R.id.line2), c);
        tv.setTextColor(shp.getSongTextColor());
        bTitel = (Button) searchDialog.findViewById(R.id.search_by_title);
        bArtist = (Button) searchDialog.findViewById(R.id.search_by_artist);
        Button bAlbum = (Button) searchDialog.findViewById(R.id.search_by_album);
        UtilityClass.setButtonColor(bTitel, c);
        UtilityClass.setButtonColor(bArtist, c);
        UtilityClass.setButtonColor(bAlbum, c);
        UtilityClass.setBackGround(input, UtilityClass.setDrawableColor(UtilityClass.getDrawable(R.drawable.edit, c), c));
        input.setTextColor(shp.getSongTextColor());
        input.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));
        // Enter pressed in the field runs the search on key-down and is consumed.
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Perform action on click
                    searchAll(input.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // All three buttons go through searchByButtonPressed, which tells them apart by view.
        bAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByButtonPressed(view, input.getText().toString());
            }
        });
        bTitel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByButtonPressed(view, input.getText().toString());
            }
        });
        bArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByButtonPressed(view, input.getText().toString());
            }
        });
        searchDialog.show();
    }

    // Restores the content that was shown before the search
    private void menuClickedSearchBack() {
        // Rebuilds the filtered content stored in shp in the order artist with album, album,
        // playlist, artist, folder, stars; with none stored, the full sorted library.
        if (shp.getArtist() != null && shp.getAlbum() != null)
            setContent(5, shp.getArtist() + " : " + shp.getAlbum(), -1);
        else if (shp.getAlbum() != null) {
            setContent(0, shp.getAlbum(), -1);
        } else if (shp.getPlaylist() != null) {
            setContent(1, shp.getPlaylist(), -1);
        } else if (shp.getArtist() != null) {
            setContent(2, shp.getArtist(), -1);
        } else if (shp.getFolder() != null) {
            setContent(3, shp.getFolder(), -1);
        } else if (shp.getFavoriteStars() != -1) {
            setContent(4, shp.getFavoriteStars() + "", shp.getFavoriteStars());
        } else {
            setHeader(true, null, null);
            ActiveSongList.setActiveSongs(allSongs.getAllSorted(shp.getSortBy()), c);
        }
        // The playing song is then found in the rebuilt list, stored, scrolled to and sent to the
        // service.
        setIndex(searchSong());
        shp.setSongIndex(INDEX);
        setFocus(shp.getSongIndex(), true, true);
        setMusicServiceIndex(shp.getSongIndex());
    }

    private void menuClickedSort() {
        // A new dialog is built on every open, and the radio fields are reassigned because
        // rad_onClick compares view ids against them.
        dialog_sort = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        dialog_sort.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UtilityClass.setDialogBorder(dialog_sort.getWindow(), c);
        dialog_sort.setContentView(R.layout.dialog_sort);
        ((TextView) dialog_sort.findViewById(R.id.dg_sort_mode_title)).setText(c.getString(R.string.sort));
        ((TextView) dialog_sort.findViewById(R.id.dg_sort_mode_title)).setWidth(h.getDialogWidth());
        radTit = (RadioButton) dialog_sort.findViewById(R.id.sortByTitle);
        radArt = (RadioButton) dialog_sort.findViewById(R.id.sortByArtist);
        radDat = (RadioButton) dialog_sort.findViewById(R.id.sortByDate);
        rlTit = (RelativeLayout) dialog_sort.findViewById(R.id.sortByTitle_rl);
        rlArt = (RelativeLayout) dialog_sort.findViewById(R.id.sortByArtist_rl);
        RelativeLayout rlDat = (RelativeLayout) dialog_sort.findViewById(R.id.sortByDate_rl);
        UtilityClass.setDrawableView(rlTit, c);
        UtilityClass.setDrawableView(rlArt, c);
        UtilityClass.setDrawableView(rlDat, c);
        ((TextView) dialog_sort.findViewById(R.id.dg_sort_mode_title)).setTextColor(shp.getTextColorSub());
        ((TextView) dialog_sort.findViewById(R.id.d_sort_mode_sortTitle)).setTextColor(shp.getSongTextColor());
        ((TextView) dialog_sort.findViewById(R.id.d_sort_mode_sortArtist)).setTextColor(shp.getSongTextColor());
        ((TextView) dialog_sort.findViewById(R.id.d_sort_mode_sortDate)).setTextColor(shp.getSongTextColor());
        dialog_sort.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
        UtilityClass.setLineColor(dialog_sort.findViewById(R.id.line1), c);
        UtilityClass.setLineColor(dialog_sort.findViewById(R.id.line2), c);
        UtilityClass.setLineColor(dialog_sort.findViewById(R.id.line3), c);
        radTit.setOnClickListener(rad_onClick);
        radArt.setOnClickListener(rad_onClick);
        radDat.setOnClickListener(rad_onClick);
        rlTit.setOnClickListener(rad_onClick);
        rlArt.setOnClickListener(rad_onClick);
        rlDat.setOnClickListener(rad_onClick);
        // Marks the stored sort before the dialog shows.
        setRadSortChecked(shp.getSortBy());
        dialog_sort.show();
    }

    private void menuClickedEditPlaylist() {
        // Every action here works on the playlist stored in shp.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_playlist);
        UtilityClass.setDialogBorder(dialog.getWindow(), c);
        LinearLayout addSongs_ll = (LinearLayout) dialog.findViewById(R.id.pl_add_songs_ll);
        LinearLayout removeSongs_ll = (LinearLayout) dialog.findViewById(R.id.pl_rm_songs_ll);
        LinearLayout edit_title_ll = (LinearLayout) dialog.findViewById(R.id.pl_edit_title_ll);
        LinearLayout removePl_ll = (LinearLayout) dialog.findViewById(R.id.pl_remove_pl_ll);
        LinearLayout changeOrder_ll = (LinearLayout) dialog.findViewById(R.id.pl_change_order_ll);
        UtilityClass.setDrawableView(addSongs_ll, c);
        UtilityClass.setDrawableView(removeSongs_ll, c);
        UtilityClass.setDrawableView(edit_title_ll, c);
        UtilityClass.setDrawableView(removePl_ll, c);
        UtilityClass.setDrawableView(changeOrder_ll, c);
        Drawable editPl = UtilityClass.getDrawable(R.drawable.ic_dialog_edit_pl, c);
        Drawable removePl = UtilityClass.getDrawable(R.drawable.ic_dialog_remove_pl, c);
        Drawable addSong = UtilityClass.getDrawable(R.drawable.ic_dialog_add_song, c);
        Drawable removeSong = UtilityClass.getDrawable(R.drawable.ic_dialog_remove_song, c);
        Drawable changeOrder = UtilityClass.getDrawable(R.drawable.ic_dialog_change_order, c);
        int mainColor = shp.getSongTextColor();
        // Same flat-colour matrix as setHeaderSearchColors, built from the song text colour.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[]{0, 0, 0, 0, (mainColor & 0x00ff0000) / 65535, 0, 0, 0, 0, (mainColor & 0x0000ff00) / 255, 0, 0, 0, 0, (mainColor & 0x000000ff), 0, 0, 0, 1, 0});
        if (editPl != null)
            editPl.setColorFilter(filter);
        if (removePl != null)
            removePl.setColorFilter(filter);
        if (addSong != null)
            addSong.setColorFilter(filter);
        if (removeSong != null)
            removeSong.setColorFilter(filter);
        if (changeOrder != null)
            changeOrder.setColorFilter(filter);
        TextView editTitle = ((TextView) dialog.findViewById(R.id.pl_edit_title));
        TextView dropPlaylist = ((TextView) dialog.findViewById(R.id.pl_remove_pl));
        TextView addSongs = ((TextView) dialog.findViewById(R.id.pl_add_songs));
        TextView removeSongs = ((TextView) dialog.findViewById(R.id.pl_rm_songs));
        TextView changeOrder_tv = ((TextView) dialog.findViewById(R.id.pl_change_order));
        editTitle.setCompoundDrawablesWithIntrinsicBounds(editPl, null, null, null);
        dropPlaylist.setCompoundDrawablesWithIntrinsicBounds(removePl, null, null, null);
        addSongs.setCompoundDrawablesWithIntrinsicBounds(addSong, null, null, null);
        removeSongs.setCompoundDrawablesWithIntrinsicBounds(removeSong, null, null, null);
        changeOrder_tv.setCompoundDrawablesWithIntrinsicBounds(changeOrder, null, null, null);
        editTitle.setTextColor(mainColor);
        dropPlaylist.setTextColor(mainColor);
        addSongs.setTextColor(mainColor);
        removeSongs.setTextColor(mainColor);
        changeOrder_tv.setTextColor(mainColor);
        UtilityClass.setLineColor(dialog.findViewById(R.id.line8), c);
        UtilityClass.setLineColor(dialog.findViewById(R.id.line3), c);
        UtilityClass.setLineColor(dialog.findViewById(R.id.line2), c);
        UtilityClass.setLineColor(dialog.findViewById(R.id.line1), c);
        changeOrder_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent(c, ChangeOrderActivity.class);
                i.putExtra("NAME", shp.getPlaylist());
                // Request code 5 has no case in onActivityResult, so only a HOME extra in the
                // result acts.
                startActivityForResult(i, 5);
            }
        });
        removePl_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                final Dialog dg_delete_pl = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
                dg_delete_pl.requestWindowFeature(Window.FEATURE_NO_TITLE);
                UtilityClass.setDialogBorder(dg_delete_pl.getWindow(), c);
                dg_delete_pl.setContentView(R.layout.dialog_yes_no);
                dg_delete_pl.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
                TextView width = (TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_width);
                width.setWidth(h.getDialogWidth());
                TextView delete = ((TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_title));
                delete.setTextColor(shp.getSongTextColor());
                TextView delete1 = ((TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_text_sub));
                delete1.setTextColor(shp.getSongTextColor());
                TextView tv = ((TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_title));
                tv.setText(String.format(c.getString(R.string.rly_delete_pl), shp.getPlaylist()));
                tv.setTextColor(shp.getSongTextColor());
                UtilityClass.setLineColor(dg_delete_pl.findViewById(R.id.line0), c);
                UtilityClass.setLineColor(dg_delete_pl.findViewById(R.id.line1), c);
                Button yes = (Button) dg_delete_pl.findViewById(R.id.dg_yesNo_yes);
                Button no = (Button) dg_delete_pl.findViewById(R.id.dg_yesNo_no);
                UtilityClass.setButtonColor(yes, c);
                UtilityClass.setButtonColor(no, c);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The playlist is dropped from the database, and forgetPlaylist resets the
                        // screen to all songs.
                        if (shp.getPlaylist() != null) {
                            db = DBHelper.getInstance(c);
                            db.removePlaylist(shp.getPlaylist());
                            forgetPlaylist();
                        }
                        dg_delete_pl.dismiss();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dg_delete_pl.dismiss();
                    }
                });
                dg_delete_pl.show();
            }
        });
        addSongs_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent(c, AddSongsToPlaylist.class);
                i.putExtra("NAME", shp.getPlaylist());
                startActivityForResult(i, 0);
            }
        });
        removeSongs_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent(c, RemoveSongsFromPlaylist.class);
                i.putExtra("NAME", shp.getPlaylist());
                startActivityForResult(i, 1);
            }
        });
        edit_title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                final Dialog d = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.dialog_text_input);
                UtilityClass.setDialogBorder(d.getWindow(), c);
                TextView tv = ((TextView) d.findViewById(R.id.dg_text_input_title));
                tv.setText(getString(R.string.new_pl_name));
                tv.setTextColor(shp.getSongTextColor());
                d.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
                final EditText in = (EditText) d.findViewById(R.id.dg_text_input_edittext);
                in.setTextColor(shp.getSongTextColor());
                in.setHintTextColor(Helper.adjustAlpha(shp.getSongTextColor(), 99));
                NinePatchDrawable np = (NinePatchDrawable) UtilityClass.getDrawable(R.drawable.edit, c);
                d.findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
                int mainColor = shp.getSongTextColor();
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(new float[]{0, 0, 0, 0, (mainColor & 0x00ff0000) / 65535, 0, 0, 0, 0, (mainColor & 0x0000ff00) / 255, 0, 0, 0, 0, (mainColor & 0x000000ff), 0, 0, 0, 1, 0});
                if (np != null)
                    np.setColorFilter(f);
                UtilityClass.setBackGround(in, np);
                in.setTextColor(shp.getSongTextColor());
                in.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));
                Button button = (Button) d.findViewById(R.id.dg_text_input_button);
                UtilityClass.setButtonColor(button, c);
                button.setText(getString(R.string.save));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name dialog closes before the name is checked, so an empty or used
                        // name shows a toast and the typed text is gone.
                        if (d.isShowing())
                            d.dismiss();
                        final String newPlaylistName = in.getText().toString();
                        if (newPlaylistName.length() == 0) {
                            h.ToastMaster(getString(R.string.enter_something));
                        } else {
                            db = DBHelper.getInstance(c);
                            if (db.isPlaylistNameUsed(newPlaylistName)) {
                                h.ToastMaster(getString(R.string.pl_name_already_used));
                            } else {
                                // The old name is captured before the rename runs on another
                                // thread, while the header and stored name change at once.
                                final String s = shp.getPlaylist();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        db = DBHelper.getInstance(c);
                                        db.changePlName(s, newPlaylistName);
                                    }
                                }).start();
                                TV_TITLE.setText(newPlaylistName);
                                shp.setPlaylist(newPlaylistName);
                            }
                        }
                    }
                });
                d.show();
            }
        });
        dialog.show();
    }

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

        // The checkbox shows the stored finish-song option, and each click flips both the icon and
        // the stored value.
        setCheckBox(shp.getSleeptimerFinishSong(), checkBox);
        checkBox.setTextColor(shp.getSongTextColor());

        dialog_sleep.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
        dialog_sleep.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckBox(!shp.getSleeptimerFinishSong(), checkBox);
                shp.setSleeptimerFinishSong(!shp.getSleeptimerFinishSong());
            }
        });

        final MySeekBar sleep = dialog_sleep.findViewById(R.id.sleep_seek);
        int sleepProgressMin;
        // The sleep bar runs from 0 to 60 whole minutes.
        sleep.setMax(60);
        setSeekbar(sleep);

        // sleepProgressSec is in seconds and the seek bar counts whole minutes, rounded up so a
        // running timer shows the minutes chosen: 150 s shows as 3, and only 0 s shows as off.
        sleepProgressMin = (sleepProgressSec + 59) / 60;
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
                // The chosen minutes go to MusicService as the "time" extra with the SLEEP action.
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
                // With a step size of 1 the rounding returns the progress unchanged, 7 stays 7, so
                // setProgress sets the value it already has. Only the label changes.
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

    /**
     * Shown when no playlist exists yet. "New" closes it and opens the create dialog; "import"
     * opens ImportPlaylists and leaves it open.
     */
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
                startActivity(new Intent(c, ImportPlaylists.class));
            }
        });
    }

    /**
     * An empty or already used name shows a toast and keeps the dialog open. A valid name creates
     * the playlist and opens AddSongsToPlaylist with NEW set, under request code 0.
     */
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
        // Colour components for the same flat-colour matrix used elsewhere.
        float blue = colorB & 0x000000FF;
        float green = (colorB & 0x0000FF00) / 255;
        float red = (colorB & 0x00FF0000) / (65535);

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
     * All three radios are set off, and then the one for code 0, 1 or 2 is set on. Any other code
     * leaves all three off.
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

    /**
     * New radio drawables are loaded and tinted with the song text colour on every call.
     */
    private void setRadioButton(RadioButton rb, boolean checked) {
        int colorB = shp.getSongTextColor();
        float blue = colorB & 0x000000FF;
        float green = (colorB & 0x0000FF00) / 255;
        float red = (colorB & 0x00FF0000) / (256 * 256);
        ColorMatrixColorFilter filterRange = new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0});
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

        // A HOME extra from any child screen clears the filters, whatever the request code or
        // result.
        if (intent != null && intent.hasExtra("HOME")) {
            menuClickedHome();
            return;
        }
        switch (requestCode) {
            case 0:
            case 1:
            case 3:
                // Request codes 0, 1 and 3 can return LIST: that playlist becomes the only filter,
                // and onPost rebuilds the screen.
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
                        // NEW_PL opens the create dialog only when the result comes from the
                        // playlist browser.
                        if (intent.hasExtra("NEW_PL") && requestCode == 3) {
                            showAddPlaylistDialog();
                        }
                    }
                }
                break;
            case 2:
                // After settings, an EXCL of "yes" re-sorts the active list when no playlist,
                // album or query is shown. The list and buttons are then redrawn, and REFRESH is
                // broadcast.
                if (intent != null && intent.hasExtra("EXCL")) {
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
            // Codes 4, 6, 8 and 9 only store the new filter and clear the others. onResume then
            // reaches onPost, which reads these values and builds the list.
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
     * After the shown playlist is removed the active list goes back to all songs and the
     * selection, stored index and service index all go to 0. Then "RM_PL" is broadcast and the
     * home header is set.
     */
    private void forgetPlaylist() {
        ActiveSongList.setActiveSongs(allSongs.getAllSorted(shp.getSortBy()), c);
        refreshSongList();
        shp.setPlaylist(null);
        // The list scrolls back to the top, and the first song becomes current in INDEX, shp and
        // the service.
        lv.setSelection(0);
        setIndex(0);
        shp.setSongIndex(INDEX);
        setMusicServiceIndex(shp.getSongIndex());
        setSongBackground();
        getApplicationContext().sendBroadcast(new Intent("RM_PL"));
        setHeader(true, null, null);
    }

    /**
     * The query is stored only when it finds songs. On an empty result the active song list and
     * the stored query are left as they were.
     */
    private void search(String query, int subId) {
        // The search runs over ActiveSongList with the sub-id, 0 to 3 as passed by the dialog.
        List<Item> list = ActiveSongList.searchSong(query, subId);

        if (list.size() == 0) {
            h.ToastMaster(getString(R.string.nothing_found));
            return;
        }
        setSearchQuery(query, subId);

        // With a playlist or album shown, its name stays as the header title with the query in the
        // subtitle; otherwise the query itself is the title.
        if (shp.getPlaylist() != null) {
            setHeader(false, shp.getPlaylist(), getString(R.string.playlist) + " : " + getString(R.string.searching) + " : " + query);
        } else if (shp.getAlbum() != null) {
            setHeader(false, shp.getAlbum(), getString(R.string.album) + " : " + getString(R.string.searching) + " : " + query);
        } else {
            setHeader(false, query, getString(R.string.searching));
        }

        // The results become the active list, and setIndexContent finds or replaces the playing
        // song.
        ActiveSongList.setActiveSongs(list, c);
        refreshSongList();
        setIndexContent();
    }

    private void handleRepeat(boolean clicked) {
        Intent i;
        Button repeat = findViewById(R.id.repeatbutton);
        Button shuffle = findViewById(R.id.shufflebutton);

        // A click toggles repeat. Turning it on also turns shuffle off, because both are never on
        // together.
        if (clicked) {
            if (shp.getRepeat()) {
                i = new Intent("com.selmezo.music.action.REPEAT_OFF");
                shp.saveRepeat(false);
                UtilityClass.setBackGround(repeat, drw_main_re_off);
            } else {
                if (shp.getShuffle()) { //turn off shuffle if necessary
                    Intent iS = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                    UtilityClass.setBackGround(shuffle, drw_main_sh_off);
                    shp.saveShuffle(false);
                    iS.setClass(c, MusicService.class);
                    startService(iS);
                    // Turning shuffle off restores the list order, so the playing song is found
                    // again.
                    ActiveSongList.changeShuffle(false, c);
                    refreshSongList();
                    setIndexContent();
                }
                i = new Intent("com.selmezo.music.action.REPEAT_ON");
                shp.saveRepeat(true);
                UtilityClass.setBackGround(repeat, drw_main_re_on);
            }
        } else {
            // Without a click, the stored mode is sent to the service again and the icon matched
            // to it; onPost calls this path.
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

    private void handleShuffle(boolean clicked) {
        Intent i;
        Button shuffle = findViewById(R.id.shufflebutton);
        Button repeat = findViewById(R.id.repeatbutton);

        if (clicked) {
            // A click toggles shuffle, and the active list is reshuffled or restored through
            // ActiveSongList.changeShuffle.
            if (shp.getShuffle()) {
                i = new Intent("com.selmezo.music.action.SHUFFLE_OFF");
                shp.saveShuffle(false);
                UtilityClass.setBackGround(shuffle, drw_main_sh_off);
                ActiveSongList.changeShuffle(false, c);
            } else {
                // Turning shuffle on turns repeat off first.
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
            // The list order changed, so the list is redrawn and the playing song found again.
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
        // On API 26 and above this goes through startForegroundService, which requires the service
        // to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
    }

    private void setShuffle(boolean shuffle) {
        // Writes the ShuffleOn flag straight to the default preferences.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("ShuffleOn", shuffle);
        editor.apply();
    }

    private void showEditTagsDialog(final int pos) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        GradientDrawable d = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, c);
        // The dialog border stroke is 20 px in the line colour.
        d.setStroke(20, shp.getColorLine());
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.setContentView(R.layout.dialog_edit_metatags);

        final EditText title = (EditText) dialog.findViewById(R.id.dialog_title);
        final EditText artist = (EditText) dialog.findViewById(R.id.dialog_artist);
        final EditText album = (EditText) dialog.findViewById(R.id.dialog_album);

        NinePatchDrawable titleBack = (NinePatchDrawable) UtilityClass.getDrawable(R.drawable.edit, c);
        int color = shp.getSongTextColor();

        // Colour components for the same flat-colour matrix, built from the song text colour.
        float red = ((0xff << 16) & color) / 0xffff;
        float green = ((0xff << 8) & color) / 0xff;
        float blue = 0xff & color;

        float colorMatrix[] = {
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0
        };

        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        titleBack.setColorFilter(colorFilter);

        UtilityClass.setBackGround(title, titleBack);
        title.setTextColor(shp.getSongTextColor());
        title.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        // Each field gets its own copy of the drawable, as a drawable keeps one set of bounds.
        Drawable artistBack = titleBack.getConstantState().newDrawable();
        artistBack.setColorFilter(colorFilter);
        UtilityClass.setBackGround(artist, artistBack);
        artist.setTextColor(shp.getSongTextColor());
        artist.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        Drawable albumBack = titleBack.getConstantState().newDrawable();
        albumBack.setColorFilter(colorFilter);
        UtilityClass.setBackGround(album, albumBack);
        album.setTextColor(shp.getSongTextColor());
        album.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        title.setWidth(h.getDialogWidth());
        // The three fields start with the tags of the song at pos in the active list.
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
                // The song counts as current when pos equals the stored index.
                if (pos == shp.getSongIndex()) {
                    isCurrent = true;
                }
                // While an album is shown, the header title and stored album follow the edited
                // album name.
                if (shp.getAlbum() != null) {
                    TV_TITLE.setText(album.getText().toString());
                    shp.setAlbum(album.getText().toString());
                }

                // The old item comes from the adapter at pos. The new item copies every field
                // except artist, title and album.
                Item oldItem = (Item) lv.getAdapter().getItem(pos);

                Item newItem = new Item(artist.getText().toString(),
                        title.getText().toString(), album.getText().toString(),
                        oldItem.duration, oldItem.file, oldItem.uri_id, oldItem.track_nr, oldItem.album_id, oldItem.hash
                );

                // write the edited tags, replacing the old item
                h.editTag(newItem, oldItem);

                // For the current song the notification text is updated through the bound service,
                // so mServer must be set.
                if (isCurrent) {
                    mServer.myNotification(artist.getText().toString(),
                            title.getText().toString());
                }

                refreshSongList();
                // Editing can move the song in the list, so its index is found again by id and
                // sent to the service.
                setIndex(searchSong());
                setMusicServiceIndex(INDEX);
                setFocus(INDEX, false, true);
                dialog.dismiss();
            }
        });
    }

    private void setFocus(int index, boolean onlySmoothScroll,
                          boolean smoothScroll) {
        // With smoothScroll, a request for the position already in currentFocus is skipped;
        // without it, the task always runs.
        if ((smoothScroll && index != currentFocus) || !smoothScroll) {
            new SetFocusAsync(index, onlySmoothScroll).execute(0);
        }
    }

    private void handleSongBackground() {
        // Three cases: no current song paints every row inactive, a visible current row is
        // highlighted, and an off-screen one has its old highlight cleared, but only if one was
        // painted.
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
        // Resets the last highlighted row to the inactive colours; songItem is null until
        // setSongBackground has run.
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
        // getChildAt returns null beyond the attached rows, so only the rows on screen are
        // repainted.
        for (int i = 0; i < lv.getCount(); i++) {
            View view = lv.getChildAt(i);
            if (view != null) {
                LinearLayout li = (LinearLayout) view.findViewById(R.id.ll);
                if (li != null) {
                    if (shp == null) {
                        shp = new SharedPref(c);
                    }

                    li.setBackgroundColor(shp.getSongColorInactive());

                    // The text of the remembered songItem is reset too. A NullPointerException, as
                    // when none was highlighted, is caught.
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
        removeSongBackground();

        setBackgroundColor = true;
        // The playing row's child index is INDEX minus the first visible position: INDEX 14 with
        // row 10 at the top gives child 4. A row above or below the screen gives no child, and the
        // method returns.
        int firstViewPos = 0;
        try {
            firstViewPos = INDEX - lv.getFirstVisiblePosition();
        } catch (NullPointerException e) {
            // not init yet
        }
        View view = lv.getChildAt(firstViewPos);
        if (view == null) return;

        // The painted row is kept in songItem so that removeSongBackground can reset it later.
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

        // Every button vibrates first when that option is on, with the stored strength.
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(shp.getVibStrength());
                }

                // "pause" means nothing is playing, so PLAY is sent; otherwise PAUSE. The icon
                // changes only when the service broadcasts BUTTON_PLAY or BUTTON_PAUSE.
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

                // Without shuffle the list moves one row ahead before the service answers. With
                // shuffle the next song is unknown here, so the SET_FOCUS broadcast moves the
                // focus.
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

                // Goes through the HANDLE_SHUFFLE broadcast to handleShuffle(true), so it works
                // only while onPost's receivers are registered.
                sendBroadcast(new Intent("HANDLE_SHUFFLE"));
            }
        });

        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shp.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(shp.getVibStrength());
                }

                sendBroadcast(new Intent("HANDLE_REPEAT"));
            }
        });

    }

    private void setCheckBox(boolean checked, CheckBox box) {
        Drawable d;
        // A fresh check drawable is loaded and tinted with the song text colour on each call.
        if (checked) {
            d = UtilityClass.getDrawable(R.drawable.check_on, c);
        } else {
            d = UtilityClass.getDrawable(R.drawable.check_off, c);
        }

        float[] colorMatrix;

        int color = shp.getSongTextColor();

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

    /**
     * Tints both thumb and track of the given bar with the song text colour. The sleep dialog uses
     * it; mutate() keeps other bars' drawables untouched.
     */
    private void setSeekbar(MySeekBar s) {
        ColorMatrixColorFilter colorFilter;
        int color = shp.getSongTextColor();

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

        Drawable d = s.getSeekBarThumb().mutate();
        d.setColorFilter(colorFilter);
        s.setThumb(d);

        d = s.getProgressDrawable().mutate();
        d.setColorFilter(colorFilter);
        s.setProgressDrawable(d);
    }

	/**
	 * Recolours the scheme dialog after a new scheme is stored, including the border stroke.
	 */
	private void refreshSchemeDialogColor(Dialog dialog) {
		((TextView) dialog.findViewById(R.id.dg_choose_color_text_sub)).setTextColor(shp.getSongTextColor());
		((TextView) dialog.findViewById(R.id.dg_choose_color_title)).setTextColor(shp.getSongTextColor());
		UtilityClass.setButtonColor((Button) dialog.findViewById(R.id.dg_choose_color_done), c);
		dialog.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
		UtilityClass.setLineColor(dialog.findViewById(R.id.line0), c);
		GradientDrawable drw_dialog_border = ((GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, c));
		if (drw_dialog_border != null) {
			drw_dialog_border.setStroke(10*2, shp.getColorLine());
		}
		UtilityClass.setDialogBorder(dialog.getWindow(), c);
	}

	private void onPost() {
		// The list and seek bar views must exist before anything else here, so initLayoutContent
		// runs first.
		initLayoutContent();
		if (shp.getPlaylist() != null) {
			// The broadcast tells whether a playlist is shown.
			getApplicationContext().sendBroadcast(new Intent("SHOW_PL"));
		} else {
			getApplicationContext().sendBroadcast(new Intent("RM_PL"));
		}

		initHeader();

		lv.setFastScrollEnabled(shp.getEnableScrollbar());
		// On API 19 the fast scroller stays visible whenever it is enabled.
		if (Build.VERSION.SDK_INT == 19) {
            lv.setFastScrollAlwaysVisible(shp.getEnableScrollbar());
        }

		// A new update thread is started on every call; the one started before is ended first, so
		// only the latest runs.
		if (seekbarUpdateThread != null) seekbarUpdateThread.interrupt();
		seekbarUpdateThread = new SeekbarUpdateThread();
		seekbarUpdateThread.start();
		seek_bar.setProgress(0);

		// The adapter wraps ActiveSongList.activeSongs, so later changes to that list appear after
		// notifyDataSetChanged.
		iadapter = new ItemAdapter(this, ActiveSongList.activeSongs, shp.getShowAlbumCover());
		lv.setAdapter(iadapter);

		// Posted so that it runs after the list has laid out its rows, which the focus and
		// highlight code need.
		lv.post(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor = false;
				setIndex(searchSong());

				// A pending resumeIndex wins over the playing song once, and is then cleared.
				if (resumeIndex == -1) {
					setFocus(INDEX, false, false);
				} else {
					setFocus(resumeIndex, false, false);
					resumeIndex = -1;
				}

				setInactiveColor();
				handleSongBackground();

				shp.setSongIndex(INDEX);
				// With MusicService.state 2, the saved progress is shown only when it belongs to
				// the song at the stored index, compared by hash. An index past the list end is
				// caught.
				if (MusicService.state == 2 && shp.getSongIndex() != -1 && shp.getProgressId() != -1) {

					try {
						if (ActiveSongList.activeSongs.get(shp.getSongIndex()).hash == shp.getProgressId()) {
							int MAX = (int) ActiveSongList.activeSongs.get(shp.getSongIndex()).duration;
							setSeekText(UtilityClass.timeConverter(shp.getProgress(), MAX), UtilityClass.timeConverter(MAX, MAX));
							seek_bar.setMax(MAX);
							seek_bar.setProgress(shp.getProgress());
						}
					} catch (IndexOutOfBoundsException e) {

					}
				}
			}
		});

		// Updates the count at once, before the posted block finds the index again.
		setSongCount(INDEX + 1, ActiveSongList.getCount());
		if (shp == null) {
			shp = new SharedPref(c);
		}
		shp.setSongIndex(INDEX);
		refreshSongList();

		// Marks the screen as shown for MusicService, and then registers every action onBroadcast
		// handles apart from the two from onResume.
		MusicService.VISIBLE = true;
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
		registerReceiver(onBroadcast, new IntentFilter("MENU_HOME"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_PL"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_ALBUM"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_ARTIST"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_FAV"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_FOLDER"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SLEEP"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SORT"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SEARCH"));
		registerReceiver(onBroadcast, new IntentFilter("EQUALIZER"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SETT"));
		registerReceiver(onBroadcast, new IntentFilter("EDIT_PL"));
		registerReceiver(onBroadcast, new IntentFilter("RIGHT_DRAWER"));
		registerReceiver(onBroadcast, new IntentFilter("ADAPTER_CLEAR"));

		// Clears any pause flag so the new updater runs.
		if (seekbarUpdateThread != null) {
			synchronized (seekbarUpdateThread) {
				seekbarUpdateThread.proceed();
			}
		}

		// Binds with BIND_AUTO_CREATE, so the service is created if needed; mConnection sets
		// mServer when it connects.
		Intent mServiceIntent = new Intent(this, MusicService.class);
		bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		setBackgroundColor = false;


		// Without a click, both calls push the stored shuffle and repeat modes to the service and
		// match the icons.
		handleShuffle(false);
		handleRepeat(false);


		// With no filter stored, the header shows the search field.
		if ((shp.getQueryPref() == null) && (shp.getPlaylist() == null) && (shp.getAlbum() == null) &&
				(shp.getArtist() == null) && (shp.getFavoriteStars() == -1) && (shp.getFolder() == null)) {
			setHeader(true, null, null);
		}

		if (shp.getPlaylist() != null) {

			db = DBHelper.getInstance(c);
			// A stored playlist is shown only if that name still exists in the database; one
			// deleted elsewhere is forgotten.
			if (db.isPlaylistNameUsed(shp.getPlaylist())) {
				setContent(1, shp.getPlaylist(), -1);
			} else forgetPlaylist();
		} else if (shp.getArtist() != null && shp.getAlbum() != null) {

			// Rebuilds the stored filter in this order: artist with album, album, artist, folder,
			// stars. A stored search alone only sets the header text.
			setContent(5, shp.getArtist() + " : " + shp.getAlbum(), -1);
		} else if (shp.getAlbum() != null) {

			setContent(0, shp.getAlbum(), -1);
		} else if (shp.getArtist() != null) {

			setContent(2, shp.getArtist(), -1);
		} else if (shp.getFolder() != null) {

			setContent(3, shp.getFolder(), -1);
		} else if (shp.getFavoriteStars() != -1) {

			setContent(4, "" + shp.getFavoriteStars(), shp.getFavoriteStars());
		} else if (shp.getQueryPref() != null) {

			setHeader(false, shp.getQueryPref(), getString(R.string.search));
		}

		// MusicService.state 0 shows the pause icon. Otherwise the play icon shows when
		// getSavedPreferences is 1 or the last close was not clean, and the pause icon in every
		// other case.
		if (MusicService.state == 0) {
			UtilityClass.setBackGround(mPlayButton, drw_main_pause);
			playTag = "play";
		} else if (shp.getSavedPreferences() == 1 || !shp.getClosedCorrect()) {
			UtilityClass.setBackGround(mPlayButton, drw_main_play);
			playTag = "pause";
		} else {
			UtilityClass.setBackGround(mPlayButton, drw_main_pause);
			playTag = "play";
		}

		// A saved header search is run again and put back into the field.
		if (headerSearch && shp.getHeaderSearch() != null) {
			setSearchContent(shp.getHeaderSearch());
			filter.setText(shp.getHeaderSearch());
		}

		// Cleared on every onPost.
		shp.setClosedCorrect(false);

		final View topLayout = findViewById(R.id.top_layout);
		// IS_DIALOG_SHOWN keeps a repeated onPost from opening a second scheme dialog.
		final boolean IS_DIALOG_SHOWN = dg_choose_color != null && dg_choose_color.isShowing();

		// First start: show the instruction overlay and let the user pick a colour scheme
		if (!shp.getDisplayInit() && !IS_DIALOG_SHOWN) {

			// Closing the overlay calls shp.setDisplayInit, so it is not shown again; the scheme
			// dialog is closed on its own.
			topLayout.setVisibility(View.VISIBLE);
			final ImageView instructionClose = (ImageView) findViewById(R.id.instruction_close);
			instructionClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					topLayout.setVisibility(View.INVISIBLE);
					shp.setDisplayInit();
				}
			});
			dg_choose_color = new Dialog(this, R.style.CustomDialogTheme);
			dg_choose_color.requestWindowFeature(Window.FEATURE_NO_TITLE);
			UtilityClass.setDialogBorder(dg_choose_color.getWindow(), c);
	        dg_choose_color.setContentView(R.layout.dialog_choose_color);
			dg_choose_color.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

			Button done = (Button)dg_choose_color.findViewById(R.id.dg_choose_color_done);
			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dg_choose_color.dismiss();
				}
			});

			((TextView) dg_choose_color.findViewById(R.id.dg_choose_color_width)).setWidth(h.getDialogWidth());
			((TextView) dg_choose_color.findViewById(R.id.dg_choose_color_text_sub)).setTextColor(shp.getSongTextColor());
			((TextView) dg_choose_color.findViewById(R.id.dg_choose_color_title)).setTextColor(shp.getSongTextColor());
			UtilityClass.setLineColor(dg_choose_color.findViewById(R.id.line0), c);
			UtilityClass.setButtonColor((Button) dg_choose_color.findViewById(R.id.dg_choose_color_done), c);
			((CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color1)).setBorderColor(shp.getColorLine());

			final CircleImageView button_black = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color1);
			final CircleImageView button_white = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color2);
			final CircleImageView button_blue = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color3);
			final CircleImageView button_orange = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color4);
			final CircleImageView button_purple = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color5);
			final CircleImageView button_green = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color6);
			final CircleImageView button_blue_orange = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color7);
			// cvs holds all seven scheme buttons so that their borders can be reset together.
			final ArrayList<CircleImageView> cvs = new ArrayList<>();
			cvs.add(button_black);
			cvs.add(button_white);
			cvs.add(button_blue);
			cvs.add(button_orange);
			cvs.add(button_purple);
			cvs.add(button_green);
			cvs.add(button_blue_orange);
			final ColorTemplates ct = new ColorTemplates(c);
			button_black.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each scheme button stores its colours and redraws the screen, resets every
					// border to the line colour, marks itself in red and recolours the dialog.
					setColorScheme(ct.blackDesign);
					setColorSchemeButtonsBorder(cvs);
					button_black.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_white.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.whiteDesign);
					setColorSchemeButtonsBorder(cvs);
					button_white.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_blue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.blueDesign);
					setColorSchemeButtonsBorder(cvs);
					button_blue.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_orange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.orangeDesign);
					setColorSchemeButtonsBorder(cvs);
					button_orange.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_purple.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.purpleDesign);
					setColorSchemeButtonsBorder(cvs);
					button_purple.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_green.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.greenDesign);
					setColorSchemeButtonsBorder(cvs);
					button_green.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_blue_orange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.blue_orangeDesign);
					setColorSchemeButtonsBorder(cvs);
					button_blue_orange.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			// The black scheme is marked as chosen when the dialog first opens.
			setColorSchemeButtonsBorder(cvs);
			button_black.setBorderColor(UtilityClass.getColor(R.color.red, c));

        	if (!dg_choose_color.isShowing()) {
				dg_choose_color.show();
			}
		}

	}

	private void setColorSchemeButtonsBorder(ArrayList<CircleImageView> cvs) {
		for (CircleImageView cv : cvs) {
			cv.setBorderColor(shp.getColorLine());
		}
	}

	private void refreshColorScheme() {

		// Reapplies the stored colours: header, screen, rows and buttons. REFRESH is then
		// broadcast.
		initHeader();
		setColors();
		setInactiveColor();
		handleSongBackground();
		refreshSongList();
		refreshButtons();
		getApplicationContext().sendBroadcast(new Intent("REFRESH"));

	}

	private void setColorScheme(int[] colorScheme) {
		// The array is read from index 0 to 11, one stored colour each, so a shorter array throws
		// ArrayIndexOutOfBoundsException.
		shp.setSongColor(colorScheme[0]);
		shp.setSongColorInactive(colorScheme[1]);
		shp.setColorMain(colorScheme[2]);
		shp.setButtonColor(colorScheme[3]);
		shp.setButtonColorInactive(colorScheme[4]);
		shp.setSeekbarColor(colorScheme[5]);
		shp.setSongTextColor(colorScheme[6]);
		shp.setColorLine(colorScheme[7]);
		shp.setTextColorSub(colorScheme[8]);
		shp.setColorScrollbar(colorScheme[9]);
		shp.setShuffleRepeatOn(colorScheme[10]);
		shp.setActiveSongColor(colorScheme[11]);
		refreshColorScheme();
	}

	private void fetchMusic() {
		// Portrait is locked during the fetch and freed again on DONE_FETCHING.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// When the check fails, the black view is shown; its text changes in
			// onRequestPermissionsResult.
			if (UtilityClass.checkPermissions(mainActivity)) {
				showLoadingView();
			} else {
				mDrawer.removeView(mainView);
				mDrawer.removeView(loadView);
				mDrawer.removeView(blackView);
				mDrawer.addView(blackView);
			}
		} else {
			showLoadingView();
		}
	}
	private void showLoadingView() {
		// Switches to the loading view and starts the fetch off the UI thread. Its outcome arrives
		// through the DONE_FETCHING and NO_MUSIC broadcasts registered in onResume.
		mDrawer.removeView(mainView);
		mDrawer.removeView(loadView);
		mDrawer.removeView(blackView);
		mDrawer.addView(loadView, 0);

		TextView loadSub = (TextView) findViewById(R.id.load_text);
		loadSub.setText(c.getString(R.string.pd_dg_onCr_sub_fetch));

		new MusicFetcherAsync().execute();
	}
	private class MusicFetcherAsync extends AsyncTask<URL, Integer, Void> {
		@Override
		protected Void doInBackground(URL... url) {
			// The fetcher gets the current mUri, so an opened file is included, and the URI is
			// cleared after the run.
			MusicFetcher musicFetcher = new MusicFetcher(
					getApplicationContext().getContentResolver(),
					getApplicationContext(),
					mUri);
			musicFetcher.run();
			mUri = null;
			return null;
		}
	}
	class SetFocusAsync extends AsyncTask<Integer, String, Boolean> {
		final boolean onlySmoothScroll;
		int selectPos;
		int pos;
		SetFocusAsync(int p, boolean onlySmoothScroll) {
			this.pos = p;
			this.onlySmoothScroll = onlySmoothScroll;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Reads list positions off the UI thread and decides whether pos lies outside the rows
			// on screen.
			currentFocus = pos;
			try {
				// The last visible row counts as outside, because it may be cut off. With rows 10
				// to 21 visible, pos 21 or 5 scrolls and pos 15 does not.
				if (pos < lv.getFirstVisiblePosition() || pos >= lv.getLastVisiblePosition()) {
					int diff = (lv.getLastVisiblePosition() - lv.getFirstVisiblePosition()) + 1;
					if (diff > ITEMS_VISIBLE) {
						ITEMS_VISIBLE = diff;
					}
					selectPos = pos;
					return true;
				}
			}catch (NullPointerException e) {

			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The selection is posted to the list, and the highlight is always updated, scrolled
			// or not.
			if (result) {
				lv.clearFocus();
				lv.post(new Runnable() {
					@Override
					public void run() {
						lv.setSelection(selectPos);
					}
				});
			}
			handleSongBackground();
		}
	}

}
