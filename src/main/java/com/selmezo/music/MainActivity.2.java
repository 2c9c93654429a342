package com.selmezo.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AddRemoveSongs;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.FastscrollThemedListView;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.activities.AddToPlaylistFromDialog;
import com.selmezo.music.activities.ChangeAlbumCover;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.itemadapter.ItemAdapter;
import com.selmezo.wittex.R;

import java.io.IOException;

/**
 * Song list screen. A long press on a row opens a dialog of actions for that song: rating, edit,
 * playlist, exclude, ringtone, share, delete, play next and album cover.
 */
public class MainActivity extends BaseActivity {
    private static FastscrollThemedListView lv;
    private AllSongs allSongs;
    public ItemAdapter iadapter;

    /**
     * Shared index of the current song. Delete and remove handlers move it, and it is also written
     * back to preferences.
     */
    public static int INDEX;
    private boolean setBackgroundColor;
    private static int currentFocus;
    /**
     * -1 means there is no row to return to.
     */
    private int resumeIndex = -1;
    private SharedPref shp;
    private Context c;
    private Helper h;

    /**
     * A fresh dialog is built on every long press. Every listener inside it captures the pressed
     * item and its position as they were at press time.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long arg3) {
            final Item item = (Item) lv.getAdapter().getItem(position);
            final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_longclick);
            UtilityClass.setDialogBorder(dialog.getWindow(), c);
            dialog.findViewById(R.id.header).setBackgroundColor(shp.getColorMain());

            TextView heading = (TextView) dialog.findViewById(R.id.dg_longclick_title);
            heading.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 repeats the marquee forever. The marquee only scrolls while the view
            // is focusable, single-line and scrolls horizontally, hence the settings that follow.
            heading.setMarqueeRepeatLimit(-1);
            heading.setFocusable(true);
            heading.setFocusableInTouchMode(true);
            heading.setLines(1);
            heading.setHorizontallyScrolling(true);
            // Heading and edit text both take the dialog width from h, so long titles scroll
            // instead of wrapping.
            heading.setWidth(h.getDialogWidth());

            heading.setBackgroundColor(shp.getColorMain());
            heading.setTextColor(shp.getTextColorSub());
            // The play-next row only makes sense with shuffle on, since it sets the song shuffle
            // picks next.
            if (!shp.getShuffle()) {
                dialog.findViewById(R.id.dg_longclick_set_next_ll).setVisibility(View.GONE);
            }

            Drawable d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_edit_tit_art, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_longclick_edit_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_add_song, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_add_pl_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_excl_file, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_excl_file_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_set_ringtone, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_set_ring_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_share, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_share_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_delete, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_delete_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_next, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_longclick_set_next_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_remove_song, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_rm_pl_iv), d);
            d = UtilityClass.setDrawableColor(R.drawable.ic_dialog_change_album, c);
            UtilityClass.setBackGround(dialog.findViewById(R.id.dg_album_edit_iv), d);

            final ImageButton st1 = (ImageButton) dialog.findViewById(R.id.star1);
            final ImageButton st2 = (ImageButton) dialog.findViewById(R.id.star2);
            final ImageButton st3 = (ImageButton) dialog.findViewById(R.id.star3);
            final ImageButton st4 = (ImageButton) dialog.findViewById(R.id.star4);
            final ImageButton st5 = (ImageButton) dialog.findViewById(R.id.star5);

            // The rating is looked up by the song's hash, not its list position.
            int stars = h.getStars(item.hash);

            Drawable sOnD = UtilityClass.getDrawable(R.drawable.star_on, c);
            final Drawable star_off = UtilityClass.setDrawableColor(UtilityClass.getDrawable(R.drawable.star_off, c), c);
            final Drawable star_on = UtilityClass.setDrawableColor(sOnD, c);

            // setback to off
            UtilityClass.setBackGround(st1, star_off);
            UtilityClass.setBackGround(st2, star_off);
            UtilityClass.setBackGround(st3, star_off);
            UtilityClass.setBackGround(st4, star_off);
            UtilityClass.setBackGround(st5, star_off);

            // Lights as many stars as the stored rating, from 1 to 5. Any other value, including
            // 0, leaves all five off.
            switch (stars){
                case 1: UtilityClass.setBackGround(st1, star_on);
                    break;
                case 2: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                    break;
                case 3: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                        UtilityClass.setBackGround(st3, star_on);
                    break;
                case 4: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                        UtilityClass.setBackGround(st3, star_on);
                        UtilityClass.setBackGround(st4, star_on);
                    break;
                case 5: UtilityClass.setBackGround(st1, star_on);
                        UtilityClass.setBackGround(st2, star_on);
                        UtilityClass.setBackGround(st3, star_on);
                        UtilityClass.setBackGround(st4, star_on);
                        UtilityClass.setBackGround(st5, star_on);
                        break;
            }

            LinearLayout stars_ll = (LinearLayout) dialog.findViewById(R.id.dg_stars_ll);
            // Tapping the stars row outside the single stars clears the rating to 0.
            stars_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_off);
                    UtilityClass.setBackGround(st2, star_off);
                    UtilityClass.setBackGround(st3, star_off);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 0);

                }
            });
            // Each star stores its own number and lights every star up to it. Tapping the third
            // star lights 1 to 3, turns off 4 and 5, and saves 3. The last tap always wins.
            st1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_off);
                    UtilityClass.setBackGround(st3, star_off);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 1);
                }
            });
            st2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_off);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 2);
                }
            });
            st3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_on);
                    UtilityClass.setBackGround(st4, star_off);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 3);
                }
            });
            st4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_on);
                    UtilityClass.setBackGround(st4, star_on);
                    UtilityClass.setBackGround(st5, star_off);
                    h.addStars(item.hash, 4);
                }
            });
            st5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.setBackGround(st1, star_on);
                    UtilityClass.setBackGround(st2, star_on);
                    UtilityClass.setBackGround(st3, star_on);
                    UtilityClass.setBackGround(st4, star_on);
                    UtilityClass.setBackGround(st5, star_on);
                    h.addStars(item.hash, 5);
                }
            });

            TextView edit = (TextView) dialog.findViewById(R.id.dg_longclick_edit);
            edit.setWidth(h.getDialogWidth());

            String artist = item.getArtist();

            // A null artist, or one containing "<unknown>", shows the title alone. Both parts pass
            // through stripHtml before being wrapped in bold-italic markup for Html.fromHtml.
            if (artist == null || artist.contains("<unknown>")) {
                heading.setText(((Html.fromHtml("<i><b> " + stripHtml(item.getTitle()) + "</b></i>"))));
            } else {
                heading.setText(((Html.fromHtml("<i><b>" + stripHtml(artist) + " - " + stripHtml(item.getTitle()) + "</b></i>"))));
            }

            LinearLayout dg_longclick_edit_ll = (LinearLayout) dialog.findViewById(R.id.dg_longclick_edit_ll);
            LinearLayout dg_longclick_excl_file_ll = (LinearLayout) dialog.findViewById(R.id.dg_excl_file_ll);
            LinearLayout dg_longclick_set_ring_ll = (LinearLayout) dialog.findViewById(R.id.dg_set_ring_ll);
            LinearLayout dg_delete_ll = (LinearLayout) dialog.findViewById(R.id.dg_delete_ll);
            LinearLayout dg_add_pl_ll = (LinearLayout) dialog.findViewById(R.id.dg_add_pl_ll);
            LinearLayout dg_share_ll = (LinearLayout) dialog.findViewById(R.id.dg_share_ll);
            LinearLayout dg_next_ll = (LinearLayout) dialog.findViewById(R.id.dg_longclick_set_next_ll);
            LinearLayout dg_rm_pl_ll = (LinearLayout) dialog.findViewById(R.id.dg_rm_pl_ll);
            LinearLayout dg_edit_album_ll = (LinearLayout) dialog.findViewById(R.id.dg_longclick_album_ll);

            UtilityClass.setDrawableView(dg_longclick_edit_ll, c);
            UtilityClass.setDrawableView(dg_longclick_excl_file_ll, c);
            UtilityClass.setDrawableView(dg_longclick_set_ring_ll, c);
            UtilityClass.setDrawableView(dg_delete_ll, c);
            UtilityClass.setDrawableView(dg_add_pl_ll, c);
            UtilityClass.setDrawableView(dg_share_ll, c);
            UtilityClass.setDrawableView(dg_next_ll, c);
            UtilityClass.setDrawableView(dg_rm_pl_ll, c);
            UtilityClass.setDrawableView(dg_edit_album_ll, c);
            UtilityClass.setDrawableView((LinearLayout)dialog.findViewById(R.id.dg_stars_wrapper), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line1), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.linePl), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line2), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line3), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line8), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line5), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line6), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.lineRmPl), c);
            UtilityClass.setLineColor(dialog.findViewById(R.id.line01), c);
            ((TextView) dialog.findViewById(R.id.dg_longclick_edit)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_add_pl)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_excl_file)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_set_ring)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_share_tv)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_delete_ring)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_longclick_set_next_tv)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_rm_pl)).setTextColor(shp.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.dg_album_edit)).setTextColor(shp.getSongTextColor());


            // Remove-from-playlist is offered only while a playlist is active, that is, when
            // getPlaylist is non-null. Its separator line is hidden or shown with it.
            if (shp.getPlaylist() == null) {
                dg_rm_pl_ll.setVisibility(View.GONE);
                dialog.findViewById(R.id.lineRmPl).setVisibility(View.GONE);
            } else {
                dg_rm_pl_ll.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.lineRmPl).setVisibility(View.VISIBLE);
                dg_rm_pl_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters here. The song is removed from the stored playlist first,
                        // then from the active list, and the list is refreshed. Only then is the
                        // index recomputed with searchSong, because positions have shifted.
                        DBHelper.getInstance(c).removeSong(shp.getPlaylist(), item.hash);
                        ActiveSongList.rmSong(item);
                        refreshSongList();
                        MainActivity.this.setIndex(searchSong());
                        iadapter.notifyDataSetChanged();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            dg_edit_album_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(c, ChangeAlbumCover.class);
                    intent.putExtra("ALBUM", item.getAlbum());
                    intent.putExtra("ALBUM_ID", item.album_id);
                    // Request code 89 identifies this cover change when its result comes back to
                    // this activity.
                    startActivityForResult(intent, 89);
                }
            });
            dg_next_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action closes the options dialog before doing its work, so it is not
                    // left open behind a second dialog or another screen.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The choice is stored in preferences by hash, not by list position.
                    shp.setShuffleNextSong(item.hash);
                    h.ToastMaster(getString(R.string.played_next));
                }
            });
            dg_share_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // On API 28 and above, the content URI is the intent data and read access is
                    // granted by flag. Below that, it travels as EXTRA_STREAM. The authority is
                    // the package name plus ".provider", and it must match a FileProvider declared
                    // for the app.
                    if (Build.VERSION.SDK_INT >= 28) {
                        share.setDataAndType(FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", item.file), "audio/*");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        Uri uri = FileProvider.getUriForFile(MainActivity.this, c.getPackageName() + ".provider", item.file);
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    startActivity(Intent.createChooser(share, getString(R.string.do_action_with)));
                }
            });
            dg_add_pl_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Intent i = new Intent(c, AddToPlaylistFromDialog.class);
                    i.putExtra("ID", item.hash);
                    startActivity(i);
                    // Remember the pressed row, so the list can return to it after the playlist
                    // screen closes.
                    resumeIndex = position;
                }
            });

            dg_delete_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    // Deleting asks for confirmation in a second dialog. The options dialog is
                    // already dismissed at this point.
                    final Dialog dg_del_song = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
                    dg_del_song.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    UtilityClass.setDialogBorder(dg_del_song.getWindow(), c);
                    dg_del_song.setContentView(R.layout.dialog_del_song);
                    TextView heading = (TextView) dg_del_song.findViewById(R.id.dg_delSong_title);
                    heading.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    heading.setMarqueeRepeatLimit(-1);
                    heading.setFocusable(true);
                    heading.setFocusableInTouchMode(true);
                    heading.setLines(1);
                    heading.setHorizontallyScrolling(true);
                    heading.setWidth(h.getDialogWidth());

                    String artist = item.getArtist();

                    // This check mirrors the heading logic of the long-click dialog, for the
                    // delete confirmation.
                    if (artist.contains("<unknown>")) {
                        heading.setText(((Html.fromHtml("<i><b> " + stripHtml(item.getTitle()) + "</b></i>"))));
                    } else {
                        heading.setText(((Html.fromHtml("<i><b>" + stripHtml(artist) + " - " + stripHtml(item.getTitle()) + "</b></i>"))));
                    }
                    TextView path = (TextView) dg_del_song.findViewById(R.id.dg_delSong_path);
                    // The full path is shown so the user can see exactly which file will be
                    // deleted.
                    path.setText(Html.fromHtml(stripHtml(item.file.getAbsolutePath())));
                    heading.setTextColor(shp.getSongTextColor());
                    path.setTextColor(shp.getSongTextColor());

                    ((TextView) dg_del_song.findViewById(R.id.dg_delSong_text)).setTextColor(shp.getSongTextColor());
                    ((TextView) dg_del_song.findViewById(R.id.dg_yesNo_text_sub)).setTextColor(shp.getSongTextColor());
                    ((TextView) dg_del_song.findViewById(R.id.dg_delSong_path_title)).setTextColor(shp.getSongTextColor());
                    dg_del_song.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

                    final Button yes = (Button) dg_del_song.findViewById(R.id.dg_delSong_yes);
                    final Button no = (Button) dg_del_song.findViewById(R.id.dg_delSong_no);
                    UtilityClass.setLineColor(dg_del_song.findViewById(R.id.line0), c);
                    UtilityClass.setLineColor(dg_del_song.findViewById(R.id.line1), c);
                    UtilityClass.setLineColor(dg_del_song.findViewById(R.id.line2), c);
                    UtilityClass.setButtonColor(yes, c);
                    UtilityClass.setButtonColor(no, c);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion tries three routes in turn: the plain path, then the
                            // canonical path, then Context.deleteFile by name, which only reaches
                            // the app's private files. If all of them fail, nothing is reported
                            // and the song is still removed from the lists below.
                            if (!item.file.delete()) {
                                try {
                                    if (!item.file.getCanonicalFile().delete()) {
                                        getApplicationContext().deleteFile(item.file.getName());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The item leaves the adapter and both in-memory song lists whether or
                            // not the file was actually deleted.
                            iadapter.remove(item);
                            ActiveSongList.rmSong(item);
                            allSongs.rmSong(item);
                            // Keep the stored index pointing at the same song after removal.
                            // Deleting a row above the current one shifts it up, so playing 5 and
                            // deleting 2 gives 4. Deleting the current row pauses playback at
                            // INDEX. Deleting a row below it needs no change.
                            if (position < shp.getSongIndex()) {
                                MainActivity.this.setIndex(INDEX - 1);
                                shp.setSongIndex(INDEX);
                                currentFocus--;
                            } else if (position == shp.getSongIndex()) {
                                // This action string and the "POS" extra are what MusicService
                                // receives for the pause request.
                                Intent musForService = new Intent("com.selmezo.music.action.PAUSE");
                                musForService.setClass(c, MusicService.class);
                                musForService.putExtra("POS", INDEX);
                                startService(musForService);
                            }

                            dg_del_song.dismiss();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dg_del_song.dismiss();
                        }
                    });
                    dg_del_song.show();
                }
            });

            dg_longclick_set_ring_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    // From API 23 on, writing system settings needs the user's grant, checked with
                    // Settings.System.canWrite. The toast reflects that check only; setRing is
                    // started either way.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.System.canWrite(c)) {
                            h.ToastMaster(getString(R.string.setting_no_permission));
                        } else {
                            h.ToastMaster(getString(R.string.set_ringtone_done));
                        }
                    } else {
                        h.ToastMaster(getString(R.string.set_ringtone_done));
                    }
                    // setRing runs on a separate thread, off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setRing(item);
                        }
                    }).start();
                }
            });

            dg_longclick_excl_file_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    // Excluding also asks for confirmation first. Nothing changes until yes is
                    // pressed.
                    final Dialog dg_hide_song = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
                    dg_hide_song.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    UtilityClass.setDialogBorder(dg_hide_song.getWindow(), c);
                    dg_hide_song.setContentView(R.layout.dialog_hide_song);
                    TextView heading = (TextView) dg_hide_song.findViewById(R.id.dg_hideSong_title);
                    heading.setWidth(h.getDialogWidth());

                    String artist = item.getArtist();
                    dg_hide_song.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

                    // Here the artist must equal "<unknown>" exactly. Otherwise artist and title
                    // are joined through the artist_title string resource.
                    if (artist.equals("<unknown>")) {
                        heading.setText(item.getTitle());
                    } else {
                        heading.setText(getString(R.string.artist_title, artist, item.getTitle()));
                    }

                    final Button yes = (Button) dg_hide_song.findViewById(R.id.dg_hideSong_yes);
                    final Button no = (Button) dg_hide_song.findViewById(R.id.dg_hideSong_no);
                    ((TextView) dg_hide_song.findViewById(R.id.dg_hideSong_sub)).setTextColor(shp.getSongTextColor());
                    heading.setTextColor(shp.getSongTextColor());
                    UtilityClass.setLineColor(dg_hide_song.findViewById(R.id.line0), c);
                    UtilityClass.setLineColor(dg_hide_song.findViewById(R.id.line1), c);
                    UtilityClass.setButtonColor(no, c);
                    UtilityClass.setButtonColor(yes, c);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            h.addExcludedSongs(item);
                            new AddRemoveSongs(c).rm(item);
                            MainActivity.refreshSongList();
                            // The song is recorded as excluded and removed, the list is refreshed,
                            // and the index is then looked up again because rows have moved.
                            MainActivity.this.setIndex(searchSong());

                            dg_hide_song.dismiss();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dg_hide_song.dismiss();
                        }
                    });
                    dg_hide_song.show();
                }
            });

            dg_longclick_edit_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                    // Tag editing works from the list position captured at press time.
                    showEditTagsDialog(position);
                }
            });
            dialog.show();
            // Returning true consumes the long press, so no ordinary click is delivered for the
            // same touch.
            return true;
        }
    };
}
