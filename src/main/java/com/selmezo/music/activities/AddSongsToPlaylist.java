/*
 * Lets the user pick songs to add to one playlist, named by the NAME extra. onCreate builds the
 * candidate list from AllSongs.songItems. With the NEW extra it offers every song and creates the
 * playlist table. Otherwise it reads the playlist's song hashes on a worker thread, waits for it,
 * and offers only the songs whose hash is not already stored. Each tap appends the tapped song to
 * the playlist through DBHelper and removes it from the list. The Done button returns the playlist
 * name under LIST with RESULT_OK.
 */
package com.selmezo.music.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.database.Thread_GetIdsFromPlaylist;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterSub;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.List;

public class AddSongsToPlaylist extends Activity {

    /**
     * Songs still offered on this screen; rows are removed as they are added, and the adapter
     * shows this same list.
     */
    private List<Item> playlistItems;
    private DBHelper db;
    private ListView lv;
    private String PLAYLIST_NAME;
    private Context context;
    private SharedPref sharedPref;
    private Button button_create;
    private ItemAdapterSub iAdapter;

    /**
     * Each tap appends the song at index getSongCount, after the current last song; a playlist
     * holding 3 songs gets the new one at index 3. The row is then removed, so the same song
     * cannot be added twice from this screen.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            String artist = playlistItems.get(position).getArtist();
            String title = playlistItems.get(position).getTitle();
            Long hash = playlistItems.get(position).hash;
            db = DBHelper.getInstance(context);
            db.addSongToPlaylist(PLAYLIST_NAME, title, artist, db.getSongCount(PLAYLIST_NAME), hash);

            playlistItems.remove(position);
            iAdapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_playlist_add_remove_songs);
        context = this;
        sharedPref= new SharedPref(this);

        lv = (ListView) findViewById(R.id.playlist_lv);
        TextView add_rm_title = (TextView) findViewById(R.id.add_rm_title);
        ((TextView) findViewById(R.id.add_rm_sub)).setText(context.getResources().getString(R.string.add_song_to_pl_sub));

        Bundle b = getIntent().getExtras();
        button_create = (Button) findViewById(R.id.pl_create);
        UtilityClass.setButtonColor(button_create, context);
        button_create.setText(R.string.done);

        // Songs are already saved on each tap, so Done only reports the playlist name back to the
        // caller and closes.
        button_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("LIST", PLAYLIST_NAME);
                setResult(RESULT_OK,i);
                finish();
            }
        });

        if (b.containsKey("NAME")) {
            PLAYLIST_NAME = b.getString("NAME");
        }
        add_rm_title.setText(PLAYLIST_NAME);

        List<Item> all_items = AllSongs.songItems;

        if (b.containsKey("NEW")) {
            // Copies the shared song list, so removing tapped rows leaves AllSongs.songItems
            // unchanged.
            playlistItems = new ArrayList<>(all_items);
            iAdapter = new ItemAdapterSub(this, R.layout.listitem_main, playlistItems);
            lv.setAdapter(iAdapter);
            lv.setOnItemClickListener(mOnItemClickListener);
            db = DBHelper.getInstance(context);
            // A new playlist has no table yet, so the table is created here, before any tap can
            // insert into it.
            db.createPlaylistTable(PLAYLIST_NAME);
        } else {
            Thread_GetIdsFromPlaylist getIdsFromPlaylist = new Thread_GetIdsFromPlaylist(PLAYLIST_NAME, context);
            getIdsFromPlaylist.start();
            try {
                // join blocks the UI thread until the ids are read; an interrupt is swallowed and
                // getIds is still called.
                getIdsFromPlaylist.join();
            } catch (InterruptedException ignored) {
            }
            List<Long> ids_from_playlist = getIdsFromPlaylist.getIds();
            playlistItems = new ArrayList<>();

            for (Item i : all_items) {

                // Songs are matched to playlist entries by hash. List.contains scans linearly, so
                // the filter costs the number of songs times the playlist size.
                if (!ids_from_playlist.contains(i.hash) )
                    playlistItems.add(i);
            }

            iAdapter = new ItemAdapterSub(this, R.layout.listitem_main, playlistItems);
            lv.setAdapter(iAdapter);
            lv.setOnItemClickListener(mOnItemClickListener);
        }
    }

    @Override
    protected void onResume() {
        // Colors are reapplied on every resume, so theme changes made on other screens show when
        // the user comes back.
        setColors();
        super.onResume();
    }

    private void setColors() {
        UtilityClass.setStatusBar(context, this.getWindow());
        ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(sharedPref.getColorMain());
        findViewById(R.id.line).setBackgroundColor(sharedPref.getColorLine());
        findViewById(R.id.line1).setBackgroundColor(sharedPref.getColorLine());
        ((TextView) findViewById(R.id.add_rm_title)).setTextColor(sharedPref.getTextColorSub());
        ((TextView) findViewById(R.id.add_rm_sub)).setTextColor(sharedPref.getTextColorSub());
        ((RelativeLayout) findViewById(R.id.rl)).setBackgroundColor(sharedPref.getColorMain());
        // The list background uses the inactive song color, and each divider is a 1-pixel line in
        // the line color.
        lv.setBackgroundColor(sharedPref.getSongColorInactive());
        lv.setDivider(new ColorDrawable(sharedPref.getColorLine()));
        lv.setDividerHeight(1);
        button_create.setTextColor(sharedPref.getSongTextColor());
    }

}
