/*
 * Checks the playlist, design-template and excluded-folder tables of DBHelper by writing rows
 * through the singleton and reading them back. Each test runs Host.newProcess() and only then
 * takes the instance. getRealSongCount also reads the static AllSongs maps, which the first test
 * sets directly just before calling it.
 */
package com.selmezo.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Item;
import com.selmezo.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The playlist, design and excluded folder tables of DBHelper; names with a quote or a leading
 * digit are valid names too.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    private DBHelper db;

    @Before
    public void fresh() throws Exception {
        Host.newProcess();
        db = DBHelper.getInstance(Host.app());
    }

    private static HashMap<Long, Item> songs(long... hashes) {
        HashMap<Long, Item> m = new HashMap<>();
        // Each song is keyed by its number h, which also fills the numeric slots of the Item, and
        // its title is "T" followed by h.
        for (long h : hashes) m.put(h, new Item("A", "T" + h, "X", 1000, null, h, 0, 0, h));
        return m;
    }

    @Test
    public void songsAreAddedInOrderRemovedCountedAndDropped() {
        String pl = "Rock 'n Roll";
        // The fourth arguments 0 to 3 rise in the order of adding, and the ids come back in that
        // same order.
        db.addSongToPlaylist(pl, "T42", "A", 0, 42L); // the first song makes the playlist
        db.addSongToPlaylist(pl, "T43", "A", 1, 43L);
        db.addSongToPlaylist(pl, "T44", "A", 2, 44L);
        db.addSongToPlaylist(pl, "T45", "A", 3, 45L);
        assertArrayEquals(new String[]{pl}, db.getPlNames());
        assertEquals(Arrays.asList(42L, 43L, 44L, 45L), db.getIdsFromPlaylist(pl));
        db.removeSong(pl, 43L);
        assertEquals(Arrays.asList(42L, 44L, 45L), db.getIdsFromPlaylist(pl));
        assertEquals(3, db.getSongCount(pl));
        // the list shows only songs that are loaded (45 is not) and not excluded (44)
        AllSongs.hmSongs = songs(42, 44);
        AllSongs.excludedSongs = songs(44);
        // Of 42, 44 and 45, only 42 and 44 are in hmSongs, and 44 is excluded, which leaves a
        // count of 1.
        assertEquals(1, db.getRealSongCount(pl));
        db.removePlaylist(pl);
        assertFalse(db.isPlaylistNameUsed(pl));
        assertEquals(0, db.getPlaylistCount());
        // A playlist that was dropped counts 0 songs; the call does not fail.
        assertEquals(0, db.getSongCount(pl));
    }

    @Test
    public void renameKeepsTheSongsUnderTheNewName() {
        db.addSongToPlaylist("80's", "T42", "A", 0, 42L);
        db.addSongToPlaylist("Jazz", "T43", "A", 0, 43L);
        // The playlist keeps its single row, now under 46 instead of 42, and the rename carries
        // that row across to the new name.
        db.updatePlaylistSong("80's", 42L, 46L); // a rescan gives the song a new hash
        db.changePlName("80's", "Nineties");
        assertArrayEquals(new String[]{"Jazz", "Nineties"}, db.getPlNames());
        assertEquals(Arrays.asList(46L), db.getIdsFromPlaylist("Nineties"));
        assertEquals(0, db.getSongCount("80's"));
        // A rename that only changes case must not be refused as a clash with the playlist's own
        // name.
        db.changePlName("Jazz", "JAZZ"); // only the case changes
        assertArrayEquals(new String[]{"JAZZ", "Nineties"}, db.getPlNames());
        assertEquals(Arrays.asList(43L), db.getIdsFromPlaylist("JAZZ"));
    }

    @Test
    public void designAndExcludedFolderWithAQuoteAreReadBackAndRemoved() {
        int[] colors = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        db.addDesignTemplate("Tom's \"Night\"", colors);
        // All twelve values come back as a list, in the order they were stored.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), db.getColorsFromTemplate("Tom's \"Night\""));
        db.removeDesignTemplate("Tom's \"Night\"");
        assertFalse(db.isTemplateTitleUsed("Tom's \"Night\""));

        db.addExcludedFolder("/Music/Tom's Mix/");
        assertEquals(Arrays.asList("/Music/Tom's Mix/"), db.getExcludedFolderList());
        db.rmExcludedFolder("/Music/Tom's Mix/");
        // With its only folder removed, the excluded-folder table reports none.
        assertFalse(db.excludedFoldersExists());
    }
}
