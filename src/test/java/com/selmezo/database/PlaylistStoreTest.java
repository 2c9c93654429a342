package com.selmezo.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmezo.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    @Test
    public void playlistIsStoredAndListedAgain() {
        DBHelper db = DBHelper.getInstance(Host.app());
        db.addPlaylist("Road");
        db.createPlaylistTable("Road");
        db.addSongToPlaylist("Road", "Title", "Artist", 0, 42L);
        db.addSongToPlaylist("Road", "Other", "Artist", 1, 43L);
        assertTrue(db.isPlaylistNameUsed("Road"));
        assertArrayEquals(new String[]{"Road"}, db.getPlNames());
        assertEquals(Arrays.asList(42L, 43L), db.getIdsFromPlaylist("Road"));
    }
}
