/*
 * Tests the static song lists of ActiveSongList and AllSongs and the star, exclusion and play-next
 * helpers built on them. fresh() resets these classes through Host and builds three songs with
 * real cache files, whose modification times rank their age. It installs the three songs as the
 * whole library, with an empty excluded map. change() then rebuilds ActiveSongList.activeSongs
 * from that library and returns the titles in list order.
 */
package com.selmezo.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selmezo.database.DBHelper;
import com.selmezo.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The rules the main screen rests on: filter, sort and search codes, star lists, exclusion, play next. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    private Context c;
    private Item beta, alpha, gamma;
    private List<Item> all;

    @Before
    public void fresh() throws Exception {
        // These classes keep the library and the shown list in static fields, which the tests read
        // and write directly, so they are reset before the songs are built.
        Host.reset(DBHelper.class, ActiveSongList.class, AllSongs.class);
        c = Host.app();
        beta = item("Zed", "Beta", "One", 2, 1);
        alpha = item("Max", "alpha", "Two", 1, 3);
        gamma = item("Ann", "Gamma", "One", 3, 2);
        all = asList(beta, alpha, gamma);
        HashMap<Long, Item> byHash = new HashMap<>();
        for (Item i : all) byHash.put(i.hash, i);
        AllSongs.setHmSongs(byHash);
        AllSongs.setSongItems(all);
        new AllSongs().setExcludedSongs(new HashMap<>());
    }

    /** A song whose file was changed at the given age rank (higher = newer). */
    private Item item(String artist, String title, String album, int track, int age) throws Exception {
        File f = new File(c.getCacheDir(), title + ".mp3");
        f.createNewFile();
        // Times are 10^12 ms plus age times 10^6 ms: beta, at age 1, is the oldest and alpha, at
        // age 3, the newest.
        f.setLastModified(1_000_000_000_000L + age * 1000_000L);
        // The hash is the hashCode of title, artist and album joined together, and it keys the
        // byHash map.
        return new Item(artist, title, album, 1000, f, (long) track, track, track, (title + artist + album).hashCode());
    }

    private static List<String> titles(List<Item> songs) {
        List<String> t = new ArrayList<>();
        for (Item i : songs) t.add(i == null ? null : i.getTitle());
        return t;
    }

    private List<String> change(int sort, String filter, int type) {
        ActiveSongList.change(sort, filter, type, all, c);
        return titles(ActiveSongList.activeSongs);
    }

    @Test
    public void changeFiltersBySearchTypeAndSortsByCode() {
        // Code 0 sorts titles ignoring case and 1 sorts by artist (gamma's first, beta's last).
        // Code 2 puts the newest file first, 3 gives the same order as 0 on these songs, and -1
        // keeps the order of all.
        assertEquals(asList("alpha", "Beta", "Gamma"), change(0, null, 0));
        assertEquals(asList("Gamma", "alpha", "Beta"), change(1, null, 0));
        assertEquals(asList("alpha", "Gamma", "Beta"), change(2, null, 0));
        assertEquals(asList("alpha", "Beta", "Gamma"), change(3, null, 0));
        assertEquals(asList("Beta", "alpha", "Gamma"), change(-1, null, 0));
        // The type picks the field, ignoring case: 0 is title ("MA" only in Gamma), 1 is artist,
        // and 2 is album ("one" fits beta and gamma). Type 3 is title or artist, so "ma" finds
        // alpha by artist and Gamma by title.
        assertEquals(asList("Gamma"), change(0, "MA", 0));
        assertEquals(asList("alpha"), change(0, "ma", 1));
        assertEquals(asList("Beta", "Gamma"), change(0, "one", 2));
        assertEquals(asList("alpha", "Gamma"), change(0, "ma", 3));
        // sortActive re-sorts only the filtered list, here by date, which puts alpha (age 3)
        // before gamma (age 2).
        ActiveSongList.sortActive(2);
        assertEquals(asList("alpha", "Gamma"), titles(ActiveSongList.activeSongs));
    }

    @Test
    public void searchLooksOnlyInTheShownListByType() {
        ActiveSongList.setActiveSongs(asList(gamma, beta), c);
        // searchSong keeps the shown order, gamma then beta, and never reaches alpha, because
        // alpha is not shown.
        assertEquals(asList("Gamma", "Beta"), titles(ActiveSongList.searchSong("ONE", 2)));
        assertEquals(asList("Gamma"), titles(ActiveSongList.searchSong("ann", 1)));
        assertEquals(asList("Beta"), titles(ActiveSongList.searchSong("et", 0)));
        assertEquals(asList("Gamma"), titles(ActiveSongList.searchSong("N", 3)));
        // Type 0 looks only at titles, and neither "Gamma" nor "Beta" contains an n.
        assertTrue(ActiveSongList.searchSong("n", 0).isEmpty());
        assertTrue(ActiveSongList.searchSong("max", 1).isEmpty());
    }

    @Test
    public void starListHoldsSongsWithAtLeastTheStarsAndZeroClears() {
        Helper h = new Helper(c);
        h.addStars(beta.hash, 2);
        h.addStars(alpha.hash, 5);
        h.addStars(gamma.hash, 4);
        // Setting 0 stars clears gamma's earlier 4, so gamma is in neither list and reads back as
        // 0.
        h.addStars(gamma.hash, 0);
        // A star list holds the songs with at least the given count: 2 takes beta (2) and alpha
        // (5), and 3 takes only alpha.
        assertEquals(new HashSet<>(asList("Beta", "alpha")), new HashSet<>(titles(AllSongs.getStarList(2, c))));
        assertEquals(asList("alpha"), titles(AllSongs.getStarList(3, c)));
        assertEquals(5, h.getStars(alpha.hash));
        assertEquals(0, h.getStars(gamma.hash));
    }

    @Test
    public void excludedSongStaysOutOfTheLibraryOnRefetchUntilIncludedAgain() throws Exception {
        Host.mediaStore();
        Host.addSong("One", "A", "X", 1, 1000);
        Host.addSong("Two", "B", "X", 1, 1000);
        new MusicFetcher(c.getContentResolver(), c, null).run();
        // The fetch keeps the store's order, so index 1 is "Two".
        Item two = AllSongs.songItems.get(1);
        new Helper(c).addExcludedSongs(two);
        // A fetch after excluding leaves the song out of songItems but keeps it in excludedSongs;
        // after rmExcludedSong, the next fetch brings it back.
        new MusicFetcher(c.getContentResolver(), c, null).run();
        assertEquals(asList("One"), titles(AllSongs.songItems));
        assertTrue(AllSongs.excludedSongs.containsKey(two.hash));
        new Helper(c).rmExcludedSong(two);
        new MusicFetcher(c.getContentResolver(), c, null).run();
        assertEquals(asList("One", "Two"), titles(AllSongs.songItems));
        assertFalse(AllSongs.excludedSongs.containsKey(two.hash));
    }

    @Test
    public void shuffledOrderTakesPlayNextOnceAndLosesARemovedSong() {
        ActiveSongList.setActiveSongs(all, c);
        Item first = ActiveSongList.getShuffleSong(0, c);
        // pick is always a song other than the first shuffled one, so a move to position 1 can be
        // seen.
        Item pick = first == beta ? alpha : beta;
        new SharedPref(c).setShuffleNextSong(pick.hash);
        // Play next puts pick at position 1, right after the song at 0, which keeps its place.
        assertEquals(pick, ActiveSongList.getShuffleSong(1, c));
        assertEquals(first, ActiveSongList.getShuffleSong(0, c));
        new SharedPref(c).setShuffleNextSong(first.hash);
        // Asking for first again moves it to position 2 and does not copy it, so positions 0 to 2
        // still hold each song once.
        assertEquals(first, ActiveSongList.getShuffleSong(2, c));
        assertEquals(new HashSet<>(all), new HashSet<>(asList(ActiveSongList.getShuffleSong(0, c),
                ActiveSongList.getShuffleSong(1, c), ActiveSongList.getShuffleSong(2, c))));
        ActiveSongList.rmSong(beta); // a removed song leaves the shuffled order too
        assertFalse(asList(ActiveSongList.getShuffleSong(0, c), ActiveSongList.getShuffleSong(1, c),
                ActiveSongList.getShuffleSong(2, c)).contains(beta));
    }
}
