/*
 * Lists each album name found on the library's songs with its song count, lets the user filter the
 * list by typing, and returns the picked name to the caller under the ALBUM extra. onCreate only
 * wires the views and the search watcher. onResume rebuilds the album list and count map from
 * AllSongs each time the screen is shown, installs a fresh adapter and listeners, then reapplies
 * the current search text. albumsAll keeps the full sorted list while setSearchContent refills the
 * adapter from it, so filtering never loses entries. A long press opens a dialog whose one action
 * appends the album to the drawer through DBHelper.
 */
package com.selmezo.music.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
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
import java.util.Set;

public class ShowAlbums extends Activity {

    private SharedPref sharedPrefs;
    private ListView albumsList;
    private EditText albumSearch;
    /**
     * Full sorted album list; setSearchContent filters from this and never changes it.
     */
    private List<String> albumsAll;
    /**
     * List handed to the adapter; clicks read names from it by position, so it must hold the same
     * names in the same order as the rows shown.
     */
    private List<String> albumsDisplay;
    private AllSongs allSongs;
    private ItemAdapterStringAndNumber adapter;
    private Context context;
    private Helper helper;
    /**
     * True when the starting intent carried any BACK string extra; onBackPressed then returns
     * HOME=TRUE instead of doing a normal back.
     */
    private boolean back;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albums_main);
        context = this;
        Bundle b = getIntent().getExtras();
        back = b != null && b.getString("BACK") != null;

        allSongs = new AllSongs();
        sharedPrefs = new SharedPref(this);
        helper = new Helper(this);

        albumsList = (ListView) findViewById(R.id.lv_albums);
        albumSearch = (EditText) findViewById(R.id.album_search);
        // Filtering waits until onResume has created the adapter; text that arrives earlier is
        // applied by the setSearchContent call at the end of onResume.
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
        // A screen brought back in a new process comes before the library is loaded: it is loaded
        // here first.
        if (allSongs.getSongItems() == null) {
            new MusicFetcher(getContentResolver(), getApplicationContext(), null).run();
        }
        List<Item> songItems = allSongs.getSongItems();

        // albumSet tracks names already seen and albumCount their song totals; songs with a null
        // album are skipped. Example: three songs on album X and one on Y give X=3 and Y=1.
        final Set<String> albumSet = new HashSet<>();
        final HashMap<String, Integer> albumCount = new HashMap<>();

        for (Item i : songItems) {
            if (i.getAlbum() != null) {
                if (!albumSet.contains(i.getAlbum())) {
                    albumSet.add(i.getAlbum());
                    albumCount.put(i.getAlbum(), 1);
                } else {

                    // The key was put on first sight, so get cannot return null here; the stored
                    // count is replaced by one more.
                    int count = albumCount.get(i.getAlbum());
                    albumCount.remove(i.getAlbum());
                    albumCount.put(i.getAlbum(), (count + 1));
                }

            }
        }

        // Two separate copies: albumsDisplay is cleared and refilled by the search filter, while
        // albumsAll keeps every name.
        albumsAll = new ArrayList<>(albumSet);
        albumsDisplay = new ArrayList<>(albumSet);

        // Sort
        Collator collator = Collator.getInstance(Locale.GERMAN);
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(albumsAll, collator);
        Collections.sort(albumsDisplay, collator);

        // A new adapter on every resume, so albums added to the library while the screen was
        // hidden show up.
        adapter = new ItemAdapterStringAndNumber(ShowAlbums.this, albumsDisplay,
                albumCount);

        albumsList.setAdapter(adapter);
        albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                                    final int position, final long id) {

                // Returns the tapped name as ALBUM and closes the screen; after filtering,
                // albumsDisplay holds only the matching names, so the position refers to the
                // filtered list.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ALBUM", albumsDisplay.get(position));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        albumsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, final View view,
                                           final int position, final long l) {

                // Builds a dialog without a title whose border takes the theme line colour as a
                // one-pixel stroke; if the border drawable is not found, the window gets a null
                // background.
                final Dialog dialog = new Dialog(ShowAlbums.this, R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                GradientDrawable drawable = (GradientDrawable) UtilityClass
                        .getDrawable(R.drawable.dialog_border, context);
                if (drawable != null) {
                    drawable.setStroke(1, sharedPrefs.getColorLine());
                }
                dialog.getWindow().setBackgroundDrawable(drawable);
                dialog.setContentView(R.layout.dialog_content_longlick);
                TextView tv = (TextView) dialog.findViewById(R.id.dg_longclick_title);
                // The marquee only scrolls while the view is focusable and on one horizontally
                // scrolling line; a repeat limit of -1 keeps it scrolling indefinitely.
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setMarqueeRepeatLimit(-1);
                tv.setFocusable(true);
                tv.setFocusableInTouchMode(true);
                tv.setLines(1);
                tv.setHorizontallyScrolling(true);
                tv.setWidth(helper.getDialogWidth());
                tv.setBackgroundColor(sharedPrefs.getColorMain());
                tv.setTextColor(sharedPrefs.getTextColorSub());
                tv.setText(Html.fromHtml("<i><b> "
                        + albumsDisplay.get(position)
                        + "</b></i>"));

                Drawable regularDrawable = UtilityClass.getDrawable(R.drawable.drawer_r_add2,
                        context);
                int colorToConvert = sharedPrefs.getSongTextColor();
                // Each colour row has zero weights and only a constant offset, so the icon's own
                // RGB is dropped and replaced by the red, green and blue of the song text colour,
                // while the fourth row passes alpha through. The integer divisions shift each
                // masked channel down to about 0–255, e.g. a green of 0x80 gives 0x8000/255 = 128.
                ColorMatrix cm = new ColorMatrix(new float[]
                        {
                                0, 0, 0, 0, (colorToConvert & 0xff0000) / 65535, 0, 0, 0, 0, (colorToConvert & 0xff00) / 255,
                                0, 0, 0, 0, (colorToConvert & 0xff), 0, 0, 0, 1, 0
                        });
                regularDrawable.setColorFilter(new ColorMatrixColorFilter(cm));

                UtilityClass.setBackGround(dialog.findViewById(R.id.dg_add2dr_edit_iv),
                        regularDrawable);

                // Add2Drawer
                LinearLayout edit = (LinearLayout) dialog
                        .findViewById(R.id.dg_add2dr_edit_ll);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Uses the current drawer size as the position, so the album goes after
                        // the existing entries; the dialog closes after the insert.
                        DBHelper db = DBHelper.getInstance(context);
                        {
                            db.addDrawerItem(
                                    db.getDrawerSize(),
                                    0,
                                    albumsDisplay.get(position),
                                    0, true);
                        }
                        dialog.dismiss();
                    }
                });

                UtilityClass.setDrawableView(edit, context);

                View line1View = dialog.findViewById(R.id.line1);
                line1View.setBackgroundColor(sharedPrefs.getColorLine());

                ((TextView) dialog.findViewById(R.id.dg_add2dr_edit))
                        .setTextColor(sharedPrefs.getSongTextColor());
                dialog.show();
                return true;
            }
        });

        // Reapplies any text already in the search box, so the rebuilt list stays filtered when
        // the user comes back to the screen.
        setSearchContent(albumSearch.getText().toString());
    }

    /**
     * Paints the header, divider line, title, search box and list with the colours stored in
     * SharedPref; it runs on each resume, so colour changes made elsewhere take effect.
     */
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
     * Only when the custom back preference is on and the screen was opened with BACK does it
     * finish with HOME=TRUE for the caller; otherwise it is the platform back.
     */
    public void onBackPressed() {
        if (sharedPrefs.getCustomBackOn()) {
            if (back) {
                Intent intent = new Intent();
                intent.putExtra("HOME", "TRUE");
                setResult(RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Case-insensitive substring match against albumsAll that keeps the collated order; an empty
     * string matches every album. Example: typing "ROCK" keeps "Hard Rock Hits". The adapter is
     * cleared and refilled in place rather than replaced, then told its data changed.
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

}
