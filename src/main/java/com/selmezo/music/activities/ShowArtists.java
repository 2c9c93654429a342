/*
 * Builds a sorted list of artists from the loaded song library with a song count for each, filters
 * it as the user types, and opens the albums of an artist when tapped. onResume rebuilds
 * everything: it reads the song items, loading them first if none are loaded, counts songs per
 * artist, sorts the names, creates the adapter, registers the click listeners and reapplies the
 * current search text. When the album screen returns an artist and album, this screen forwards
 * both to its own caller and closes. A long press offers adding the artist to the drawer.
 */
package com.selmezo.music.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.MusicFetcher;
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

public class ShowArtists extends Activity {

    private Context context;

    /**
     * Both flags are set from the presence of the BACK and FROM extras and steer the custom back
     * handling.
     */
    private boolean back, fromShowAlbums;

    private ListView lv;
    private EditText in;
    private ItemAdapterStringAndNumber ad;
    /**
     * artistsAll is the full sorted name list; artistsDisplay is the adapter's list, which each
     * search clears and refills.
     */
    private List<String> artistsAll, artistsDisplay;

    private Helper h;
    private SharedPref shp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artists_main);

        context = this;

        Bundle b = getIntent().getExtras();
        back = b != null && b.getString("BACK") != null;
        fromShowAlbums = b != null && b.getString("FROM") != null;

        shp = new SharedPref(this);
        h = new Helper(this);

        lv = (ListView) findViewById(R.id.lv_artists);
        in = (EditText) findViewById(R.id.artists_search);

        in.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is created only in onResume; text restored before then would
                // otherwise reach a null adapter.
                if (ad != null) {
                    setSearchContent(s.toString());
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        setColors();

        // A null result means the song library has not been loaded in this process yet.
        List<Item> songItems = new AllSongs().getSongItems();

        // A screen brought back in a new process comes before the library is loaded: it is loaded
        // here and then read.
        if (songItems == null) {
            // run is called directly, so loading finishes on this thread before the items are read
            // a second time.
            new MusicFetcher(context.getApplicationContext().getContentResolver(), getApplicationContext(), null).run();
            songItems = new AllSongs().getSongItems();
        }

        // The set collects distinct artist names and the map counts songs per name; for example,
        // three songs by A and one by B give A=3 and B=1.
        HashSet<String> set = new HashSet<String>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        for (Item it : songItems) {
            // Songs without an artist are left out of both the list and the counts.
            if (it.getArtist() != null) {
                if (!set.contains(it.getArtist())) {
                    set.add(it.getArtist());
                    map.put(it.getArtist(), 1);
                } else {
                    //value already in list
                    int c = map.get(it.getArtist());
                    map.remove(it.getArtist());
                    map.put(it.getArtist(), c + 1);
                }
            }
        }

        // Two separate lists are built from the same names so the search can refill the shown list
        // from the full one.
        artistsAll = new ArrayList<String>(set);
        artistsDisplay = new ArrayList<String>(set);

		/*
         * sort artistsAll
		 * using German collation
		 */
        Collator collator = Collator.getInstance(Locale.GERMAN);
        // Secondary strength ignores case differences but keeps accents apart: "abba" and "ABBA"
        // compare equal, while "Ärzte" and "Arzte" do not.
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(artistsAll, collator);
        Collections.sort(artistsDisplay, collator);

        // Counts are keyed by artist name, so a row still finds its count after filtering.
        ad = new ItemAdapterStringAndNumber(this, artistsDisplay, map);

        lv.setAdapter(ad);
        /**
         * Open ShowAlbumsFromArtist() with Artist 
         * to display all Albums belonging to Artist
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 15 marks this call so onActivityResult can recognise the album
                // screen's answer.
                Intent i = new Intent(context, ShowAlbumsFromArtist.class);
                i.putExtra("ARTIST", artistsDisplay.get(position));
                startActivityForResult(i, 15);
            }

        });

        /**
         * OnLongClick dialog add me to drawer
         */
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final Dialog dialog = new Dialog(ShowArtists.this, R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                GradientDrawable shape = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);

                if (shape != null) {
                    shape.setStroke(1, shp.getColorLine());
                }

                dialog.getWindow().setBackgroundDrawable(shape);
                dialog.setContentView(R.layout.dialog_content_longlick);

                //find dialog longclick title tv
                TextView dg_tv = (TextView) dialog.findViewById(R.id.dg_longclick_title);

                dg_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                dg_tv.setMarqueeRepeatLimit(-1);
                dg_tv.setFocusable(true);
                dg_tv.setFocusableInTouchMode(true);
                dg_tv.setLines(1);
                dg_tv.setHorizontallyScrolling(true);

                dg_tv.setWidth(h.getDialogWidth());

                String text;

                // The name comes from the shown list at the pressed position, so it matches the
                // filtered row.
                text = artistsDisplay.get(position);

                dg_tv.setBackgroundColor(shp.getColorMain());
                dg_tv.setTextColor(shp.getTextColorSub());
                dg_tv.setText(Html.fromHtml("<i><b> " + text + "</b></i>"));

                Drawable add_Drawable = UtilityClass.getDrawable(R.drawable.drawer_r_add2, context);

                //makes Color Filter
                int color = shp.getSongTextColor();

                float[] matrix = {0, 0, 0, 0, (color & 0xff0000) / 65535,
                        0, 0, 0, 0, (color & 0x00ff00) / 255,
                        0, 0, 0, 0, (color & 0x0000ff),
                        0, 0, 0, 1, 0};

                add_Drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
                UtilityClass.setBackGround(dialog.findViewById(R.id.dg_add2dr_edit_iv), add_Drawable);

                LinearLayout dr_add_me_ll = (LinearLayout) dialog.findViewById(R.id.dg_add2dr_edit_ll);

                dr_add_me_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = DBHelper.getInstance(context).getDrawerSize();
                        // The drawer size read just before is passed as the new item's id, so the
                        // id tracks how many items the drawer holds.
                        DBHelper.getInstance(context).addDrawerItem(id, 2, artistsDisplay.get(position), 0, true);
                        dialog.dismiss();
                    }
                });

                UtilityClass.setDrawableView(dr_add_me_ll, context);

                dialog.findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());


                TextView tv = (TextView) dialog.findViewById(R.id.dg_add2dr_edit);
                tv.setTextColor(shp.getSongTextColor());

                dialog.show();
                return true;
            }
        });

        setSearchContent(in.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only answers to request 15 that carry ARTIST are handled; a cancelled result, whose data
        // is null, leaves this screen open.
        if (requestCode == 15 && data != null && data.hasExtra("ARTIST")) {
            Intent i = new Intent(context, ShowArtists.class);

            // Artist and album are forwarded under new keys; the intent names this class but
            // serves only as result data for the caller.
            i.putExtra("ARTIST_ALBUM01", data.getStringExtra("ARTIST"));
            i.putExtra("ARTIST_ALBUM02", data.getStringExtra("ALBUM"));
            setResult(RESULT_OK, i);

            finish();
        }

    }

    /**
     * Custom back button returns to parent activity
     */
    @Override
    public void onBackPressed() {
        if (shp.getCustomBackOn()) {
            if (back) {
                // Opened from the album screen, this screen just closes; otherwise the caller
                // receives HOME so it can return to its start.
                if (fromShowAlbums) {
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("HOME", "TRUE");
                    setResult(RESULT_OK, i);
                    finish();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void setColors() {
        UtilityClass.setStatusBar(context, getWindow());

        ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(shp.getColorMain());
        findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
        ((TextView) findViewById(R.id.artists_title)).setTextColor(shp.getTextColorSub());
        in.setTextColor(shp.getTextColorSub());
        in.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        ((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(shp.getColorMain());

        lv.setBackgroundColor(shp.getSongColorInactive());
        lv.setDivider(new ColorDrawable(shp.getColorLine()));
        lv.setDividerHeight(1);
    }

    /**
     * sets content corresponding to search filter
     *
     * @param word word
     */
    private void setSearchContent(String word) {

        List<String> content = new ArrayList<String>();

		/*
         * adds all that contains word to content
		 */
        for (String s : artistsAll) {
            // Matching is a case-insensitive substring test, and an empty word keeps every artist;
            // for example, "be" keeps "Beatles" and "Bee Gees".
            String wordLow = word.toLowerCase();

            if (s.toLowerCase().contains(wordLow)) {
                content.add(s);
            }
        }

        // Clearing and then inserting at increasing positions keeps the sorted order of
        // artistsAll.
        ad.clear();

        for (int i = 0; i < content.size(); i++) {
            ad.insert(content.get(i), i);
        }

        ((ArrayAdapter<?>) lv.getAdapter()).notifyDataSetChanged();
    }
}
