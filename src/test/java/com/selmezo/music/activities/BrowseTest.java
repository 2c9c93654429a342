/*
 * Drives the album, artist and folder screens and the fullscreen player against the five-song
 * library that Browsing.start builds before each test. Each screen is built from the intent the
 * previous screen started, and its rows are read as "text=count". After a row is tapped, the
 * result is handed back by hand with backTo or resultToMain, and the main list is then checked for
 * the filtered songs. State is shared through Browsing's static main and mc and through the app's
 * static MusicService fields, so every test starts again from start.
 */
package com.selmezo.music.activities;

import static com.selmezo.music.activities.Browsing.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Duplicates;
import com.selmezo.helper.SharedPref;
import com.selmezo.music.MusicService;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void albumFromTheDrawerFiltersTheMainList() {
        IntentForResult started = fromDrawer(2);
        ShowAlbums albums = open(ShowAlbums.class, started);
        // Rows sort without regard to case: alpha comes before Mid. Zeta counts 2 of its three
        // added songs because the second Alpha is not counted, while the folder list below counts
        // it and gives Zeta=3.
        assertEquals(asList("alpha=1", "Mid=1", "Zeta=2"), rows(albums, R.id.lv_albums));
        ((EditText) albums.findViewById(R.id.album_search)).setText("ZE");
        // The search term "ZE" keeps only Zeta, so the filter ignores case.
        assertEquals(asList("Zeta=2"), rows(albums, R.id.lv_albums));
        tap(albums, R.id.lv_albums, 0);
        assertEquals("Zeta", shadowOf(albums).getResultIntent().getStringExtra("ALBUM"));
        resultToMain(started, albums);
        // The main list shows Zeta's songs with the duplicate Alpha left out, so the album filter
        // yields one Alpha and Beta.
        assertEquals(asList("Alpha", "Beta"), songs());
    }

    @Test
    public void artistsAllSongsFromTheDrawerFiltersTheMainList() {
        IntentForResult started = fromDrawer(3);
        ShowArtists artists = open(ShowArtists.class, started);
        // Bob has four added songs, Alpha twice, Beta and Gamma, but counts 3 because the
        // duplicate is left out.
        assertEquals(asList("Ann=1", "Bob=3"), rows(artists, R.id.lv_artists));
        ((EditText) artists.findViewById(R.id.artists_search)).setText("B");
        assertEquals(asList("Bob=3"), rows(artists, R.id.lv_artists));
        tap(artists, R.id.lv_artists, 0);
        IntentForResult albumsOf = shadowOf(artists).getNextStartedActivityForResult();
        ShowAlbumsFromArtist fromArtist = open(ShowAlbumsFromArtist.class, albumsOf);
        assertEquals("Albums : Bob", ((TextView) fromArtist.findViewById(R.id.albums_title)).getText().toString());
        // The artist's album screen puts an "All songs" row first with the artist's total, then
        // the albums in case-insensitive order.
        assertEquals(asList("All songs=3", "alpha=1", "Zeta=2"), rows(fromArtist, R.id.lv_albums));
        // Row 0 is "All songs", so the artist list receives this choice and returns the artist
        // name under ARTIST_ALBUM01 rather than an album.
        tap(fromArtist, R.id.lv_albums, 0);
        backTo(artists, albumsOf, fromArtist);
        assertEquals("Bob", shadowOf(artists).getResultIntent().getStringExtra("ARTIST_ALBUM01"));
        resultToMain(started, artists);
        // All of Bob's songs, with the duplicate Alpha still hidden.
        assertEquals(asList("Alpha", "Beta", "Gamma"), songs());
    }

    @Test
    public void customBackWalksBackThroughTheArtistScreens() {
        // With custom back on and Bob and Zeta saved, back from the main screen opens Bob's
        // albums, and back from there opens the artist list, so the user walks the screens in
        // reverse.
        SharedPref shp = new SharedPref(main);
        shp.setCustomBackOn(true);
        shp.setArtist("Bob");
        shp.setAlbum("Zeta");
        main.onBackPressed();
        IntentForResult toAlbums = shadowOf(main).getNextStartedActivityForResult();
        ShowAlbumsFromArtist fromArtist = open(ShowAlbumsFromArtist.class, toAlbums);
        fromArtist.onBackPressed();
        IntentForResult toArtists = shadowOf(fromArtist).getNextStartedActivityForResult();
        ShowArtists artists = open(ShowArtists.class, toArtists);
        tap(artists, R.id.lv_artists, 0); // Ann
        IntentForResult albumsOf = shadowOf(artists).getNextStartedActivityForResult();
        ShowAlbumsFromArtist annsAlbums = open(ShowAlbumsFromArtist.class, albumsOf);
        // Row 1 follows the "All songs" row, which is Ann's only album, Mid.
        tap(annsAlbums, R.id.lv_albums, 1); // Mid
        backTo(artists, albumsOf, annsAlbums);
        // Results travel in the reverse order the screens were opened: first to the artist list,
        // then to Bob's album screen, which finishes carrying ALBUM = Mid.
        backTo(fromArtist, toArtists, artists);
        assertEquals("Mid", shadowOf(fromArtist).getResultIntent().getStringExtra("ALBUM"));
        resultToMain(toAlbums, fromArtist);
        assertEquals(asList("Delta"), songs());
    }

    @Test
    public void customBackFromAListReturnsHome() {
        new SharedPref(main).setCustomBackOn(true);
        for (Class<? extends Activity> type : asList(ShowAlbums.class, ShowArtists.class, ShowFolders.class)) {
            // Each list screen is built with BACK=TRUE; with custom back on, back finishes it with
            // HOME=TRUE instead of walking further.
            Activity a = Robolectric.buildActivity(type, new Intent(main, type).putExtra("BACK", "TRUE")).setup().get();
            a.onBackPressed();
            assertTrue(a.isFinishing());
            assertEquals("TRUE", shadowOf(a).getResultIntent().getStringExtra("HOME"));
        }
    }

    @Test
    public void listsRestoredInANewProcessLoadTheLibraryThemselves() throws Exception {
        Host.reset(AllSongs.class, Duplicates.class); // the system brings back a list screen first
        ShowArtists artists = Robolectric.buildActivity(ShowArtists.class).setup().get();
        // These are the same rows as when the screen is reached from the drawer after the main
        // screen loaded the library.
        assertEquals(asList("Ann=1", "Bob=3"), rows(artists, R.id.lv_artists));
        Host.reset(AllSongs.class, Duplicates.class);
        ShowAlbums albums = Robolectric.buildActivity(ShowAlbums.class).setup().get();
        assertEquals(asList("alpha=1", "Mid=1", "Zeta=2"), rows(albums, R.id.lv_albums));
        Host.reset(AllSongs.class, Duplicates.class);
        ShowFolders folders = Robolectric.buildActivity(ShowFolders.class).setup().get();
        // Unlike the album list, the folder list counts the duplicate Alpha, so Zeta is 3 here.
        assertEquals(asList("alpha=1", "Mid=1", "Zeta=3"), rows(folders, R.id.lv_folders));
    }

    @Test
    public void foldersFromTheDrawerSortedWithCountsFilterTheMainList() {
        IntentForResult started = fromDrawer(5);
        ShowFolders folders = open(ShowFolders.class, started);
        assertEquals(asList("alpha=1", "Mid=1", "Zeta=3"), rows(folders, R.id.lv_folders));
        ((EditText) folders.findViewById(R.id.folder_search)).setText("ZETA/");
        assertEquals(asList("Zeta=3"), rows(folders, R.id.lv_folders));
        tap(folders, R.id.lv_folders, 0);
        assertTrue(shadowOf(folders).getResultIntent().getStringExtra("FOLDER").endsWith("/Zeta/"));
        resultToMain(started, folders);
        // The folder filter keeps both Alpha files, while the album filter kept one.
        assertEquals(asList("Alpha", "Alpha", "Beta"), songs());
    }

    @Test
    public void albumFullscreenPagesTheListDrivesTheServiceAndFollowsTheSong() throws Exception {
        tap(main, R.id.music_list, 1); // Beta plays; the app starts the service from a thread
        // Polls up to 200 times, 10 ms apart (about 2 s), running pending service work each round
        // until MusicService.state reaches 0.
        for (int i = 0; i < 200 && MusicService.state != 0; i++) {
            Thread.sleep(10);
            Host.runServices();
        }
        // The main screen is paused before the fullscreen screen is built over it.
        mc.pause();
        AlbumFullscreen full = Robolectric.buildActivity(AlbumFullscreen.class).setup().get();
        ViewPager pager = full.findViewById(R.id.pager);
        // There are four pages, one per main list entry since the duplicate is hidden, and the
        // pager opens on page 1, Beta, the song just played.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Bob - Beta", text(full, R.id.song));
        // The play button flips MusicService.state from 0 to 1; the second press below flips it
        // back to 0.
        click(full, R.id.playbutton);
        assertEquals(1, MusicService.state);
        // Moving the pager plays that entry. Page 2 is Delta, the third of four, on album Mid, and
        // its 64000 ms shows as "01:04".
        pager.setCurrentItem(2); // swipe
        Host.runServices();
        assertEquals("Delta", MusicService.playingItem.getTitle());
        assertEquals("Ann - Delta", text(full, R.id.song));
        assertEquals("3/4", text(full, R.id.pos));
        assertEquals("Mid", text(full, R.id.album));
        assertEquals("01:04", text(full, R.id.seek_max));
        // Skip and rewind each move the pager one page, and the labels follow the new song.
        click(full, R.id.skipbutton);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Bob - Gamma", text(full, R.id.song));
        click(full, R.id.rewindbutton);
        assertEquals(2, pager.getCurrentItem());
        click(full, R.id.playbutton);
        assertEquals(0, MusicService.state);
        assertEquals("Delta", MusicService.playingItem.getTitle());
        click(full, R.id.shufflebutton);
        assertTrue(MusicService.shuffleOn);
    }

    /**
     * Runs the main looper after the click and then pending service work, so asserts on
     * MusicService see what the click caused.
     */
    static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idle();
        Host.runServices();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
