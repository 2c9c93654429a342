/*
 * Shows the albums of one artist, named by the ARTIST extra, with per-album song counts plus one
 * entry under the localized all-songs label that counts every song of that artist. onResume
 * rebuilds the list from Helper.getArtistSongs each time, installs the adapter and click listener,
 * and reapplies the search text; a tap returns both ALBUM and ARTIST to the caller. With custom
 * back on and BACK set, back opens the artist list under request 27, and onActivityResult either
 * passes a newly picked artist and album up to the caller or finishes with HOME=TRUE.
 */
package com.selmezo.music.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterStringAndNumber;
import com.selmezo.wittex.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShowAlbumsFromArtist extends Activity {

    private SharedPref sharedPrefs;
    private ListView albumsList;
    private EditText albumSearch;
    private List<String> albumsAll;
    private List<String> albumsDisplay;
    private AllSongs allSongs;
    private ItemAdapterStringAndNumber adapter;
    private Context context;
    /**
     * Artist read from the intent; null when there are no extras. It is shown in the title and
     * sent back with every pick.
     */
    private String ARTIST;
    private Helper helper;
    private boolean back;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albums_main);
        context = this;
        // SHOW ALBUMS FROM ARTIST
        Bundle b = getIntent().getExtras();
        // True when any BACK string extra was passed; it steers both onBackPressed and the
        // fallback in onActivityResult.
        back = !(b == null || b.getString("BACK") == null);
        ARTIST = b != null ? b.getString("ARTIST") : null;
        ((TextView) findViewById(R.id.albums_title)).setText(getString(R.string.albums) + " : " + ARTIST);

        allSongs = new AllSongs();
        sharedPrefs = new SharedPref(this);
        helper = new Helper(this);

        albumsList = (ListView) findViewById(R.id.lv_albums);
        albumSearch = (EditText) findViewById(R.id.album_search);
        albumSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    setSearchContent(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setColors();
        if (allSongs == null) {
            allSongs = new AllSongs();
        }
        // Songs come only from this artist, so every count below is per artist.
        List<Item> songItems = helper.getArtistSongs(ARTIST);

        final Set<String> albumSet = new HashSet<>();
        final HashMap<String, Integer> albumCount = new HashMap<>();

        // Same counting as over the whole library: the first song of an album puts 1 and each
        // later one adds 1; null albums are skipped. Example: two songs on album X give X=2.
        for (Item i : songItems) {
            if (i.getAlbum() != null) {
                if (!albumSet.contains(i.getAlbum())) {
                    albumSet.add(i.getAlbum());
                    albumCount.put(i.getAlbum(), 1);
                } else {
                    int count = albumCount.get(i.getAlbum());
                    albumCount.remove(i.getAlbum());
                    albumCount.put(i.getAlbum(), (count + 1));
                }
            }
        }

        albumsAll = new ArrayList<>(albumSet);
        albumsDisplay = new ArrayList<>(albumSet);

        // ALBUM ALL SONGS
        albumsDisplay.add(0, getString(R.string.all_songs));
        albumsAll.add(0, getString(R.string.all_songs));
        albumCount.put(getString(R.string.all_songs), songItems.size());

        // Sort
        Collator collator = Collator.getInstance(Locale.GERMAN);
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(albumsAll, collator);
        Collections.sort(albumsDisplay, collator);

        // The adapter is rebuilt on every resume, so the counts follow library changes.
        adapter = new ItemAdapterStringAndNumber(ShowAlbumsFromArtist.this, albumsDisplay,
                albumCount);

        albumsList.setAdapter(adapter);
        albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                                    final int position, final long id) {

                // Picking the all-songs entry returns its label text as ALBUM, so the caller gets
                // that string rather than a real album name.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ALBUM", albumsDisplay.get(position));
                returnIntent.putExtra("ARTIST", ARTIST);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Keeps an existing search filter after the list is rebuilt.
        setSearchContent(albumSearch.getText().toString());
    }

    private void setColors() {

        UtilityClass.setStatusBar(context, getWindow());

        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        header.setBackgroundColor(sharedPrefs.getColorMain());

        View line = findViewById(R.id.line);
        line.setBackgroundColor(sharedPrefs.getColorLine());

        ((TextView) findViewById(R.id.albums_title)).setTextColor(sharedPrefs.getTextColorSub());

        albumSearch.setTextColor(sharedPrefs.getTextColorSub());
        albumSearch.setHintTextColor(helper.adjustAlpha(
                sharedPrefs.getTextColorSub(), 99));

        LinearLayout backColor = (LinearLayout) findViewById(R.id.ll);
        backColor.setBackgroundColor(sharedPrefs.getColorMain());

        albumsList.setBackgroundColor(sharedPrefs.getSongColorInactive());

        albumsList.setDivider(new ColorDrawable(sharedPrefs.getColorLine()));
        albumsList.setDividerHeight(1);

        EditText es = (EditText) findViewById(R.id.album_search);
        es.setTextColor(sharedPrefs.getTextColorSub());
        es.setHintTextColor(helper.adjustAlpha(
                sharedPrefs.getTextColorSub(), 99));

    }

    /**
     * Opens the artist list under request 27 instead of closing; this screen stays open until
     * onActivityResult finishes it.
     */
    public void onBackPressed() {
        if (sharedPrefs.getCustomBackOn()) {
            if (back) {
                Intent intent = new Intent(context, ShowArtists.class);
                intent.putExtra("FROM", "SHOWALBUMS");
                intent.putExtra("BACK", "TRUE");
                startActivityForResult(intent, 27);

            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Filters albumsAll, the all-songs entry included, by case-insensitive substring and refills
     * the adapter in place; an empty query shows everything.
     */
    private void setSearchContent(final String searchString) {
        List<String> temp = new ArrayList<>();

        for (String s : albumsAll) {
            if (s.toLowerCase()
                    .contains(searchString.toLowerCase())) {
                temp.add(s);
            }
        }

        adapter.clear();

        for (int i = 0; i < temp.size(); i++)
            adapter.insert(temp.get(i), i);

        ((ArrayAdapter<String>) albumsList
                .getAdapter()).notifyDataSetChanged();
    }


    /**
     * Handles only request 27, the artist list started in onBackPressed. A non-null ARTIST_ALBUM01
     * means an artist was picked there: it and ARTIST_ALBUM02 are forwarded as this screen's own
     * ARTIST and ALBUM result through setResult, not by starting the intent, and the screen ends.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 27) {
            if (data != null) {
                if (data.hasExtra("ARTIST_ALBUM01")) {
                    if (data.getStringExtra("ARTIST_ALBUM01") != null) {
                        Intent myIntent = new Intent(context, ShowAlbumsFromArtist.class);
                        myIntent.putExtra("ALBUM",
                                data.getStringExtra("ARTIST_ALBUM02"));
                        myIntent.putExtra("ARTIST",
                                data.getStringExtra("ARTIST_ALBUM01"));

                        setResult(RESULT_OK, myIntent);
                        finish();
                        return;
                    }
                }
            }
        }

        // Reached when the artist list returned no album; with the BACK extra set this sets
        // HOME=TRUE and finishes.
        if (requestCode == 27 && back) {
            Intent intent = new Intent();
            intent.putExtra("HOME", "TRUE");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
