package com.selmezo.music;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.FastscrollThemedListView;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.MusicFetcher;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.activities.ShowAlbums;
import com.selmezo.music.activities.ShowAllPlaylists;
import com.selmezo.music.activities.ShowArtists;
import com.selmezo.music.activities.ShowFolders;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.ressourcen.itemadapter.ItemAdapter;
import com.selmezo.settings.main.EqualizerMain;
import com.selmezo.settings.main.Settings_Main;
import com.selmezo.wittex.R;
import java.util.ArrayList;
import java.util.List;

/*
    Hauptansicht der App
 */
public class MainActivity extends BaseActivity {

    private int ITEMS_VISIBLE; //Anzahl der Listenelemente auf dem Bildschirm

    /**
     * Background updater for the seek bar and time labels. It polls every 500 ms and only writes
     * while the service is prepared and playing. pause() and proceed() let the seek listener stop
     * it while the user drags the thumb.
     */
    public final class SeekbarUpdateThread extends Thread{
        boolean fPause = false;

        public void run() {
            while (true) {
                try {
                    Thread.sleep(500);
                    if(MusicService.prepared && MusicService.isPlaying() ){
                        seek_bar.setMax(MusicService.MAX);
                        seek_bar.setProgress(MusicService.getCurrentPos());
                        setSeekText(UtilityClass.timeConverter(MusicService.getCurrentPos(), MusicService.MAX), UtilityClass.timeConverter(MusicService.MAX, MusicService.MAX));
                    }
                } catch (Exception e) {}

                // The flag is rechecked after each poll, so a pause takes effect after the current
                // 500 ms tick at the latest. The while loop keeps waiting through spurious wakeups
                // until proceed() clears the flag.
                synchronized (this){
                    while(fPause){
                        try {
                            wait();} catch (Exception e) {e.printStackTrace();}
                    }
                }
            }
        }

        public void pause(){
            fPause = true;
        }

        /**
         * notifyAll() requires holding this thread's monitor, or it throws
         * IllegalMonitorStateException. Callers must wrap it in synchronized on the thread object,
         * as the seek listener does.
         */
        public void proceed() {
            this.fPause = false;
            notifyAll();
        }
    }

    //MusicService
    private MusicService mServer;
    private Uri mUri;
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
    public static String playTag;
    private boolean mBounded;
    /**
     * The thread is static and shared by all instances, so the listeners null-check it before use.
     */
    private static SeekbarUpdateThread seekbarUpdateThread;
    private static int sleepProgressSec;
    private static int currentFocus = 0;

    /**
     * INDEX is the position of the current song in the active song list.
     */
    public static int INDEX;
    private int resumeIndex = -1;

    private DBHelper db;
    public ItemAdapter iadapter;
    private ImageView logo;

    private AllSongs allSongs;
    private Helper h;
    private View blackView;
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

    private static FastscrollThemedListView lv;

    private Drawable drw_main_back, drw_main_fwrd, drw_main_play, drw_main_pause, drw_main_re_on, drw_main_re_off, drw_main_sh_on, drw_main_sh_off;

     private TextView TV_SUB;
    private TextView TV_TITLE;
    private LinearLayout LL_TITLE;


    //Empfängt Broadcasts des Musicservice und Menu
    private final BroadcastReceiver onBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String throws a NullPointerException, so every broadcast sent
            // here must carry an action.
            switch (intent.getAction()) {
                case "BUTTON_PLAY":
                    // BUTTON_PLAY only swaps the resources when the current tag is "pause", so
                    // repeated play broadcasts do nothing. playTag must already be set, or
                    // equals() throws.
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
                    // A missing INDEX extra, or the index already shown, is ignored so the list is
                    // not scrolled again for the current song.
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
                    if (intent.hasExtra("ON")) {
                        Button button3 = (Button) findViewById(R.id.shufflebutton);
                        if (intent.getBooleanExtra("ON", false))
                            UtilityClass.setBackGround(button3, drw_main_sh_on);
                        else
                            UtilityClass.setBackGround(button3, drw_main_sh_off);
                    }
                    break;
                case "REPEAT":
                    if (intent.hasExtra("ON")) {
                        Button button2 = (Button) findViewById(R.id.repeatbutton);
                        if (intent.getBooleanExtra("ON", false))
                            UtilityClass.setBackGround(button2, drw_main_re_on);
                        else
                            UtilityClass.setBackGround(button2, drw_main_re_off);
                    }
                    break;
                case "HANDLE_SHUFFLE":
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
                    // With no playlists a dialog is shown instead of an empty playlist screen.
                    if (h.getPlaylistCount() == 0)
                        showNoPlaylistDialog();
                    else {
                        Intent activityIntent = new Intent(c, ShowAllPlaylists.class);
                        // The request codes 2, 3, 4, 6 and 8 tell the returning screens apart in
                        // the result callback.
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
                    Intent intentSet = new Intent(c, Settings_Main.class);
                    startActivityForResult(intentSet, 2);
                    break;
                // PLAYLIST - BEARBEITEN
                case "EDIT_PL":
                    menuClickedEditPlaylist();
                    break;
                // RECHTER DRAWER - INHALT SETZEN
                case "RIGHT_DRAWER":
                    setContent(intent.getIntExtra("ID", 0), intent.getStringExtra("TITLE"), 0);
                    mDrawer.closeDrawer(Gravity.END);
                    break;
                // DONE FETCHING
                case "DONE_FETCHING":
                    mUri = null;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    long itemFetched;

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
                            // The branch above has already cleared every filter, so this block
                            // only acts when the song was found in the full list. There the
                            // filters are cleared without resetting the header.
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
                        // Without a selection, the active list is rebuilt from all songs using the
                        // saved sort and search query.
                        ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(), shp.getQueryByPref(), AllSongs.songItems, c);
                    }
                    // All three views are detached first, because addView throws if the child
                    // still has a parent. Index 0 puts the content before the drawer panes.
                    mDrawer.removeView(loadView);
                    mDrawer.removeView(mainView);
                    mDrawer.removeView(blackView);
                    mDrawer.addView(mainView, 0);
                    onPost();
                    break;
                // NO MUSIC
                case "NO_MUSIC":
                    // This uses the same detach-then-add order as DONE_FETCHING, this time showing
                    // the empty-library view.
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
            playOnClick(position);
        }
    };

    /**
     * This runs on every scroll callback, so handleSongBackground is called often while the list
     * moves.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int first, int visible,
                             int total) {
            handleSongBackground();
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        int p = 0;

        // p keeps the last reported progress so that onStopTrackingTouch seeks to where the thumb
        // was released. Only user moves update the left label, using the duration of the song at
        // INDEX. An empty active list or a stale INDEX throws IndexOutOfBounds, which is ignored,
        // so the label then stays unchanged.
        public void onProgressChanged(SeekBar seek_bar, int i, boolean fromUser) {
            p = i;
            try {
                if (fromUser) {
                    seek_min.setText(UtilityClass.timeConverter(i, (int) ActiveSongList.activeSongs.get(INDEX).duration));
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }

        // Pausing the updater while dragging keeps the 500 ms poll from pulling the thumb back to
        // the playback position.
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekbarUpdateThread != null) {
                synchronized (seekbarUpdateThread) {
                    seekbarUpdateThread.pause();
                }
            }
        }

        // The seek is sent only while bound, and a NullPointerException from it is ignored. The
        // bar is set to p right away so it shows the released position before the updater resumes.
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mBounded)
                try {
                    MusicService.seekTo(p);
                } catch (NullPointerException e) {
                }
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
    /**
     * A radio button and its surrounding row map to the same sort key. Any other view falls
     * through to sort 2. Choosing the sort already in use gives -1: the dialog still closes, but
     * nothing is re-sorted.
     */
    private final View.OnClickListener rad_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog_sort.isShowing())
                dialog_sort.dismiss();

            int id = v.getId();
            int i;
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
                // With no filter active, the list is rebuilt as a copy of all songs in the new
                // order. With any filter, only the current active list is re-sorted, so the filter
                // is kept.
                if(shp.getPlaylist() == null &&
                              shp.getAlbum() == null &&
                              shp.getQueryPref() == null &&
                              shp.getArtist() == null &&
                              shp.getFavoriteStars() == -1 &&
                              shp.getFolder() == null)
                    ActiveSongList.setActiveSongs(new ArrayList<>(allSongs.getAllSorted(i)), c);
                else
                    ActiveSongList.sortActive(i);

                // The index is looked up again after sorting so that the current song keeps its
                // highlight and the service's index at its new position.
                setIndex(searchSong());
                shp.setSongIndex(INDEX);
                shp.setSortBy(i);
                setMusicServiceIndex(shp.getSongIndex());
                refreshSongList();
                setFocus(shp.getSongIndex(), false, true);
            }
        }
    };

}
