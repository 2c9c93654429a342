/*
 * Lists the stored playlists with their song counts, filters them as the user types, and hands the
 * chosen name back to the calling activity through setResult. onCreate wires the views and
 * listeners once. onResume reloads the names, builds the adapter and reapplies the current search
 * text, so changes made elsewhere, such as in the import screen, appear on return. playlistAll
 * keeps the full set of names, and setSearchContent rebuilds the adapter from it, so no filter
 * ever loses a name. A long press opens a dialog that adds the playlist to the drawer or, after a
 * yes/no dialog, deletes it and refreshes the filtered list.
 */
package com.selmezo.music.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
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
import com.selmezo.database.Thread_GetPlNames;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterStringAndNumber;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShowAllPlaylists extends Activity {

    private Context context;
    private ListView lv;
    private Button b_new, b_imp;
    private ItemAdapterStringAndNumber ad;

    private Helper h;
    private SharedPref shp;
    /**
     * Set from the BACK extra; decides whether a custom back press hands a HOME result to the
     * caller.
     */
    private boolean back;

    private EditText in;
    /**
     * playlistAll is the full name set, read from the database and only read afterwards;
     * playlistDisplay is the list given to the adapter, which each search clears and refills.
     */
    private List<String> playlistAll, playlistDisplay; //all playlists

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_playlists_main);

        Bundle b = getIntent().getExtras();
        // Only the presence of the BACK key matters; its value is never read.
        back = b != null && b.getString("BACK") != null;

        context = this;
        shp = new SharedPref(this);
        h = new Helper(this);
        lv = (ListView) findViewById(R.id.show_playlist_lv);
        b_new = (Button) findViewById(R.id.show_pl_create_new);
        b_imp = (Button) findViewById(R.id.show_pl_import);

        TextView tv = (TextView) findViewById(R.id.show_playlist_pl_title);
        in = (EditText) findViewById(R.id.playlist_search);
        tv.setText(getResources().getString(R.string.playlists));

        in.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter exists only after the first onResume, but text restored into the
                // field before then also fires this watcher, so the guard keeps the search from
                // running against a null adapter.
                if (ad != null) {
                    setSearchContent(s.toString());
                }
            }

        });


        /**
         * Click onItem returns List name to main activity
         * */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is taken from the adapter, so it is the row under the finger in the
                // filtered list; the caller receives it as the LIST extra and this screen closes.
                String clickedList = ad.getItem(position);
                Intent i = new Intent();
                i.putExtra("LIST", clickedList);
                setResult(RESULT_OK, i);
                finish();
            }

        });

		/*
		 * OnLongClick() playlist
		 * replaced by the long click listener set below
		 */
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {

                final Dialog dialog = new Dialog(ShowAllPlaylists.this,
                        R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_longclick);

                dialog.show();
                return true;
            }
        });

        /*
         * OnLongClick() playlist
         * show dialogue add to drawer or remove playlist
         */
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final Dialog dialog = new Dialog(ShowAllPlaylists.this, R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                GradientDrawable shape = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);

                // The name is captured once as a final value, so the delete confirmation and the
                // removal both act on the playlist that was pressed, even if the list changes
                // meanwhile.
                final String PLAYLIST = playlistDisplay.get(position);

                // The border drawable may come back null; the stroke is tinted only when one was
                // found.
                if (shape != null) {
                    shape.setStroke(1, shp.getColorLine());
                }

                dialog.getWindow().setBackgroundDrawable(shape);
                dialog.setContentView(R.layout.dialog_playlist_longlick);

                //find dialog longclick title tv
                TextView dg_tv = (TextView) dialog.findViewById(R.id.dg_longclick_title);

                // A marquee only scrolls on a single line with horizontal scrolling and focus, so
                // long playlist names scroll instead of being cut off.
                dg_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                dg_tv.setMarqueeRepeatLimit(-1);
                dg_tv.setFocusable(true);
                dg_tv.setFocusableInTouchMode(true);
                dg_tv.setLines(1);
                dg_tv.setHorizontallyScrolling(true);

                // The helper's dialog width is used here and again for the yes/no dialog, so both
                // dialogs match.
                dg_tv.setWidth(h.getDialogWidth());

                dg_tv.setBackgroundColor(shp.getColorMain());
                dg_tv.setTextColor(shp.getTextColorSub());
                dg_tv.setText(Html.fromHtml("<i><b> " + PLAYLIST + "</b></i>"));

                TextView dg_remove_tv = (TextView) dialog.findViewById(R.id.dg_rm_pl_tv);

                dg_remove_tv.setTextColor(shp.getTextColorSub());

                Drawable add_Drawable = UtilityClass.getDrawable(R.drawable.drawer_r_add2, context);
                Drawable remove_Drawable = UtilityClass.getDrawable(R.drawable.ic_dialog_remove_pl, context);

                // Both icons are tinted with the song text colour so they match the labels beside
                // them.
                add_Drawable = UtilityClass.setColorFilter(add_Drawable, shp.getSongTextColor());
                remove_Drawable = UtilityClass.setColorFilter(remove_Drawable, shp.getSongTextColor());

                UtilityClass.setBackGround(dialog.findViewById(R.id.dg_add2dr_edit_iv), add_Drawable);
                UtilityClass.setBackGround(dialog.findViewById(R.id.dg_rm_pl_iv), remove_Drawable);

                /**
                 * LinearLayout add me to drawer
                 */
                LinearLayout dr_add_me_ll = (LinearLayout) dialog.findViewById(R.id.dg_add2dr_edit_ll);
                dr_add_me_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The drawer size read just before the insert is passed as the new item's
                        // id; for example, a drawer holding 4 items gives id 4.
                        int id = DBHelper.getInstance(context).getDrawerSize();
                        DBHelper.getInstance(context).addDrawerItem(id, 1, playlistDisplay.get(position), 0, true);
                        dialog.dismiss();
                    }
                });

                /**
                 * LinearLayout remove playlist
                 */
                LinearLayout delete_ll = (LinearLayout) dialog.findViewById(R.id.dg_rm_pl);

                delete_ll.setOnClickListener(new View.OnClickListener() {

                    /**
                     * closes longclick dialog before opening yes/no dialog
                     */
                    @Override
                    public void onClick(View v) {

                        // The long-click dialog is dismissed first so only the confirmation stays
                        // on screen.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        final Dialog dg_delete_pl = new Dialog(ShowAllPlaylists.this, R.style.CustomDialogTheme);

                        dg_delete_pl.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        GradientDrawable shape = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);

                        if (shape != null) {
                            shape.setStroke(20, shp.getColorLine());
                        }

                        dg_delete_pl.getWindow().setBackgroundDrawable(shape);
                        dg_delete_pl.setContentView(R.layout.dialog_yes_no);

                        dg_delete_pl.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

                        TextView dg_yesNo_width = (TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_width);
                        dg_yesNo_width.setWidth(h.getDialogWidth());

                        TextView dg_yesNo_title = (TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_title);
                        dg_yesNo_title.setTextColor(shp.getSongTextColor());

                        TextView dg_yesNo_text_sub = (TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_text_sub);
                        dg_yesNo_text_sub.setTextColor(shp.getSongTextColor());

                        dg_yesNo_title = (TextView) dg_delete_pl.findViewById(R.id.dg_yesNo_title);
                        // The rly_delete_pl format string receives the playlist name, so the
                        // question names the list about to be removed.
                        dg_yesNo_title.setText(String.format(context.getString(R.string.rly_delete_pl), PLAYLIST));
                        dg_yesNo_title.setTextColor(shp.getSongTextColor());
                        UtilityClass.setLineColor(dg_delete_pl.findViewById(R.id.line0), context);
                        UtilityClass.setLineColor(dg_delete_pl.findViewById(R.id.line1), context);

                        Button b_yes = (Button) dg_delete_pl.findViewById(R.id.dg_yesNo_yes);
                        Button b_no = (Button) dg_delete_pl.findViewById(R.id.dg_yesNo_no);
                        UtilityClass.setButtonColor(b_yes, context);
                        UtilityClass.setButtonColor(b_no, context);


                        b_yes.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // After the removal the full list is reloaded from the database
                                // and the current search text is applied again, so the deleted row
                                // disappears while the filter stays in effect.
                                DBHelper.getInstance(context).removePlaylist(PLAYLIST);
                                dg_delete_pl.dismiss();
                                playlistAll = getAllPlaylist();
                                setSearchContent(in.getText().toString());
                            }
                        });

                        b_no.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dg_delete_pl.dismiss();
                            }
                        });
                        dg_delete_pl.show();
                    }
                });

                UtilityClass.setDrawableView(dr_add_me_ll, context);
                UtilityClass.setDrawableView(delete_ll, context);

                dialog.findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
                dialog.findViewById(R.id.line2).setBackgroundColor(shp.getColorLine());

                TextView tv = (TextView) dialog.findViewById(R.id.dg_add2dr_edit);
                tv.setTextColor(shp.getSongTextColor());

                dialog.show();
                return true;
            }
        });


        /**
         * creates new playlist
         * newPlaylist to main activity
         */
        UtilityClass.setButtonColor(b_new, context);
        b_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The result carries the NEW_PL key instead of LIST, so the caller can tell a
                // request to create from a selection.
                i.putExtra("NEW_PL", "");
                setResult(RESULT_OK, i);
                finish();
            }

        });

        // A StateListDrawable uses the first state that matches, so the pressed entry must come
        // before the empty catch-all state; in the other order the pressed colour would never
        // show.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(shp.getSongColor()));
        drawable.addState(new int[]{}, new ColorDrawable(shp.getSongColorInactive()));

        // setBackground exists only from API 16, so older devices use the older setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            b_imp.setBackgroundDrawable(drawable);
        } else {
            b_imp.setBackground(drawable);
        }

        /**
         * opens the playlist import screen
         */
        b_imp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The import screen is started without a result; coming back triggers onResume,
                // which reloads the names so imported playlists show up.
                Intent i = new Intent(context, ImportPlaylists.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The HOME result is sent only when the custom back setting is on and the caller passed
        // BACK; in every other case the default back behaviour applies.
        if (shp.getCustomBackOn()) {
            if (back) {
                Intent i = new Intent();
                i.putExtra("HOME", "TRUE");
                setResult(RESULT_OK, i);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setColors();

        // Names are reloaded on every resume, because playlists may have been created, imported or
        // deleted while this screen was hidden.
        playlistAll = getAllPlaylist();

        // A copy is given to the adapter because searching clears and refills the adapter's list,
        // while playlistAll must keep every name.
        playlistDisplay = new ArrayList<String>(playlistAll); //all playlists

        // Counts are keyed by name, so they stay beside their names after a search or a deletion.
        HashMap<String, Integer> count = new HashMap<String, Integer>();

        // One count query is made per playlist; for example, 10 playlists mean 10 calls to
        // getRealSongCount on each resume.
        for (int i = 0; i < playlistDisplay.size(); i++) {
            count.put(playlistDisplay.get(i), DBHelper.getInstance(context).getRealSongCount(playlistDisplay.get(i)));
        }

        ad = new ItemAdapterStringAndNumber(this, playlistDisplay, count);
        lv.setAdapter(ad);

        // Reapplying the field's text keeps a search typed before leaving the screen in effect.
        setSearchContent(in.getText().toString());
    }

    /**************************************************************
     * getAllPlaylist() returns List with all playlists * depending
     * on Thread_GetPlNames
     ***************************************************************/
    private List<String> getAllPlaylist() {
        // The thread is started and then joined at once, so this method blocks its caller until
        // the names have been read.
        Thread_GetPlNames t = new Thread_GetPlNames(this);

        t.start();

        try {
            // An interruption is ignored, and the names are read from the thread anyway.
            t.join();
        } catch (InterruptedException e) {
        }

        String[] daten = t.getNames();

        // Arrays.asList gives a fixed-size list backed by the array; it can be read and filtered,
        // but adding or removing would throw.
        return Arrays.asList(daten);
    }

    /*************************************************************
     * sets where content corresponding to search filter
     * @param word word
     *************************************************************/
    private void setSearchContent(String word) {

        List<String> content = new ArrayList<String>();

        // Loads the names if no resume has filled them yet.
        if (playlistAll == null) {
            playlistAll = getAllPlaylist();
        }

        /**
         * adds all that contains word to content
         */
        for (String s : playlistAll) {
            // Matching is a case-insensitive substring test in the default locale, and an empty
            // word matches every name; for example, "ro" keeps "Rock" and "Euro Pop" and drops
            // "Jazz".
            String wordLow = word.toLowerCase();

            if (s.toLowerCase().contains(wordLow)) {
                content.add(s);
            }
        }

        // The adapter is emptied and the matches are inserted at increasing positions, so the
        // shown order follows playlistAll.
        ad.clear();

        for (int i = 0; i < content.size(); i++) {
            ad.insert(content.get(i), i);
        }

        ((ArrayAdapter<?>) lv.getAdapter()).notifyDataSetChanged();
    }


    /**
     * Colours are read again from the shared preferences on each resume, so changes made in the
     * settings apply on return.
     */
    private void setColors() {
        UtilityClass.setStatusBar(context, getWindow());
        ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(shp.getColorMain());
        findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
        findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
        findViewById(R.id.divider).setBackgroundColor(shp.getColorLine());
        ((TextView) findViewById(R.id.show_playlist_pl_title)).setTextColor(shp.getTextColorSub());
        ((TextView) findViewById(R.id.show_playlist_pl_sub)).setTextColor(shp.getTextColorSub());
        in.setTextColor(shp.getTextColorSub());
        // The hint uses the sub text colour with a lowered alpha, so it looks dimmer than typed
        // text.
        in.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99));

        ((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(shp.getColorMain());

        lv.setBackgroundColor(shp.getSongColorInactive());
        lv.setDivider(new ColorDrawable(shp.getColorLine()));
        // List rows are separated by a one-pixel line in the theme's line colour.
        lv.setDividerHeight(1);

        UtilityClass.setButtonColor(b_imp, context);
        UtilityClass.setButtonColor(b_new, context);
    }
}
