package com.selmezo.music;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.changeOrder.ChangeOrderActivity;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.FastscrollThemedListView;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.activities.AddSongsToPlaylist;
import com.selmezo.music.activities.RemoveSongsFromPlaylist;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.itemadapter.ItemAdapter;
import com.selmezo.wittex.R;

public class MainActivity extends BaseActivity {

    public static int INDEX;

    private Helper h;
    private SharedPref shp;

    public ItemAdapter iadapter;
    private static FastscrollThemedListView lv;
    private DBHelper db;
    private TextView TV_TITLE;
    private Context c;
    private boolean setBackgroundColor;
    // Menu Dialogs
    private RadioButton radTit;
    private RadioButton radArt;
    private RadioButton radDat;
    private AllSongs allSongs;

    /**
     * Handling menu_dialog buttons
     */
    // Home View: clears every filter and shows all songs again
    private void menuClickedHome() {
        // The view is rebuilt only when some filter is active; if everything is already cleared,
        // nothing is reset and no "RM_PL" broadcast is sent.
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
            // The filters are cleared before the active list is rebuilt from all songs in the
            // current sort order.
            ActiveSongList.setActiveSongs(allSongs.getAllSorted(shp.getSortBy()), c);
            // The found index is stored first, and the focus and service index are then set from
            // it, so the list, preferences and service agree.
            setIndex(searchSong());
            shp.setSongIndex(INDEX);
            setFocus(INDEX, true, true);
            setMusicServiceIndex(shp.getSongIndex());
            // Sent only when a filter was actually cleared.
            getApplicationContext().sendBroadcast(new Intent("RM_PL"));
            iadapter.notifyDataSetChanged();
        }
    }

    private Dialog searchDialog;
    private Button bTitel, bArtist;
    private int searchBack = 0;

    // Search menu_dialog
    private void menuClickedSearch(boolean back) {
        // A fresh open clears searchBack; opening with back == true keeps its current value, so
        // the back-key handler below still sees it.
        if (!back)
            searchBack = 0;
        searchDialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UtilityClass.setDialogBorder(searchDialog.getWindow(), c);
        searchDialog.setContentView(R.layout.dialog_search);
        final EditText input = (EditText) searchDialog.findViewById(R.id.search_field_input);
        searchDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dg, int keyCode, KeyEvent e) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // When searchBack is 1, back first clears all filters and then resets the
                    // flag, so later back presses only dismiss.
                    if (searchBack == 1) {
                        menuClickedHome();
                        searchBack = 0;
                    }
                    searchDialog.dismiss();
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchAll(input.getText().toString());
                }
                // Every key is consumed, so back reaches the dialog only through this handler.
                return true;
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

        // All three buttons share searchByButtonPressed; the clicked view tells it which field to
        // search, and the text is read at click time.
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
        // The branch order decides which filter wins when several are set: artist with album
        // first, then album, playlist, artist, folder and favourites.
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
            // The star count is passed both as the label text and as the numeric argument; every
            // other branch passes -1.
            setContent(4, shp.getFavoriteStars() + "", shp.getFavoriteStars());
        } else {
            setHeader(true, null, null);
            ActiveSongList.setActiveSongs(allSongs.getAllSorted(shp.getSortBy()), c);
        }
        // The index is resynced the same way as in menuClickedHome, from the stored index after it
        // is set.
        setIndex(searchSong());
        shp.setSongIndex(INDEX);
        setFocus(shp.getSongIndex(), true, true);
        setMusicServiceIndex(shp.getSongIndex());
    }

    private Dialog dialog_sort;

    private void menuClickedSort() {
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
        // The radio buttons and their rows share one listener, so tapping anywhere on a row acts
        // like tapping its button.
        radTit.setOnClickListener(rad_onClick);
        radArt.setOnClickListener(rad_onClick);
        radDat.setOnClickListener(rad_onClick);
        rlTit.setOnClickListener(rad_onClick);
        rlArt.setOnClickListener(rad_onClick);
        rlDat.setOnClickListener(rad_onClick);
        // The current sort mode is marked before the dialog is shown.
        setRadSortChecked(shp.getSortBy());
        dialog_sort.show();
    }

    private RelativeLayout rlTit;
    private RelativeLayout rlArt;

    private void menuClickedEditPlaylist() {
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
        Drawable changeOrder = UtilityClass.getDrawable(R.drawable.ic_dialog_edit_pl, c);
        Drawable editPl = UtilityClass.getDrawable(R.drawable.ic_dialog_remove_pl, c);
        Drawable addSong = UtilityClass.getDrawable(R.drawable.ic_dialog_add_song, c);
        Drawable removeSong = UtilityClass.getDrawable(R.drawable.ic_dialog_remove_song, c);
        Drawable removePl = UtilityClass.getDrawable(R.drawable.ic_dialog_change_order, c);
        int mainColor = shp.getSongTextColor();
        // Only the fifth column of each colour row is set, so every icon pixel gets one constant
        // colour from the song text colour; the alpha row 0,0,0,1,0 keeps each pixel's own alpha.
        // The same filter object is shared by all five icons.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[]{0, 0, 0, 0, (mainColor & 0x00ff0000) / 65535, 0, 0, 0, 0, (mainColor & 0x0000ff00) / 255, 0, 0, 0, 0, (mainColor & 0x000000ff), 0, 0, 0, 1, 0});
        // A null icon is left unfiltered; passing null to setCompoundDrawablesWithIntrinsicBounds
        // leaves that slot empty.
        if (changeOrder != null)
            changeOrder.setColorFilter(filter);
        if (editPl != null)
            editPl.setColorFilter(filter);
        if (addSong != null)
            addSong.setColorFilter(filter);
        if (removeSong != null)
            removeSong.setColorFilter(filter);
        if (removePl != null)
            removePl.setColorFilter(filter);
        TextView editTitle = ((TextView) dialog.findViewById(R.id.pl_edit_title));
        TextView dropPlaylist = ((TextView) dialog.findViewById(R.id.pl_remove_pl));
        TextView addSongs = ((TextView) dialog.findViewById(R.id.pl_add_songs));
        TextView removeSongs = ((TextView) dialog.findViewById(R.id.pl_rm_songs));
        TextView changeOrder_tv = ((TextView) dialog.findViewById(R.id.pl_change_order));
        editTitle.setCompoundDrawablesWithIntrinsicBounds(changeOrder, null, null, null);
        dropPlaylist.setCompoundDrawablesWithIntrinsicBounds(editPl, null, null, null);
        addSongs.setCompoundDrawablesWithIntrinsicBounds(addSong, null, null, null);
        removeSongs.setCompoundDrawablesWithIntrinsicBounds(removeSong, null, null, null);
        changeOrder_tv.setCompoundDrawablesWithIntrinsicBounds(removePl, null, null, null);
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
                // The menu closes before the next screen starts; isShowing guards against
                // dismissing it twice.
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent(c, ChangeOrderActivity.class);
                // The playlist name is read from the preferences at click time and sent as the
                // "NAME" extra.
                i.putExtra("NAME", shp.getPlaylist());
                // Request codes 5, 0 and 1 tell the result handler which screen returned.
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
                        // The playlist is checked again on confirm; if none is set, the dialog
                        // only closes.
                        if (shp.getPlaylist() != null) {
                            db = DBHelper.getInstance(c);
                            db.removePlaylist(shp.getPlaylist());
                            // After removal the active list goes back to all songs and the
                            // selection, stored index and service index all go to 0. Then
                            // "SHOW_PL" is broadcast and the home header is set.
                            ActiveSongList.setActiveSongs(allSongs.getAllSorted(shp.getSortBy()), c);
                            shp.setPlaylist(null);
                            lv.setSelection(0);
                            setIndex(0);
                            shp.setSongIndex(INDEX);
                            setMusicServiceIndex(shp.getSongIndex());
                            setSongBackground();
                            getApplicationContext().sendBroadcast(new Intent("SHOW_PL"));
                            setHeader(true, null, null);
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
                // R.drawable.edit must be a nine-patch, or this cast throws ClassCastException.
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
                        // The dialog closes before the name is checked, so an empty or already
                        // used name closes it and only shows a toast.
                        if (d.isShowing())
                            d.dismiss();
                        final String newPlaylistName = in.getText().toString();
                        // Only an empty name is rejected here; a name made only of spaces passes
                        // this check.
                        if (newPlaylistName.length() == 0) {
                            h.ToastMaster(getString(R.string.enter_something));
                        } else {
                            db = DBHelper.getInstance(c);
                            // The duplicate-name check runs on the calling thread, before the
                            // rename thread starts.
                            if (db.isPlaylistNameUsed(newPlaylistName)) {
                                h.ToastMaster(getString(R.string.pl_name_already_used));
                            } else {
                                // The old name is captured before the preferences switch to the
                                // new one, because the rename thread needs the old name and the
                                // preference changes right after the thread starts.
                                final String s = shp.getPlaylist();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        db = DBHelper.getInstance(c);
                                        db.changePlName(s, newPlaylistName);
                                    }
                                }).start();
                                // The title and the stored playlist name change at once, without
                                // waiting for the background rename to finish.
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


}
