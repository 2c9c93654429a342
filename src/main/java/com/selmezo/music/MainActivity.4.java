package com.selmezo.music;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.Ringtone;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.activities.ShowAlbums;
import com.selmezo.music.activities.ShowAlbumsFromArtist;
import com.selmezo.music.activities.ShowAllPlaylists;
import com.selmezo.music.activities.ShowArtists;
import com.selmezo.music.activities.ShowFolders;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.ressourcen.itemadapter.ItemAdapter;
import com.selmezo.settings.main.Settings_Main;
import com.selmezo.wittex.R;

public class MainActivity extends BaseActivity {

    public static MySeekBar seek_bar;
    private TextView seek_min, seek_max;
    private Drawable drw_main_play;
    private Drawable drw_main_pause;
    public static String playTag;
    public static int INDEX = 0;
    private Dialog searchDialog;
    private Button bTitel, bArtist;
    private MusicService mServer;
    private TextView TV_TITLE;
    private TextView sleep_time;
    public static Item ringtoneItem;
    private LinearLayout songItem;
    private Context c;
    private int menuFavBack = 0;
    private int searchBack = 0;
    private boolean mBounded;
    private Helper h;
    private SharedPref shp;
    private MainActivity mainActivity;
    public ItemAdapter iadapter;
    private boolean setBackgroundColor;
    public Button mPlayButton;


    @Override
    protected void onDestroy() {
        // State 2 always stops the service on exit; any other non-zero state stops it only when
        // getNoNotificationOnExit() is set. State 0 sends nothing.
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
        MusicService.VISIBLE = false;
        unbindDrawables(findViewById(R.id.main_layout));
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
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // mBounded guards it and is cleared straight after.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
        super.onDestroy();
    }


    /**
     * Walks the view tree depth first and detaches background drawables from their views. Children
     * are visited before removeAllViews, which would otherwise empty the group first. AdapterView
     * is skipped because it does not support removeAllViews and throws on it.
     */
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }


    private static int sleepProgressSec;

    private void hideSleep()
    {
        if (sleep_time != null)
            sleep_time.setVisibility(View.GONE);

        sleepProgressSec = 0;
    }


    private void setSleep(int seconds)
    {
        if (sleep_time.getVisibility() == View.GONE)
            sleep_time.setVisibility(View.VISIBLE);

        int min = seconds / 60;

        sleepProgressSec = seconds;

        sleep_time.setText(String.format((getString(R.string.a_b)), min, (seconds - (min * 60))));
    }

    /**
     * QUERY_BY selects the source list: 0 album, 1 playlist, 2 artist, 3 folder, 4 stars, 5 album
     * of the stored artist. Any other value leaves ActiveSongList as it was but still refreshes
     * and re-resolves the index. stars is read only for 4.
     */
    private void setContent(int QUERY_BY, String queryName, int stars)
    {
        if (QUERY_BY == 0) // Album
        {
            if (shp.getQueryPref() != null) {
                setHeader(false, queryName, getString(R.string.album) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, queryName, getString(R.string.album));
            }
            shp.setAlbum(queryName);
            ActiveSongList.change(3, shp.getQueryPref(), shp.getQueryByPref(), h.getAlbumSongs(queryName), c);

        } else if (QUERY_BY == 1) { //Playlist

            if (shp.getQueryPref() != null) {
                setHeader(false, queryName, c.getString(R.string.playlist) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, queryName, c.getString(R.string.playlist));
            }

            shp.setPlaylist(queryName);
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
            ActiveSongList.change(0, shp.getQueryPref(), shp.getQueryByPref(), h.getArtistSongs(queryName), c);

        }else if (QUERY_BY == 3) { //FOLDER
            if (shp.getQueryPref() != null) {
                // The folder header is titled from h.getFolderTitle(), not from queryName.
                setHeader(false, h.getFolderTitle(), getString(R.string.folder) + " : " + getString(R.string.search) + " : " + shp.getQueryPref());
            } else {
                setHeader(false, h.getFolderTitle(), getString(R.string.folder));
            }
            shp.setFolder(queryName);
            ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(), shp.getQueryByPref(), h.getFolderSongs(queryName), c);
            setSongCount(INDEX +1, ActiveSongList.getCount());
        }
        else if (QUERY_BY == 4) { //Stars
            // This reads the stored star count, not the stars argument. Callers must store stars
            // first, as the stars_show button does, or the suffix follows the previous value.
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
            // Case 5 takes artist and album from SharedPref, not from queryName. getAlbum() must
            // be non-null here.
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
            ActiveSongList.change(3, shp.getQueryPref(), shp.getQueryByPref(), h.getArtistsFromAlbum(shp.getArtist(), shp.getAlbum()), c);
        }

        // The list must be rebuilt before setIndexContent, because the index is looked up in the
        // new ActiveSongList.
        refreshSongList();
        setIndexContent();

    }


    /**
     * Re-resolves the stored song in the active list. If found, the service and focus follow it.
     * If it is missing while the service is bound and state is 0, the selection is cleared to -1.
     * Otherwise playback is stopped and the first song is selected.
     */
    private void setIndexContent()
    {
        Item i = AllSongs.getItemFromId(shp.getSongId());
        setIndex(ActiveSongList.activeSongs.indexOf(i));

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

        // Runs after every branch so the stored index matches INDEX, including -1.
        shp.setSongIndex(INDEX);
        setSongBackground();
    }



    private void setSearchQuery(String searchQuery, int QUERY_TYPE)
    {
        shp.saveQuery(searchQuery, QUERY_TYPE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:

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
        // onDestroy nulls shp, so it is recreated here before use.
        if (shp == null)
            shp = new SharedPref(c);
        //Wenn Backbutton aktiviert
        if (shp.getCustomBackOn() == true)
        {
            // Order matters: playlist wins over artist, and artist plus album must be tested
            // before artist alone. Request codes match the menu: 3 playlists, 4 albums, 6 artists,
            // 8 folders.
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
                // menuFavBack and searchBack let back reopen the dialog only once. A further back
                // press in the star dialog goes home instead.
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
        // From Android M on, changing the ringtone needs the WRITE_SETTINGS grant, which only the
        // system settings screen can give. Without it the item is not kept, so the user has to
        // choose it again after granting.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (!Settings.System.canWrite(c)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + c.getPackageName()));
                startActivity(intent);
            } else {
                // The Ringtone service reads the item from this static field, so it must be set
                // before the service starts.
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


    /**
     * playTag records the playback state; while playing, the button shows the pause drawable.
     */
    private void setResourcesPlay()
    {
        UtilityClass.setBackGround(mPlayButton,drw_main_pause);
        playTag = "play";
    }

    private void setResourcesPause()
    {
        // mPlayButton is null after onDestroy.
        if (mPlayButton != null)
        {
            mPlayButton.setBackground(drw_main_play);
            playTag = "pause";
        }
    }

    /**
     * INDEX is set before the PLAY intent goes out, so focus and the saved index agree with the
     * POS extra. pos is captured by the thread and must stay effectively final.
     */
    private void playOnClick(int pos)
    {
        INDEX = pos;
        setFocus(pos,false, true);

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

        setIndex(pos);


        shp.setSongIndex(INDEX);
    }

    private void setSeekText(final String s1, final String s2)
    {
        // Views may only be touched on the UI thread, so this can be called from any thread.
        // mainActivity must be set first.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                seek_max.setText(s2);
                seek_min.setText(s1);
            }
        });
    }

    /**
     * Writes to views directly, so it must run on the UI thread.
     */
    private void setSeekToStart(int DUR)
    {
        seek_bar.setProgress(0);
        seek_max.setText(UtilityClass.timeConverter(DUR, DUR));
        seek_min.setText(UtilityClass.timeConverter(0, DUR));
    }

    /**
     * Search type 3 covers all fields. Input is handled only while the dialog is showing; empty
     * text shows a toast and leaves the dialog open.
     */
    private void searchAll(String text)
    {
        if(searchDialog.isShowing())
        {
            if(text.length() == 0)
            {
                h.ToastMaster(getString(R.string.search_input_null));
            }
            else
            {
                search(text, 3);
                searchDialog.dismiss();
            }
        }
    }

    private void searchByButtonPressed(View v, String text)
    {
        // Type 0 is used for the title button, 1 for the artist button and 2 for any other view.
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

        // Items are matched by their displayed title, so each title must equal its string resource
        // in the current locale.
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
        // Every item falls through to the superclass, so the return value comes from there.
        return super.onOptionsItemSelected(item);
    }

    private void menuClickedFav(boolean back) {

        // When the dialog is opened from back, menuFavBack stays 1 so that back inside the dialog
        // goes home.
        if (!back) {
            menuFavBack = 0;
        }
        // Cleared so a selection from an earlier dialog cannot be confirmed without a new click.
        tmpStars = -1;
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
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
                // Returning true consumes every key while the dialog is open, not only back.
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

        final Drawable on = UtilityClass.getDrawable(R.drawable.star_on, c);
        final Drawable off = UtilityClass.getDrawable(R.drawable.star_off, c);
        UtilityClass.setDrawableColor(on, c);
        UtilityClass.setDrawableColor(off, c);

        UtilityClass.setBackGround(star1, off);
        UtilityClass.setBackGround(star2, off);
        UtilityClass.setBackGround(star3, off);
        UtilityClass.setBackGround(star4, off);
        UtilityClass.setBackGround(star5, off);

        // Tapping star n lights stars 1 to n and turns the rest off. For example, star 3 lights
        // three stars and gives tmpStars 3.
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
                // -1 means no star was tapped. An empty star list shows a toast and keeps the
                // dialog open; nothing is stored.
                if (tmpStars != -1)
                {
                    if (AllSongs.getStarList(tmpStars, c).size() > 0)
                    {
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

    /**
     * -1 until a star is tapped; the value is reset each time the dialog opens.
     */
    private int tmpStars = -1;
    private void setTempStars(int i)
    {
        tmpStars = i;
    }

}
