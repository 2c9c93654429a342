/*
 * Robolectric tests of the main screen's two navigation drawers, driven through helpers statically
 * imported from Browsing that hold the current main screen in `main` and tap, long-press and open
 * rows. Each test starts a new main screen in setUp and then reads a whole drawer at once through
 * entries. The checks cover three things: what each left-drawer row broadcasts and opens, how that
 * drawer changes while a playlist is shown, and how right-drawer entries are added by long press,
 * filter the song list and are removed again.
 */
package com.selmezo.navDrawer;

import static com.selmezo.music.activities.Browsing.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.selmezo.database.DBHelper;
import com.selmezo.music.activities.ShowAlbums;
import com.selmezo.music.activities.ShowArtists;
import com.selmezo.music.activities.ShowFolders;
import com.selmezo.settings.main.EqualizerMain;
import com.selmezo.settings.main.Settings_Main;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with a newly started main screen in `main`
        // rather than one left over from an earlier test.
        start();
    }

    /**
     * Renders each row of a drawer as its title, or as title/icon-entry-name when it has an icon,
     * so a whole drawer can be compared with one assertEquals; for example a row titled "Edit
     * playlist" with icon nav_edit_playlist becomes "Edit playlist/nav_edit_playlist".
     */
    static List<String> entries(int drawer) {
        ListView lv = main.findViewById(drawer);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            NavDrawerItem item = (NavDrawerItem) lv.getAdapter().getItem(i);
            // An icon id of 0 means the row has no icon; it is never handed to
            // getResourceEntryName, which throws for an id it cannot resolve.
            r.add(item.getTitle() + (item.getIcon() == 0 ? "" : "/" + main.getResources().getResourceEntryName(item.getIcon())));
        }
        return r;
    }

    @Test
    public void leftDrawerEntriesSendTheirActionAndOpenTheirJob() {
        // Row i of the left drawer must broadcast sent[i] and open opens[i], so both arrays have
        // to stay in drawer order and have the same length.
        String[] sent = {"MENU_HOME", "MENU_PL", "MENU_ALBUM", "MENU_ARTIST", "MENU_FAV", "MENU_FOLDER",
                "MENU_SLEEP", "MENU_SORT", "MENU_SEARCH", "EQUALIZER", "MENU_SETT"};
        // A null entry means the row starts no activity (Home stays on the main screen), and
        // Dialog.class means the row shows a new dialog instead of starting an activity.
        Class<?>[] opens = {null, Dialog.class, ShowAlbums.class, ShowArtists.class, Dialog.class, ShowFolders.class,
                Dialog.class, Dialog.class, Dialog.class, EqualizerMain.class, Settings_Main.class};
        for (int i = 0; i < sent.length; i++) {
            // Counting the broadcasts before the tap makes get(n) the first one this tap sent,
            // whatever earlier rows sent.
            int n = shadowOf(Host.app()).getBroadcastIntents().size();
            // Kept so that a row opening a dialog is detected by the latest dialog being a
            // different object after the tap.
            Dialog before = ShadowDialog.getLatestDialog();
            tap(main, R.id.left_drawer, i);
            assertEquals(sent[i], shadowOf(Host.app()).getBroadcastIntents().get(n).getAction());
            // Reading the next started activity takes it off the queue on every pass, so a later
            // row is never judged by an intent an earlier row started.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (opens[i] == Dialog.class)
                assertNotSame(sent[i], before, ShadowDialog.getLatestDialog());
            else
                assertEquals(sent[i], opens[i] == null ? null : opens[i].getName(), started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void showingAPlaylistAddsEditPlaylistAndLeavingItRestoresTheEntries() {
        // Snapshot of the normal entries, used later to show they come back unchanged.
        List<String> initial = entries(R.id.left_drawer);
        DBHelper db = DBHelper.getInstance(main);
        db.addPlaylist("Road");
        db.createPlaylistTable("Road");
        // Appends a right-drawer entry for the new playlist at index getDrawerSize(), the current
        // end of the list.
        db.addDrawerItem(db.getDrawerSize(), 1, "Road", 0, true);
        idle();
        tap(main, R.id.right_drawer, 0);
        List<String> shown = entries(R.id.left_drawer);
        // The third row becomes the playlist editor while the row count stays the same, so the
        // entry replaces a row rather than being inserted.
        assertEquals("Edit playlist/nav_edit_playlist", shown.get(2));
        assertEquals(initial.size(), shown.size());
        tap(main, R.id.left_drawer, 0); // Home
        assertEquals(initial, entries(R.id.left_drawer));
        // a second main screen alive at once (the first still finishing) leaves the first one's drawer its own
        org.robolectric.Robolectric.buildActivity(com.selmezo.music.MainActivity.class, main.getIntent()).setup();
        idle();
        // `main` still refers to the first screen here; the second one built above is not stored,
        // so this checks the first screen's drawer.
        tap(main, R.id.right_drawer, 0);
        assertEquals("Edit playlist/nav_edit_playlist", entries(R.id.left_drawer).get(2));
    }

    @Test
    public void rightDrawerEntriesAddedByLongPressFilterTheListAndAreRemoved() {
        // An empty right drawer shows only this instruction row.
        String instruction = main.getString(R.string.right_drawer_instruction);
        assertEquals(asList(instruction), entries(R.id.right_drawer));
        // Left-drawer positions 2, 3 and 5 are the albums, artists and folders rows, matching
        // MENU_ALBUM, MENU_ARTIST and MENU_FOLDER in the first test.
        ShowAlbums albums = open(ShowAlbums.class, fromDrawer(2));
        longPress(albums, R.id.lv_albums, 2, R.id.dg_add2dr_edit_ll); // Zeta
        longPress(open(ShowArtists.class, fromDrawer(3)), R.id.lv_artists, 0, R.id.dg_add2dr_edit_ll); // Ann
        ShowFolders folders = open(ShowFolders.class, fromDrawer(5));
        longPress(folders, R.id.lv_folders, 0, R.id.dg_add2dr_edit_ll); // alpha
        // The folder's entry title is whatever string the folder row holds, so it is read from the
        // adapter rather than written out as a path.
        String alpha = (String) ((ListView) folders.findViewById(R.id.lv_folders)).getAdapter().getItem(0);
        // Entries appear in the order they were added, one per long press.
        assertEquals(asList("Zeta", "Ann", alpha), entries(R.id.right_drawer));
        // Each tap on a right-drawer entry narrows the main list to that album, artist or folder;
        // songs() then reads the titles that are left.
        tap(main, R.id.right_drawer, 0);
        assertEquals(asList("Alpha", "Beta"), songs());
        tap(main, R.id.right_drawer, 1);
        assertEquals(asList("Delta"), songs());
        tap(main, R.id.right_drawer, 2);
        assertEquals(asList("Gamma"), songs());
        // Long-pressing row 0 and choosing the dialog entry removes "Zeta", so the later entries
        // move up one place.
        longPress(main, R.id.right_drawer, 0, R.id.dg_drawer_longclick_ll);
        longPress(albums, R.id.lv_albums, 1, R.id.dg_add2dr_edit_ll); // Mid
        // A newly added entry goes to the end: "Mid" follows the two entries that remain.
        assertEquals(asList("Ann", alpha, "Mid"), entries(R.id.right_drawer));
        // Removing row 0 three times empties the drawer, and the instruction row comes back.
        for (int i = 0; i < 3; i++)
            longPress(main, R.id.right_drawer, 0, R.id.dg_drawer_longclick_ll);
        assertEquals(asList(instruction), entries(R.id.right_drawer));
    }
}
