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

/** The playlist tables of DBHelper; names with a quote or a leading digit are valid names too. */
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
        for (long h : hashes) m.put(h, new Item("A", "T" + h, "X", 1000, null, h, 0, 0, h));
        return m;
    }

    @Test
    public void songsAreAddedInOrderRemovedCountedAndDropped() {
        String pl = "Rock 'n Roll";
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
        assertEquals(1, db.getRealSongCount(pl));
        db.removePlaylist(pl);
        assertFalse(db.isPlaylistNameUsed(pl));
        assertEquals(0, db.getPlaylistCount());
        assertEquals(0, db.getSongCount(pl));
    }

    @Test
    public void renameKeepsTheSongsUnderTheNewName() {
        db.addSongToPlaylist("80's", "T42", "A", 0, 42L);
        db.addSongToPlaylist("Jazz", "T43", "A", 0, 43L);
        db.changePlName("80's", "Nineties");
        assertArrayEquals(new String[]{"Jazz", "Nineties"}, db.getPlNames());
        assertEquals(Arrays.asList(42L), db.getIdsFromPlaylist("Nineties"));
        assertEquals(0, db.getSongCount("80's"));
    }
}
