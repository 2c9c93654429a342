/*
 * Adds one song, found in AllSongs by the hash in the ID extra, to a playlist the user picks.
 * onResume reloads all playlist names. For each name it reads the song ids on a worker thread and
 * records in hasSong whether this song is already there, then fills the list through
 * setSearchContent. Tapping a name adds the song unless hasSong marks it as present. The create
 * button opens a dialog that makes a new playlist holding the song, and the import button opens
 * ImportPlaylists. Each successful add shows a toast and finishes the activity.
 */
package com.selmezo.music.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.database.Thread_GetIdsFromPlaylist;
import com.selmezo.database.Thread_GetPlNames;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.StringAdapter;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddToPlaylistFromDialog extends Activity {

    private DBHelper db;
    private Button b_new, b_imp;
    private ListView lv;
    /**
     * Names of all playlists in database order; list positions must be mapped back to this list,
     * because the adapter may show only a filtered subset.
     */
    private List<String> playlistAll;
    /**
     * Runs in parallel with playlistAll: hasSong[i] is true when playlist i already holds the song
     * whose hash is id.
     */
    private boolean[] hasSong;
    private StringAdapter ad;
    private Context context;
    private EditText in;
    private SharedPref sharedPref;
    /**
     * Hash of the song being added, read from the ID extra; it is used to find the Item and is
     * compared against each playlist's stored ids.
     */
    private Long id;
    private Item it;
    private Helper h;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_playlists_main);
        context = this;
        h = new Helper(context);
        sharedPref = new SharedPref(this);
        lv = (ListView) findViewById(R.id.show_playlist_lv);
        b_new = (Button) findViewById(R.id.show_pl_create_new);
        b_imp = (Button) findViewById(R.id.show_pl_import);
        TextView title = (TextView) findViewById(R.id.show_playlist_pl_title);
        TextView sub = (TextView) findViewById(R.id.show_playlist_pl_sub);

        Bundle b = getIntent().getExtras();
        if (b.containsKey("ID"))
            id = b.getLong("ID");
        it = AllSongs.getItemFromId(id);
        title.setText(getResources().getString(R.string.add_to_pl));
        // Artist and title are HTML-escaped before the italic tags wrap them, so characters such
        // as < or & in the tags appear literally.
        sub.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(it.getArtist()) + " - " + TextUtils.htmlEncode((it.getTitle())) + "</i>"));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                addSong(position);
            }
        });

        UtilityClass.setButtonColor(b_new, context);
        b_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPlAndAddSong();
            }
        });

        in = (EditText) findViewById(R.id.playlist_search);
        in.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // ad stays null until the first onResume, so text typed before then is not
                // filtered; onResume applies the current text afterwards.
                if (ad != null)
                    setSearchContent(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // While pressed, the import button shows the song color, and otherwise it shows the
        // inactive color. The empty state set matches every state and the first matching state
        // wins, so the empty set has to be added last.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(sharedPref.getSongColor()));
        states.addState(new int[]{}, new ColorDrawable(sharedPref.getSongColorInactive()));
        b_imp.setBackground(states);
        b_imp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ImportPlaylists.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        setColors();
        // Reloaded on every resume, so playlists made through the import screen appear when the
        // user returns.
        playlistAll = getAllPlaylist(); // Get names of all playlists
        hasSong = new boolean[playlistAll.size()];

        // Each playlist gets its own thread, but every thread is joined right away, so the reads
        // run one after another on the UI thread's time.
        for (int i = 0; i < playlistAll.size(); i++) {
            Thread_GetIdsFromPlaylist getIdsFromPlaylist = new Thread_GetIdsFromPlaylist(playlistAll.get(i), context);
            getIdsFromPlaylist.start();
            try {
                getIdsFromPlaylist.join();
            } catch (InterruptedException ignored) {
            }
            // The boxed Long id is compared with the stored ids by equals.
            hasSong[i] = getIdsFromPlaylist.getIds().contains(id);
        }

        // The adapter gets its own copy, so setSearchContent can clear and refill it without
        // touching playlistAll, which is a fixed-size Arrays.asList view.
        ad = new StringAdapter(this, new ArrayList<>(playlistAll));

        lv.setAdapter(ad); // Set adapter to listview
        // Reapplies the text still in the search box, so the filter survives a trip to the import
        // screen.
        setSearchContent(in.getText().toString());
    }

    private void setColors() {
        UtilityClass.setStatusBar(context, this.getWindow());
        ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(sharedPref.getColorMain());
        findViewById(R.id.line).setBackgroundColor(sharedPref.getColorLine());
        findViewById(R.id.line1).setBackgroundColor(sharedPref.getColorLine());
        ((TextView) findViewById(R.id.show_playlist_pl_title)).setTextColor(sharedPref.getTextColorSub());
        ((TextView) findViewById(R.id.show_playlist_pl_sub)).setTextColor(sharedPref.getTextColorSub());
        ((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(sharedPref.getColorMain());
        lv.setBackgroundColor(sharedPref.getSongColorInactive());
        lv.setDivider(new ColorDrawable(sharedPref.getColorLine()));
        lv.setDividerHeight(1);
        b_imp.setTextColor(sharedPref.getTextColorSub());
        b_new.setTextColor(sharedPref.getTextColorSub());
    }


    /**
     * Builds a themed dialog for naming a new playlist. On Done, an empty name or a name already
     * in use only shows a toast and leaves the dialog open. A valid name closes the dialog,
     * records the playlist, creates its table, appends the song at the position getSongCount
     * reports, shows a toast and finishes the activity.
     */
    private void createPlAndAddSong() {
        // Dialog to create playlist
        final Dialog dialog_add = new Dialog(context);
        dialog_add.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_add.setContentView(R.layout.dialog_create_playlist);
        GradientDrawable drawable = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);
        // Border stroke of 20 pixels in the theme's line color.
        drawable.setStroke(20, sharedPref.getColorLine());
        dialog_add.getWindow().setBackgroundDrawable(drawable);
        EditText playlist_name = (EditText) dialog_add.findViewById(R.id.playlist_input);
        playlist_name.setTextColor(sharedPref.getTextColorSub());
        playlist_name.setHintTextColor(Helper.adjustAlpha(sharedPref.getTextColorSub(), 99));
        NinePatchDrawable np = (NinePatchDrawable) UtilityClass.getDrawable(R.drawable.edit, context);
        int color = sharedPref.getTextColorSub();
        float redFactor = ((color & 0x00FF0000) / 65535);
        float greenFactor = ((color & 0x0000FF00) / 255);
        float blueFactor = (color & 0x000000FF);
        // In this matrix every RGB row has only the offset column set, so each pixel of the edit
        // background takes the three factor values as its color. The fourth row keeps the original
        // alpha.
        np.setColorFilter(new ColorMatrixColorFilter(
                new float[]{
                        0, 0, 0, 0, redFactor,
                        0, 0, 0, 0, greenFactor,
                        0, 0, 0, 0, blueFactor,
                        0, 0, 0, 1, 0}));
        dialog_add.findViewById(R.id.line).setBackgroundColor(sharedPref.getColorLine());
        playlist_name.setBackground(np);
        ((TextView) dialog_add.findViewById(R.id.dialog_create_playlist_title)).setTextColor(sharedPref.getSongTextColor());
        dialog_add.findViewById(R.id.ll).setBackgroundColor(sharedPref.getSongColorInactive());
        dialog_add.show();
        dialog_add.findViewById(R.id.line).setBackgroundColor(sharedPref.getColorLine());

        Button button_create = (Button) dialog_add.findViewById(R.id.create_pl_done);
        // The Done button is sized to the dialog width that Helper computes.
        button_create.setWidth(h.getDialogWidth());
        UtilityClass.setButtonColor(button_create, context);

        button_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText t = (EditText) dialog_add.findViewById(R.id.playlist_input);
                String newPlaylist = t.getText().toString();
                if (newPlaylist.length() == 0) {
                    h.ToastMaster(getResources().getString(R.string.enter_something));
                } else {
                    db = DBHelper.getInstance(context);

                    if (db.isPlaylistNameUsed(newPlaylist)) {
                        h.ToastMaster(getResources().getString(R.string.pl_name_already_used));
                    } else {
                        if (dialog_add.isShowing()) {
                            dialog_add.dismiss();
                        }

                        db = DBHelper.getInstance(context);
                        db.addPlaylist(newPlaylist);
                        db = DBHelper.getInstance(context);
                        db.createPlaylistTable(newPlaylist);
                        // Adds to the playlist created just above, using the same title, artist
                        // and hash fields as addSong.
                        db.addSongToPlaylist(newPlaylist, it.getTitle(), it.getArtist(), db.getSongCount(newPlaylist),it.hash);
                        h.ToastMaster(getString(R.string.added_to_playlist, newPlaylist));
                        finish();
                    }
                }
            }
        });

    }

    /**
     * pos is an index into the filtered adapter, so the name is mapped back through
     * playlistAll.indexOf to its hasSong entry. Example: a search for "ro" shows only "Rock" at
     * pos 0, while "Rock" is at index 2 of playlistAll, so hasSong[2] decides.
     */
    private void addSong(int pos) {

        Helper h = new Helper(context);
        String playlist_name = ad.getItem(pos);
        if (hasSong[playlistAll.indexOf(playlist_name)]) { // If song is already in playlist
            h.ToastMaster(getResources().getString(R.string.song_already_in_pl));
        } else {
            DBHelper db = DBHelper.getInstance(context);
            db.addSongToPlaylist(playlist_name, it.getTitle(), it.getArtist(), db.getSongCount(playlist_name), it.hash);
            h.ToastMaster(getString(R.string.added_to_playlist, playlist_name));
            finish();
        }
    }

    /**
     * Case-insensitive substring filter over the playlist names. An empty string matches every
     * name, so clearing the box brings back the full list. The adapter is cleared and refilled
     * with the matches in playlistAll order.
     */
    private void setSearchContent(String in) {

        List<String> insert = new ArrayList<>();

        // playlistAll is null only when this runs before onResume has loaded it; in that case the
        // names are loaded here.
        if (playlistAll == null)
            playlistAll = getAllPlaylist();

        for (String i : playlistAll) {
            if (i.toLowerCase().contains(in.toLowerCase())) {
                insert.add(i);
            }
        }

        ad.clear();
        for (int i = 0; i < insert.size(); i++) {
            ad.insert(insert.get(i), i);
        }
        ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();


    }

    /**
     * Reads the names on a worker thread but waits on join, so the call returns only after the
     * read is done. An interrupt is swallowed and getNames is read anyway. Arrays.asList returns a
     * fixed-size view over that array.
     */
    private List<String> getAllPlaylist() {
        Thread_GetPlNames getPlNames = new Thread_GetPlNames(this);
        getPlNames.start();
        try {
            getPlNames.join();
        } catch (InterruptedException ignored) {
        }
        return Arrays.asList(getPlNames.getNames());
    }

}
