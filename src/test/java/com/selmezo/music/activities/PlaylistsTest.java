/*
 * Runs the playlist tasks through the real screens over a three-song fake store: creating,
 * listing, searching, adding to the drawer, deleting, reordering, renaming, adding single songs
 * and importing from the media store. The before-step launches the main screen and keeps a
 * DBHelper; helpers seed playlists straight into it and read playlists back from it. The helper
 * open builds the screen that the last started intent names and stores that intent in started. The
 * helper result then passes the finished screen's answer back to main under that intent. Asserts
 * check the screens (rows, toasts, open dialogs) as well as the database.
 */
package com.selmezo.music.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.changeOrder.ChangeOrderActivity;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.music.MainActivity;
import com.selmezo.navDrawer.NavDrawerItem;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The playlist jobs as a user runs them, from the main screen and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    private ActivityController<MainActivity> ctl;
    private MainActivity main;
    private DBHelper db;
    /**
     * Beta's file from the fake store; the import test adds a second store row with the same path
     * to check that songs are matched by path.
     */
    private File beta;
    /**
     * The intent of the screen that open built last. result answers under it, so each result must
     * follow the open of the screen it finishes.
     */
    private Intent started;

    @Before
    public void start() throws Exception {
        Host.mediaStore();
        Host.addSong("Alpha", "A", "X", 1, 1000);
        beta = Host.addSong("Beta", "B", "Y", 2, 1000);
        Host.addSong("Gamma", "C", "Z", 3, 1000);
        Host.grantStorage();
        ctl = Host.launch(MainActivity.class);
        main = ctl.get();
        Host.waitForList(main, R.id.music_list);
        db = DBHelper.getInstance(main);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search of the loaded library that returns the first item with this title, and fails
     * the test with the title as message if none matches.
     */
    private Item song(String title) {
        for (Item i : AllSongs.songItems) if (i.getTitle().equals(title)) return i;
        throw new AssertionError(title);
    }

    /**
     * Registers the name, creates its table, then appends the titles in argument order, using the
     * current song count as each position. For example, Alpha goes to 0 and Beta to 1.
     */
    private void playlist(String name, String... titles) {
        db.addPlaylist(name);
        db.createPlaylistTable(name);
        for (String t : titles) db.addSongToPlaylist(name, t, "", db.getSongCount(name), song(t).hash);
    }

    /**
     * Maps the playlist's stored ids back to library titles, keeping the order getIdsFromPlaylist
     * returns, and joins them with commas.
     */
    private String titles(String playlist) {
        List<String> r = new ArrayList<>();
        for (Long id : db.getIdsFromPlaylist(playlist)) r.add(AllSongs.getItemFromId(id).getTitle());
        return String.join(",", r);
    }

    /**
     * Unlike Browsing.songs, the titles are not sorted, so asserts on this string also check the
     * order the main list shows.
     */
    private String mainList() {
        ListView lv = main.findViewById(R.id.music_list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(((Item) lv.getAdapter().getItem(i)).getTitle());
        return String.join(",", r);
    }

    /** The left drawer's entry with this title, or -1. */
    private int drawerEntry(int title) {
        ListView left = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < left.getAdapter().getCount(); i++)
            if (main.getString(title).equals(((NavDrawerItem) left.getAdapter().getItem(i)).getTitle())) return i;
        return -1;
    }

    private void drawer(int title) {
        int i = drawerEntry(title);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, i, i);
        idle();
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the next started intent (not one started for a result) and fails if it names
        // another screen class.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's result back to the main screen. */
    private void result(Activity child) {
        // The child must have finished itself, and the result is delivered under the stored
        // intent, so main sees the request it made.
        assertTrue(child.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void tap(ListView lv, int pos) {
        lv.performItemClick(null, pos, pos);
        idle();
    }

    private static void longPress(ListView lv, int pos) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
        idle();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** The rows of the playlist list as "name count". */
    private static String rows(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            r.add(((TextView) v.findViewById(R.id.text_row)).getText() + " " + ((TextView) v.findViewById(R.id.text_number)).getText());
        }
        return String.join(",", r);
    }

    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.playlist_search)).setText(text);
        idle();
    }

    @Test
    public void noPlaylistDialogCreatesOneThatTheMainListShows() {
        drawer(R.string.playlists);
        Dialog noPl = ShadowDialog.getLatestDialog();
        // Choosing import starts ImportPlaylists, and the same dialog object is then used to
        // choose a new playlist.
        click(noPl, R.id.dg_noPl_impPl_ll);
        assertEquals(ImportPlaylists.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(noPl, R.id.dg_noPl_newPl_ll);
        Dialog name = ShadowDialog.getLatestDialog();
        // With an empty name, the dialog shows the enter_something toast and stays showing.
        click(name, R.id.create_pl_done);
        assertEquals(main.getString(R.string.enter_something), ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.playlist_input)).setText("Road");
        click(name, R.id.create_pl_done);

        // Confirming the name Road opens AddSongsToPlaylist, which lists all three songs.
        AddSongsToPlaylist add = open(main, AddSongsToPlaylist.class);
        ListView lv = add.findViewById(R.id.playlist_lv);
        assertEquals(3, lv.getAdapter().getCount());
        // Gamma at row 2 is tapped, then Alpha at row 0; each picked song leaves the list, so only
        // Beta remains.
        tap(lv, 2);
        tap(lv, 0);
        assertEquals(1, lv.getAdapter().getCount());
        add.findViewById(R.id.pl_create).performClick();
        result(add);
        // The playlist keeps the order of the taps, so the main screen shows Gamma,Alpha under the
        // title Road, while the library itself still holds 3 songs.
        assertEquals("Gamma,Alpha", mainList());
        assertEquals("Road", ((TextView) main.findViewById(R.id.pl_title)).getText().toString());
        assertEquals(3, AllSongs.songItems.size());
    }

    @Test
    public void playlistListShowsCountsSearchesDeletesAndOpens() {
        playlist("Jazz");
        playlist("Road", "Alpha", "Beta");
        playlist("Rock", "Gamma");
        drawer(R.string.playlists);
        ShowAllPlaylists all = open(main, ShowAllPlaylists.class);
        ListView lv = all.findViewById(R.id.show_playlist_lv);
        // Each row is a name and its song count, ordered by name; the empty Jazz shows 0.
        assertEquals("Jazz 0,Road 2,Rock 1", rows(lv));
        search(all, "RO");
        // The search term "RO" keeps Road and Rock.
        assertEquals("Road 2,Rock 1", rows(lv));

        // Row 0 of the filtered list is Road; the first dialog entry makes it the first drawer
        // item.
        longPress(lv, 0);
        click(ShadowDialog.getLatestDialog(), R.id.dg_add2dr_edit_ll);
        assertEquals("Road", db.getDrawerItems().get(0).getTitle());
        longPress(lv, 0);
        click(ShadowDialog.getLatestDialog(), R.id.dg_rm_pl);
        // Answering no keeps Road. Answering yes below deletes it from both the filtered list and
        // the database.
        click(ShadowDialog.getLatestDialog(), R.id.dg_yesNo_no);
        assertEquals("Road 2,Rock 1", rows(lv));
        longPress(lv, 0);
        click(ShadowDialog.getLatestDialog(), R.id.dg_rm_pl);
        click(ShadowDialog.getLatestDialog(), R.id.dg_yesNo_yes);
        assertEquals("Rock 1", rows(lv));
        assertFalse(db.isPlaylistNameUsed("Road"));
        search(all, "");
        assertEquals("Jazz 0,Rock 1", rows(lv));

        // With the search cleared, row 1 is Rock; choosing it finishes the list screen, and main
        // then shows Rock's only song.
        tap(lv, 1);
        result(all);
        assertEquals("Gamma", mainList());

        drawer(R.string.playlists);
        all = open(main, ShowAllPlaylists.class);
        all.findViewById(R.id.show_pl_import).performClick();
        assertEquals(ImportPlaylists.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        // "Create new" finishes the list screen. The naming dialog appears once main gets the
        // result, and it rejects Rock because the name is taken.
        all.findViewById(R.id.show_pl_create_new).performClick();
        result(all);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.playlist_input)).setText("Rock");
        click(name, R.id.create_pl_done);
        assertEquals(main.getString(R.string.pl_name_already_used), ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
    }

    /** Drags the row at from by its handle onto the row at to, with touches on the screen. */
    private static void drag(Activity a, ListView lv, int from, int to) {
        // Screen coordinates of the handle and of the target row, each as x at index 0 and y at
        // index 1.
        int[] h = new int[2], t = new int[2];
        View handle = lv.getChildAt(from).findViewById(R.id.drag_handle);
        handle.getLocationOnScreen(h);
        lv.getChildAt(to).getLocationOnScreen(t);
        // The touch starts at the handle's centre and ends 2 px below the target row's top, so the
        // drop lands inside that row.
        float x = h[0] + handle.getWidth() / 2f, y = h[1] + handle.getHeight() / 2f, y2 = t[1] + 2;
        long t0 = SystemClock.uptimeMillis();
        View screen = a.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each cover a tenth of the vertical gap, and the release comes at
        // 300 ms.
        for (int i = 1; i <= 10; i++)
            screen.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * i, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * i / 10, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 300, MotionEvent.ACTION_UP, x, y2, 0));
        for (int i = 0; i < 50; i++) { // the drop animation posts itself until its time is up
            // 50 rounds of 20 ms advance the clock 1 s, running one task per round so each posted
            // animation frame sees time pass.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        idle();
    }

    private void showPlaylist(String name) {
        drawer(R.string.playlists);
        ShowAllPlaylists all = open(main, ShowAllPlaylists.class);
        ListView lv = all.findViewById(R.id.show_playlist_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).equals(name)) tap(lv, i);
        result(all);
    }

    private Dialog editDialog() {
        // The edit entry must be in the drawer, which holds only while a playlist is shown; the
        // last test step sees it gone after removal.
        assertTrue(drawerEntry(R.string.playlist_edit) >= 0);
        drawer(R.string.playlist_edit);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void editPlaylistFromTheDrawer() throws Exception {
        playlist("Road", "Alpha", "Beta");
        playlist("Rock", "Alpha");
        showPlaylist("Road");
        assertEquals("Alpha,Beta", mainList());

        click(editDialog(), R.id.pl_add_songs_ll);
        AddSongsToPlaylist add = open(main, AddSongsToPlaylist.class);
        ListView lv = add.findViewById(R.id.playlist_lv);
        // Only Gamma is offered because Road already holds Alpha and Beta.
        assertEquals(1, lv.getAdapter().getCount());
        tap(lv, 0);
        add.findViewById(R.id.pl_create).performClick();
        result(add);
        assertEquals("Alpha,Beta,Gamma", mainList());

        click(editDialog(), R.id.pl_change_order_ll);
        ChangeOrderActivity order = open(main, ChangeOrderActivity.class);
        // Gamma, at row 2, is dragged onto row 0.
        drag(order, order.getListView(), 2, 0);
        order.onBackPressed();
        assertTrue(order.isFinishing());
        // Back finishes the order screen without a result passed here; main shows the new order
        // only after it pauses and resumes.
        ctl.pause().resume();
        idle();
        assertEquals("Gamma,Alpha,Beta", mainList());

        click(editDialog(), R.id.pl_rm_songs_ll);
        RemoveSongsFromPlaylist rm = open(main, RemoveSongsFromPlaylist.class);
        lv = rm.findViewById(R.id.playlist_lv);
        // Row 1 is Alpha; tapping it removes the row, leaving 2.
        tap(lv, 1);
        assertEquals(2, lv.getAdapter().getCount());
        rm.findViewById(R.id.pl_create).performClick();
        result(rm);
        assertEquals("Gamma,Beta", mainList());

        click(editDialog(), R.id.pl_edit_title_ll);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dg_text_input_edittext)).setText("Rock");
        // Renaming to Rock is rejected with the name-in-use toast, so the dialog is opened again
        // for a valid name.
        click(d, R.id.dg_text_input_button);
        assertEquals(main.getString(R.string.pl_name_already_used), ShadowToast.getTextOfLatestToast());
        click(editDialog(), R.id.pl_edit_title_ll);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dg_text_input_edittext)).setText("Trip 2");
        click(d, R.id.dg_text_input_button);
        // Waits up to 200 rounds of 10 ms for "Trip 2" to reach the database before checking.
        for (int i = 0; i < 200 && !db.isPlaylistNameUsed("Trip 2"); i++) Thread.sleep(10);
        assertArrayEquals(new String[]{"Rock", "Trip 2"}, db.getPlNames());
        // The songs move with the rename, and the main screen's title follows the new name.
        assertEquals("Gamma,Beta", titles("Trip 2"));
        assertEquals("Trip 2", ((TextView) main.findViewById(R.id.pl_title)).getText().toString());

        click(editDialog(), R.id.pl_remove_pl_ll);
        // Removing the shown playlist returns main to all songs and drops the edit entry from the
        // drawer.
        click(ShadowDialog.getLatestDialog(), R.id.dg_yesNo_yes);
        assertArrayEquals(new String[]{"Rock"}, db.getPlNames());
        assertEquals("Alpha,Beta,Gamma", mainList());
        assertEquals(-1, drawerEntry(R.string.playlist_edit));
    }

    @Test
    public void deletingTheShownPlaylistFromTheListShowsAllSongs() {
        playlist("Road", "Alpha", "Beta");
        showPlaylist("Road");
        drawer(R.string.playlists);
        ShowAllPlaylists all = open(main, ShowAllPlaylists.class);
        longPress(all.findViewById(R.id.show_playlist_lv), 0);
        click(ShadowDialog.getLatestDialog(), R.id.dg_rm_pl);
        click(ShadowDialog.getLatestDialog(), R.id.dg_yesNo_yes);
        // Back from the list screen, after deleting the shown playlist, must leave main with all
        // songs and no saved playlist once it resumes.
        all.onBackPressed();
        result(all);
        ctl.pause().resume();
        idle();
        assertEquals("Alpha,Beta,Gamma", mainList());
        assertEquals(-1, drawerEntry(R.string.playlist_edit));
        assertNull(new SharedPref(main).getPlaylist());
    }

    private AddToPlaylistFromDialog addFromLongPress(String title) {
        ListView lv = main.findViewById(R.id.music_list);
        // The row is found by the title's position in the main list's current order.
        int pos = java.util.Arrays.asList(mainList().split(",")).indexOf(title);
        longPress(lv, pos);
        click(ShadowDialog.getLatestDialog(), R.id.dg_add_pl_ll);
        return open(main, AddToPlaylistFromDialog.class);
    }

    @Test
    public void addOneSongFromItsLongPressMenu() {
        playlist("Jazz");
        playlist("Road", "Alpha");
        AddToPlaylistFromDialog add = addFromLongPress("Alpha");
        ListView lv = add.findViewById(R.id.show_playlist_lv);
        // Row 1 is Road, which already holds Alpha, so a toast appears and the screen stays open.
        tap(lv, 1);
        assertEquals(main.getString(R.string.song_already_in_pl), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add = addFromLongPress("Beta");
        // With the search "ro" only Road is left, at row 0. Adding Beta finishes the screen, and
        // Jazz is left empty.
        search(add, "ro");
        tap(add.findViewById(R.id.show_playlist_lv), 0);
        assertTrue(add.isFinishing());
        assertEquals("Alpha,Beta", titles("Road"));
        assertEquals(0, db.getSongCount("Jazz"));

        add = addFromLongPress("Gamma");
        // From this screen, the name Jazz is rejected as taken. "Mix" creates the playlist with
        // Gamma in it and finishes the screen.
        add.findViewById(R.id.show_pl_create_new).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.playlist_input)).setText("Jazz");
        click(d, R.id.create_pl_done);
        assertEquals(main.getString(R.string.pl_name_already_used), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.playlist_input)).setText("Mix");
        click(d, R.id.create_pl_done);
        assertTrue(add.isFinishing());
        assertEquals("Gamma", titles("Mix"));
    }

    private long storeRow(Uri uri, String... pairs) {
        ContentValues v = new ContentValues();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key. The new row id is parsed from the last path segment of the inserted Uri.
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        return Long.parseLong(main.getContentResolver().insert(uri, v).getLastPathSegment());
    }

    @Test
    public void importTakesTheStorePlaylistsWithTheLibrarySongs() throws Exception {
        Uri songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Beta again under a new id (matched by its path) and a song the library never loaded.
        long betaAgain = storeRow(songs, "title", "Beta", "_data", beta.getAbsolutePath());
        long unknown = storeRow(songs, "title", "Delta", "_data", "/nowhere/Delta.mp3");
        // Trip's members in play order 0 to 3 are Gamma, the unknown Delta, Alpha and the second
        // Beta row; Empty gets no members.
        long trip = storeRow(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Trip");
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", trip);
        long[] order = {song("Gamma").uri_id, unknown, song("Alpha").uri_id, betaAgain};
        for (int i = 0; i < order.length; i++) storeRow(members, "audio_id", "" + order[i], "play_order", "" + i);
        storeRow(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Empty");

        drawer(R.string.playlists);
        click(ShadowDialog.getLatestDialog(), R.id.dg_noPl_impPl_ll);
        // Import creates Empty and Trip and skips Delta, which is not in the library. It maps the
        // second Beta id to the library's Beta by path, giving Gamma,Alpha,Beta.
        runImport(main);
        assertArrayEquals(new String[]{"Empty", "Trip"}, db.getPlNames());
        assertEquals("Gamma,Alpha,Beta", titles("Trip"));
        drawer(R.string.playlists);
        ShowAllPlaylists all = open(main, ShowAllPlaylists.class);
        all.findViewById(R.id.show_pl_import).performClick();
        // A second import, started from the list screen, leaves Trip's songs as they were instead
        // of adding them twice.
        runImport(all);
        assertEquals("Gamma,Alpha,Beta", titles("Trip"));
    }

    private void runImport(Activity from) throws InterruptedException {
        ImportPlaylists imp = open(from, ImportPlaylists.class);
        // ImportPlaylists finishes by itself; the loop polls up to 200 rounds of 10 ms, running
        // the main looper each round.
        for (int i = 0; i < 200 && !imp.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(imp.isFinishing());
    }
}
