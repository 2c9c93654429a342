/*
 * Shows the playlist named in extra NAME through ItemAdapterSub and, on each tap, keeps three
 * things in step: the playlist table in DBHelper, playlistItems and the adapter's rows. onCreate
 * loads the songs through Helper.getPlaylistList and wires up the click listener and the Done
 * button. onResume applies the design colours from SharedPref. Done hands the playlist name back
 * under LIST with RESULT_OK, so the caller can show the playlist again.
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
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterSub;
import com.selmezo.wittex.R;

import java.util.List;

/**
 * Lists the songs of the playlist named in extra NAME. Tapping a song removes it from the playlist
 * and from the list.
 */
public class RemoveSongsFromPlaylist extends Activity {

    private List<Item> playlistItems;
    private ListView lv;
    private String PLAYLIST_NAME;
    private Context context;
    private SharedPref sharedPref;
    private Button button_create;
    private ItemAdapterSub iAdapter;

    /**
     * Created with the activity, before onCreate sets context; it reads context only when a row is
     * tapped, and by then context is set.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            // The song's hash is read from playlistItems before the entry is removed, so the
            // database row and the list entry belong to the same song; position must therefore
            // follow the order of playlistItems.
            DBHelper.getInstance(context).removeSong(PLAYLIST_NAME, playlistItems.get(position).hash);

            playlistItems.remove(position);
            // Without this notify, the removed song stays on screen although it is gone from the
            // playlist.
            iAdapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_playlist_add_remove_songs);
        context = this;
        sharedPref = new SharedPref(this);

        lv = (ListView) findViewById(R.id.playlist_lv);
        TextView add_rm_title = (TextView) findViewById(R.id.add_rm_title);
        ((TextView) findViewById(R.id.add_rm_sub)).setText(context.getResources().getString(R.string.add_song_to_pl_sub));

        Bundle b = getIntent().getExtras();
        button_create = (Button) findViewById(R.id.pl_create);
        UtilityClass.setButtonColor(button_create, context);
        button_create.setText(R.string.done);

        // The result reselects the playlist in MainActivity, which reloads it without the removed
        // songs.
        button_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("LIST", PLAYLIST_NAME);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Without a NAME extra, PLAYLIST_NAME stays null, and that null is what the title, the
        // song lookup and the LIST result receive.
        if (b != null && b.containsKey("NAME")) {
            PLAYLIST_NAME = b.getString("NAME");
        }
        add_rm_title.setText(PLAYLIST_NAME);

        // Same songs as MainActivity shows for the playlist: loaded and not excluded.
        playlistItems = new Helper(context).getPlaylistList(PLAYLIST_NAME);

        iAdapter = new ItemAdapterSub(this, R.layout.listitem_main, playlistItems);
        lv.setAdapter(iAdapter);
        lv.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    protected void onResume() {
        // Colours are read again on every resume, so a design changed on another screen shows here
        // when the user comes back.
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
        lv.setBackgroundColor(sharedPref.getSongColorInactive());
        // setDivider takes the drawable's intrinsic height, which a ColorDrawable does not have,
        // so the one-pixel height must be set after it.
        lv.setDivider(new ColorDrawable(sharedPref.getColorLine()));
        lv.setDividerHeight(1);
        button_create.setTextColor(sharedPref.getSongTextColor());
    }

}
