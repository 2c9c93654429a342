/*
 * Runs MainActivity as a user would, on a media store that Host fills, after Host has reset the
 * static state of the library classes. A menu() call taps a drawer entry, and longPress() opens a
 * song's context dialog and taps one of its entries. click() and type() act on the latest dialog,
 * and play() taps a row and waits until MusicService reports that song. until() polls a condition
 * while it idles the main looper and runs started services, because loading, playback and ringtone
 * work finish only after those have run. MusicService's static fields are set in fresh() and read
 * directly by the tests.
 */
package com.selmezo.music;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Duplicates;
import com.selmezo.helper.Item;
import com.selmezo.helper.MusicFetcher;
import com.selmezo.helper.Ringtone;
import com.selmezo.helper.SharedPref;
import com.selmezo.music.activities.AddToPlaylistFromDialog;
import com.selmezo.music.activities.ChangeAlbumCover;
import com.selmezo.navDrawer.NavDrawerItem;
import com.selmezo.settings.design.ColorTemplates;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen's jobs, run as a user would on a library in the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The permission array handed back to onRequestPermissionsResult; it matches the one the
     * activity requests.
     */
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private ActivityController<MainActivity> ctl;
    private MainActivity main;
    /**
     * Song files in the order they were added, so tests date or delete them by index; songs added
     * before start() come first.
     */
    private final List<File> files = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        Host.reset(DBHelper.class, ActiveSongList.class, AllSongs.class, MusicFetcher.class, Duplicates.class, MainActivity.class);
        // Playback lives in static fields of MusicService; setting them here keeps an earlier
        // test's song from counting as playing.
        MusicService.state = 2;
        MusicService.playingItem = null;
        MusicService.mPlayer = null;
        Host.mediaStore();
    }

    /** Title/artist/album: Zebra/Abba/Z (oldest file), apple/Cher/Y, Mango/Blur/X (newest). */
    private void library() throws Exception {
        files.add(Host.addSong("Zebra", "Abba", "Z", 1, 1000));
        files.add(Host.addSong("apple", "Cher", "Y", 2, 1000));
        files.add(Host.addSong("Mango", "Blur", "X", 3, 1000));
        // Modification times of 10^12 + i·10^6 ms make Zebra the oldest and Mango the newest,
        // which the date sort relies on.
        for (int i = 0; i < 3; i++) files.get(i).setLastModified(1_000_000_000_000L + i * 1000_000L);
    }

    private void start() throws Exception {
        library();
        // Storage is granted before the launch, so the activity loads the library at once instead
        // of asking for access.
        Host.grantStorage();
        ctl = Host.launch(MainActivity.class);
        main = ctl.get();
        Host.waitForList(main, R.id.music_list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier ok) throws Exception {
        // Up to 300 checks with 20 ms sleeps, about six seconds, before the test times out; each
        // failed check idles the main looper and runs started services, whose work the condition
        // waits for.
        for (int i = 0; i < 300; i++, Thread.sleep(20)) {
            if (ok.getAsBoolean()) return;
            idle();
            Host.runServices();
        }
        throw new AssertionError("timed out");
    }

    private ListView list() {
        return main.findViewById(R.id.music_list);
    }

    private Item song(String title) {
        for (Item i : ActiveSongList.activeSongs) if (i.getTitle().equals(title)) return i;
        return null;
    }

    private List<String> titles() {
        List<String> t = new ArrayList<>();
        // Reads the adapter, so it covers every row, also rows scrolled out of view; shown() reads
        // the laid-out child rows instead.
        for (int i = 0; i < list().getAdapter().getCount(); i++) t.add(((Item) list().getAdapter().getItem(i)).getTitle());
        return t;
    }

    /** The titles the list's rows show. */
    private List<String> shown() {
        // Idling first lets a pending layout place the rows, so the children match the adapter's
        // current data.
        idle();
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++)
            t.add(((TextView) list().getChildAt(i).findViewById(R.id.listitem_title)).getText().toString());
        return t;
    }

    /** Taps an entry of the left drawer. */
    private Dialog menu(int label) {
        ListView d = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < d.getAdapter().getCount(); i++)
            if (((NavDrawerItem) d.getAdapter().getItem(i)).getTitle().equals(main.getString(label))) d.performItemClick(null, i, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void play(String title) throws Exception {
        list().performItemClick(null, titles().indexOf(title), 0);
        until(() -> MusicService.playingItem != null && MusicService.playingItem.getTitle().equals(title));
    }

    /** Long-presses the row of a song and taps an entry of its dialog. */
    private void longPress(String title, int entry) {
        idle();
        // ListView children cover only the visible rows, so the adapter position is offset by the
        // first visible one; the row must be on screen.
        list().getChildAt(titles().indexOf(title) - list().getFirstVisiblePosition()).performLongClick();
        click(entry);
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static void type(int id, String s) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(s);
    }

    private String text(int id) {
        // Null when the view is not part of the current layout.
        return main.findViewById(id) == null ? null : ((TextView) main.findViewById(id)).getText().toString();
    }

    private void toast(int id) {
        assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartAsksForStorageListsByTitleAndOffersColourSchemes() throws Exception {
        library();
        main = Host.launch(MainActivity.class).get();
        // Without storage access, the first start requests read access.
        assertEquals(READ[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Host.grantStorage();
        // 0 is PERMISSION_GRANTED; access is granted before the callback so the load it starts can
        // read the store.
        main.onRequestPermissionsResult(133789, READ, new int[]{0});
        assertNotNull(text(R.id.load_text));
        Host.waitForList(main, R.id.music_list);
        // Titles sort ignoring case, and the counter reads "0/3" while nothing has been played.
        assertEquals(asList("apple", "Mango", "Zebra"), titles());
        assertEquals("0/3", text(R.id.song_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());

        Dialog scheme = ShadowDialog.getLatestDialog();
        CircleImageView black = scheme.findViewById(R.id.dg_choose_color_color1);
        CircleImageView white = scheme.findViewById(R.id.dg_choose_color_color2);
        // The black scheme starts marked by a border.
        assertTrue(black.getBorderWidth() > 0);
        white.performClick();
        int[] design = new ColorTemplates(main).whiteDesign;
        // Tapping white applies its design at once: the background takes index 2 of whiteDesign,
        // white gets a red border and black gets the colour at index 7.
        assertEquals(design[2], ((ColorDrawable) main.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.red), white.getBorderColor());
        assertEquals(design[7], black.getBorderColor());
        click(R.id.dg_choose_color_done);
        assertFalse(scheme.isShowing());
        main.findViewById(R.id.instruction_close).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        // Closing the instructions hides the top layout and sets the stored first-start display
        // flag.
        assertTrue(new SharedPref(main).getDisplayInit());
    }

    @Test
    public void emptyStoreShowsNoMusicAlsoAfterAPauseAndTheAppCanBeLeft() throws Exception {
        Host.grantStorage();
        ctl = Host.launch(MainActivity.class);
        main = ctl.get();
        String none = main.getString(R.string.no_music);
        // Polled because loading finishes later; the message must come back after a pause and
        // resume too, and the activity must close without error.
        until(() -> none.equals(text(R.id.black_txt)));
        ctl.pause().resume();
        until(() -> none.equals(text(R.id.black_txt)));
        ctl.pause().stop().destroy();
    }

    @Test
    public void refusedStorageShowsItsMessageAndTheAppCanBeLeft() throws Exception {
        ctl = Host.launch(MainActivity.class);
        main = ctl.get();
        // -1 is PERMISSION_DENIED; the empty result that follows must leave the message as it is.
        main.onRequestPermissionsResult(133789, READ, new int[]{-1});
        assertEquals(main.getString(R.string.perm_not_granted), text(R.id.black_txt));
        main.onRequestPermissionsResult(133789, new String[0], new int[0]); // an interrupted request
        assertEquals(main.getString(R.string.perm_not_granted), text(R.id.black_txt));
        ctl.pause().stop().destroy();
    }

    @Test
    public void sortByArtistAndDateKeepsTheCurrentSongHighlighted() throws Exception {
        start();
        play("Mango");
        menu(R.string.sort);
        click(R.id.sortByArtist);
        // By artist the order is Zebra, Mango, apple, and INDEX follows the playing Mango to
        // position 1.
        assertEquals(asList("Zebra", "Mango", "apple"), titles());
        assertEquals(1, MainActivity.INDEX);
        menu(R.string.sort);
        click(R.id.sortByDate_rl);
        // By date the newest file comes first, so Mango is row 0 and the counter reads "1/3".
        assertEquals(asList("Mango", "apple", "Zebra"), titles());
        assertEquals("1/3", text(R.id.song_count));
        int songColor = new SharedPref(main).getSongColor();
        // Polled because the rows are redrawn after the sort; row 0 must carry the song colour
        // from SharedPref.
        until(() -> ((ColorDrawable) list().getChildAt(0).findViewById(R.id.ll).getBackground()).getColor() == songColor);
    }

    @Test
    public void headerSearchFiltersByTitleOrArtistAsYouType() throws Exception {
        start();
        EditText field = main.findViewById(R.id.main_search);
        // The list filters on each text change, by title or artist with case ignored: "an" occurs
        // only in Mango, and "CHER" matches apple's artist. An empty field shows all three songs.
        field.setText("an");
        assertEquals(asList("Mango"), titles());
        field.setText("CHER");
        assertEquals(asList("apple"), titles());
        field.setText("");
        assertEquals(3, list().getCount());
    }

    @Test
    public void searchDialogFindsByArtistAndByEnterAndRefusesEmptyOrUnknown() throws Exception {
        start();
        Dialog d = menu(R.string.search);
        click(R.id.search_by_title);
        // Searching with empty input only toasts and leaves the dialog open; an unknown title
        // toasts and leaves the list whole.
        toast(R.string.search_input_null);
        assertTrue(d.isShowing());
        type(R.id.search_field_input, "zzz");
        click(R.id.search_by_title);
        toast(R.string.nothing_found);
        assertEquals(3, list().getCount());

        menu(R.string.search);
        type(R.id.search_field_input, "b");
        // "b" by artist matches the artists of Mango and Zebra, and the rows show them in title
        // order.
        ShadowDialog.getLatestDialog().findViewById(R.id.search_by_artist).performClick();
        assertEquals(2, list().getCount());
        assertEquals(asList("Mango", "Zebra"), shown());

        d = menu(R.string.search);
        d.findViewById(R.id.search_field_input).requestFocus();
        // The keys are sent to the dialog, which must pass them to the focused field: M, A, N,
        // then X and delete, leave "man".
        for (int key : new int[]{KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_DEL})
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)); // typed on a hardware keyboard
        assertEquals("man", ((EditText) d.findViewById(R.id.search_field_input)).getText().toString());
        // Enter runs the search, which finds only Mango, and closes the dialog.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, list().getCount());
        assertEquals(asList("Mango"), shown());
        assertFalse(d.isShowing());
    }

    @Test
    public void searchFindingNothingInAResultKeepsItForHome() throws Exception {
        start();
        menu(R.string.search);
        type(R.id.search_field_input, "b");
        click(R.id.search_by_artist);
        // The query is stored once the artist search has a result; it is polled since it may be
        // saved later.
        until(() -> "b".equals(new SharedPref(main).getQueryPref()));
        menu(R.string.search);
        type(R.id.search_field_input, "zzz");
        click(R.id.search_by_title);
        toast(R.string.nothing_found);
        // A search that finds nothing keeps the stored query of the last result, and home still
        // returns the full list.
        assertEquals("b", new SharedPref(main).getQueryPref());
        menu(R.string.home);
        assertEquals(asList("apple", "Mango", "Zebra"), titles());
    }

    @Test
    public void favouritesListSongsWithAtLeastTheChosenStars() throws Exception {
        start();
        // Zebra gets three stars and apple one.
        longPress("Zebra", R.id.star3);
        longPress("apple", R.id.star1);
        Dialog d = menu(R.string.fav_songs);
        click(R.id.stars_show);
        // Showing without a minimum only toasts, and five or more stars finds nothing. Two or more
        // keeps only Zebra, closes the dialog and titles the list.
        toast(R.string.min_1_star);
        click(R.id.star5_min);
        click(R.id.stars_show);
        toast(R.string.no_songs_found);
        click(R.id.star2_min);
        click(R.id.stars_show);
        assertFalse(d.isShowing());
        assertEquals(asList("Zebra"), titles());
        assertEquals("2 " + main.getString(R.string.or_more_stars), text(R.id.pl_title));
    }

    @Test
    public void editedTagsAreShownAndSaved() throws Exception {
        start();
        longPress("Mango", R.id.dg_longclick_edit_ll);
        assertEquals("Blur", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_artist)).getText().toString());
        type(R.id.dialog_title, "Banana");
        type(R.id.dialog_artist, "Bjork");
        type(R.id.dialog_album, "W");
        click(R.id.dialog_save);
        // The edited song is sorted in under its new title, and its tags are stored in the
        // database by the file name "Mango.mp3".
        assertEquals(asList("apple", "Banana", "Zebra"), titles());
        assertEquals("Bjork", song("Banana").getArtist());
        assertEquals("W", song("Banana").getAlbum());
        DBHelper db = DBHelper.getInstance(main);
        assertEquals(asList("Banana", "Bjork", "W"), asList(db.getNewTitle("Mango.mp3"), db.getNewArtist("Mango.mp3"), db.getNewAlbum("Mango.mp3")));
    }

    @Test
    public void addToPlaylistFromTheLongPressMenu() throws Exception {
        start();
        DBHelper db = DBHelper.getInstance(main);
        db.addPlaylist("Road");
        db.createPlaylistTable("Road");
        longPress("apple", R.id.dg_add_pl_ll);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The entry starts AddToPlaylistFromDialog, which is built from that intent; row 0, the
        // only playlist "Road", is then tapped.
        assertEquals(AddToPlaylistFromDialog.class.getName(), started.getComponent().getClassName());
        AddToPlaylistFromDialog add = Robolectric.buildActivity(AddToPlaylistFromDialog.class, started).setup().get();
        ((ListView) add.findViewById(R.id.show_playlist_lv)).performItemClick(null, 0, 0);
        assertEquals(asList(song("apple").hash), db.getIdsFromPlaylist("Road"));
    }

    @Test
    public void removeFromTheShownPlaylistAndDeleteIt() throws Exception {
        start();
        DBHelper db = DBHelper.getInstance(main);
        db.addPlaylist("Road");
        db.createPlaylistTable("Road");
        db.addSongToPlaylist("Road", "apple", "Cher", 0, song("apple").hash);
        db.addSongToPlaylist("Road", "Zebra", "Abba", 1, song("Zebra").hash);
        menu(R.string.playlists);
        // The playlists entry starts an activity; its answer is given here as an OK result whose
        // extra LIST names "Road", and the main list then shows that playlist.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("LIST", "Road"));
        idle();
        assertEquals(asList("apple", "Zebra"), titles());
        longPress("apple", R.id.dg_rm_pl_ll);
        // Removing apple changes both the shown rows and the stored playlist.
        assertEquals(asList("Zebra"), shown());
        assertEquals(asList(song("Zebra").hash), db.getIdsFromPlaylist("Road"));
        menu(R.string.playlist_edit);
        click(R.id.pl_remove_pl_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_yesNo_yes).performClick();
        // Confirming the deletion goes back to all three songs and frees the name.
        assertEquals(3, list().getCount());
        assertFalse(db.isPlaylistNameUsed("Road"));
        assertEquals(asList("apple", "Mango", "Zebra"), shown());
    }

    @Test
    public void excludedSongLeavesTheListAndIsRemembered() throws Exception {
        start();
        long hash = song("Mango").hash;
        longPress("Mango", R.id.dg_excl_file_ll);
        click(R.id.dg_hideSong_yes);
        assertEquals(asList("apple", "Zebra"), titles());
        assertTrue(AllSongs.excludedSongs.containsKey(hash));
        // An excluded song is recorded both in the static map and in the database list.
        assertTrue(DBHelper.getInstance(main).getExcludeFileList().contains(hash));
    }

    @Test
    public void ringtoneAsksForTheSettingsGrantThenSetsTheSong() throws Exception {
        start();
        AppOpsManager ops = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        // With write-settings refused through AppOps, the ringtone entry toasts and then opens the
        // system screen for that grant; the screen is polled since it starts later.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        longPress("Mango", R.id.dg_set_ring_ll);
        toast(R.string.setting_no_permission);
        Intent[] settings = new Intent[1];
        until(() -> (settings[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings[0].getAction());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        files.get(0).delete(); // a song whose file is gone leaves the ringtone as it was
        longPress("Zebra", R.id.dg_set_ring_ll);
        Ringtone ringtone = Host.service(Ringtone.class);
        Host.runServices(); // the service works on its own thread, and reads the song only there
        // The service stops itself and sets no ringtone, because Zebra's file is gone.
        until(() -> shadowOf(ringtone).isStoppedBySelf());
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        longPress("Mango", R.id.dg_set_ring_ll);
        toast(R.string.set_ringtone_done);
        // With the grant in place, Mango becomes the default ringtone; the media row it points to
        // has Mango's title, is flagged ringtone and not music, and names an existing file.
        until(() -> RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE) != null);
        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        Cursor c = main.getContentResolver().query(ring, new String[]{"title", "is_ringtone", "is_music", "_data"}, null, null, null);
        assertTrue(c.moveToFirst() && new File(c.getString(3)).exists());
        assertEquals(asList("Mango", 1, 0), asList(c.getString(0), c.getInt(1), c.getInt(2)));
    }

    @Test
    public void shareOffersTheFileToAChooser() throws Exception {
        start();
        longPress("apple", R.id.dg_share_ll);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stream URI opens through the content resolver, and the test expects 4 bytes
        // available from it.
        assertEquals(4, main.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).available());
    }

    @Test
    public void deletedFileLeavesTheListAndTheCurrentSongKeepsItsPlace() throws Exception {
        start();
        // Zebra plays at index 2 of apple, Mango, Zebra.
        play("Zebra");
        longPress("apple", R.id.dg_delete_ll);
        click(R.id.dg_delSong_yes);
        assertFalse(files.get(1).exists());
        assertEquals(asList("Mango", "Zebra"), titles());
        // Deleting apple removes its file and its row; Zebra moves to index 1, and both INDEX and
        // the stored song index follow it.
        assertEquals(1, MainActivity.INDEX);
        assertEquals(1, new SharedPref(main).getSongIndex());
    }

    @Test
    public void songsWithoutAnArtistCanBeExcludedAndDeleted() throws Exception {
        // Added before start(), so files holds Solo and Duo ahead of the three library songs, and
        // files.get(1) is Duo.
        files.add(Host.addSong("Solo", null, "S", 4, 1000));
        files.add(Host.addSong("Duo", null, "S", 4, 1000));
        start();
        longPress("Solo", R.id.dg_excl_file_ll);
        // A song without an artist shows only its title in the hide dialog.
        assertEquals("Solo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dg_hideSong_title)).getText().toString());
        click(R.id.dg_hideSong_yes);
        longPress("Duo", R.id.dg_delete_ll);
        click(R.id.dg_delSong_yes);
        assertFalse(files.get(1).exists());
        assertEquals(asList("apple", "Mango", "Zebra"), titles());
    }

    @Test
    public void playNextWithShuffleOnIsTheNextSong() throws Exception {
        start();
        main.findViewById(R.id.shufflebutton).performClick();
        // Polled until the stored shuffle flag is on.
        until(() -> new SharedPref(main).getShuffle());
        play(titles().get(0));
        for (String next : new String[]{"Zebra", "apple"}) {
            // If the wanted song is already playing, Mango is taken instead, so the skip must
            // change the song.
            String pick = next.equals(MusicService.playingItem.getTitle()) ? "Mango" : next;
            longPress(pick, R.id.dg_longclick_set_next_ll);
            toast(R.string.played_next);
            // With shuffle on, skip must still play exactly the song just set as next.
            main.findViewById(R.id.skipbutton).performClick();
            until(() -> MusicService.playingItem.getTitle().equals(pick));
        }
    }

    @Test
    public void changeAlbumCoverStoresThePickedImage() throws Exception {
        start();
        longPress("apple", R.id.dg_longclick_album_ll);
        Intent started = shadowOf(main).getNextStartedActivity();
        // apple's album, "Y", is passed in the intent.
        assertEquals("Y", started.getStringExtra("ALBUM"));
        ChangeAlbumCover cover = Robolectric.buildActivity(ChangeAlbumCover.class, started).setup().get();
        cover.findViewById(R.id.change_cover_pick).performClick();
        Intent pick = shadowOf(cover).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(main.getCacheDir(), "c.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked image is stored in the files directory under the decimal hashCode of the
        // album name, and the activity finishes.
        assertTrue(new File(main.getFilesDir(), String.valueOf("Y".hashCode())).exists());
        assertTrue(cover.isFinishing());
    }

    @Test
    public void homeCustomBackAndMenuKey() throws Exception {
        start();
        // With customBack on, back after a search goes through a dialog before it returns to the
        // full list.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("customBack", true).apply();
        for (int way = 0; way < 2; way++) {
            Dialog d = menu(R.string.search);
            type(R.id.search_field_input, "b");
            click(R.id.search_by_artist);
            assertEquals(2, list().getCount());
            if (way == 0) {
                main.onBackPressed();
                Dialog again = ShadowDialog.getLatestDialog();
                // Back opens a new dialog and does not reuse the search one; the back key on that
                // dialog returns to the full list.
                assertTrue(again != d && again.isShowing());
                again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                idle();
            } else menu(R.string.home);
            assertEquals(3, list().getCount());
            // Both ways restore all three songs and show the header search bar again.
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_search_ll).getVisibility());
        }

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View decor = main.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The drawer slides open as the view is drawn, so the loop idles 20 ms and draws 50 times
        // to let the slide finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(screen);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        main.onBackPressed();
        // Back with the drawer open finishes the activity here.
        assertTrue(main.isFinishing());
    }

    @Test
    public void changedLibraryIsFetchedAgainOnReturn() throws Exception {
        start();
        Host.addSong("Kiwi", "Dido", "K", 4, 1000);
        main.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        idle();
        // After the store change is notified, pause and resume fetch the library again; Kiwi is
        // polled for, and it sorts in by title.
        ctl.pause().resume();
        until(() -> list() != null && list().getAdapter() != null && titles().contains("Kiwi"));
        assertEquals(asList("apple", "Kiwi", "Mango", "Zebra"), titles());
    }

    @Test
    public void audioFileSentByAnotherAppIsOpenedAndPlayed() throws Exception {
        library();
        Host.grantStorage();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(files.get(2)), "audio/mpeg");
        // The manifest routes a VIEW of an audio/mpeg file URI to MainActivity.
        assertEquals(MainActivity.class.getName(), Host.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Host.service(MusicService.class);
        ctl = Robolectric.buildActivity(MainActivity.class, view).setup();
        main = ctl.get();
        // Starting with that intent plays the song in the file, Mango; a new intent while the
        // activity runs switches playback to Zebra.
        until(() -> MusicService.playingItem != null && MusicService.playingItem.getTitle().equals("Mango"));
        ctl.pause().newIntent(new Intent(view).setData(Uri.fromFile(files.get(0)))).resume();
        until(() -> MusicService.playingItem.getTitle().equals("Zebra"));
    }
}
