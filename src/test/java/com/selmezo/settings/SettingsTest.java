/*
 * Robolectric tests of options on Settings_Main, each of which reaches into another part of the
 * app: the album line and custom back, rewind and haptic feedback, stopping the service on exit,
 * the licences screen, excluded songs and a rescan. Most tests start from the library built by
 * Ui.main(), with a in "The B" and b and c in "A". The Ui helpers open each screen from the drawer
 * and hand the result back to the main screen, and forget() clears the statics after each test.
 */
package com.selmezo.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.selmezo.database.*;
import com.selmezo.helper.*;
import com.selmezo.music.*;
import com.selmezo.music.activities.*;
import com.selmezo.settings.main.*;
import com.selmezo.stubs.*;
import com.selmezo.wittex.*;
import java.util.stream.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void forget() throws Exception {
        Ui.fresh();
    }

    @Test
    public void albumLineAndCustomBack() throws Exception {
        MainActivity main = Ui.main();
        Settings_Main s = Ui.drawer(R.string.settings);
        // Each row click flips one preference, and both preferences are read back through
        // SharedPref.
        s.findViewById(R.id.sett_display_album).performClick();
        s.findViewById(R.id.custom_back).performClick();
        SharedPref p = new SharedPref(main);
        assertTrue(p.getShowAlbum() && p.getCustomBackOn());
        Ui.back(s, main);
        ListView l = main.findViewById(R.id.music_list);
        // Row 0 is song "a", whose album is "The B", so the row's album line must be visible and
        // show that name.
        TextView album = l.getAdapter().getView(0, null, l).findViewById(R.id.album);
        assertEquals(View.VISIBLE, album.getVisibility());
        assertEquals("The B", album.getText().toString());

        p.setAlbum("The B"); // as an album chosen from the albums screen leaves it
        main.onBackPressed();
        // With custom back on and an album remembered, back opens the albums screen instead of
        // closing the main screen.
        assertEquals(ShowAlbums.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
        s = Ui.drawer(R.string.settings);
        // A second click turns custom back off, after which back finishes the main screen.
        s.findViewById(R.id.sett_custom_back).performClick();
        Ui.back(s, main);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rewindBehaviourHapticFeedbackAndStrength() throws Exception {
        MainActivity main = Ui.main();
        // Row 1 is song "b", so the previous song is "a".
        Ui.play(1);
        Settings_Main s = Ui.drawer(R.string.settings);
        s.findViewById(R.id.sett_back_button).performClick();
        s.findViewById(R.id.haptic_feedback_ll).performClick();
        // While haptic feedback is off, the strength slider is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.haptic_seek_ll).getVisibility());
        Ui.back(s, main);
        Ui.press(R.id.rewindbutton);
        assertEquals("a", MusicService.playingItem.getTitle()); // straight to the previous song
        Vibrator v = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // A vibration time of 0 means the rewind press did not vibrate.
        assertEquals(0, shadowOf(v).getMilliseconds());

        s = Ui.drawer(R.string.settings);
        // The checkboxes flip both settings back before the strength is set to 70.
        s.findViewById(R.id.back_button_check).performClick();
        s.findViewById(R.id.haptic_feedback_check).performClick();
        Ui.drag(s.findViewById(R.id.sett_haptic_seekbar), 70);
        // Non-digits are stripped, so only the number has to match, whatever unit text surrounds
        // it.
        assertEquals("70", ((TextView) s.findViewById(R.id.sett_haptic_seek_tv)).getText().toString().replaceAll("\\D", ""));
        Ui.back(s, main);
        Ui.press(R.id.rewindbutton);
        assertEquals("a", MusicService.playingItem.getTitle()); // a first press restarts the song
        assertEquals(70, shadowOf(v).getMilliseconds());
    }

    @Test
    public void noNotificationOnExitStopsThePausedService() throws Exception {
        MainActivity main = Ui.main();
        Ui.play(0);
        Ui.press(R.id.playbutton);
        // Play followed by pressing the play button leaves MusicService in state 1, where the
        // test's start from Ui.fresh() was state 2.
        assertEquals(1, MusicService.state);
        Settings_Main s = Ui.drawer(R.string.settings);
        s.findViewById(R.id.sett_disable_notif_on_exit).performClick();
        assertTrue(new SharedPref(main).getNoNotificationOnExit());
        Ui.back(s, main);
        // The services run before the screen is destroyed, so the pause is handled before the
        // exit.
        Host.runServices();
        // Destroying the main screen while paused, with this setting on, has to start the service
        // with the STOP action.
        Ui.main.pause().stop().destroy();
        Intent sent = shadowOf(Host.app()).getNextStartedService();
        assertEquals("com.selmezo.music.action.STOP", sent.getAction());
    }

    @Test
    public void licencesScreenShowsTheLibraries() throws Exception {
        // Built directly, without a main screen, because only the licences screen is checked.
        Settings_Main s = Robolectric.buildActivity(Settings_Main.class).setup().get();
        Terms terms = Ui.open(s, R.id.sett_terms);
        String text = ((TextView) terms.findViewById(R.id.tv_terms_license_title2)).getText().toString()
                + ((TextView) terms.findViewById(R.id.tv_terms_license_text2)).getText();
        // The text is passed as the failure message, so a failure shows what the screen held.
        assertTrue(text, text.length() > 0);
    }

    @Test
    public void excludedSongIsListedAndATapBringsItBackInSortOrder() throws Exception {
        MainActivity main = Ui.main();
        Settings_Main s = Ui.drawer(R.string.settings);
        s.findViewById(R.id.sett_excl_songs).performClick();
        // With nothing excluded, this row shows a toast instead of opening a screen.
        assertEquals(main.getString(R.string.excl_songs_toast_no_songs), ShadowToast.getTextOfLatestToast());
        Ui.back(s, main);

        ListView l = main.findViewById(R.id.music_list);
        // Long-pressing row 0 ("a"), choosing to exclude the file and confirming removes it from
        // the main list.
        l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_excl_file_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_hideSong_yes).performClick();
        assertEquals("b c", Ui.titles());

        s = Ui.drawer(R.string.settings);
        ShowExcludedFiles e = Ui.open(s, R.id.sett_excl_songs);
        ListView el = e.findViewById(R.id.excluded_files_lv);
        assertEquals(1, el.getCount());
        Item a = (Item) el.getItemAtPosition(0);
        assertEquals("a", a.getTitle());
        el.performItemClick(el.getChildAt(0), 0, 0);
        assertEquals(0, el.getCount());
        // The row disappears at once, but the database removal can finish later, so the test waits
        // until the song's hash has left the exclude list.
        Ui.waitFor(() -> !DBHelper.getInstance(main).getExcludeFileList().contains(a.hash));
        Ui.back(e, s);
        Ui.back(s, main);
        assertEquals("a b c", Ui.titles());
        Ui.tapDrawer(R.string.sort);
        ShadowDialog.getLatestDialog().findViewById(R.id.sortByArtist_rl).performClick();
        // Sorting rebuilds the list from the library, so "a" must have returned there too and not
        // only to the list on screen.
        assertEquals("a b c", Ui.titles()); // rebuilt from the library, which has it again
    }

    @Test
    public void rescanAddsANewFileOnceAndTheMainListShowsIt() throws Exception {
        Ui.main();
        Host.addSong("d", "W", "A", 1, 1000); // a file the library has not seen yet
        Host.addSong("e", "V", "A", 1, 1000); // a notification sound, which the media store marks as no music
        ContentValues noMusic = new ContentValues();
        noMusic.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        // Marks the row titled "e" as not music in the media store.
        Host.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noMusic, "title = 'e'", null);
        // on a device the app's external files lie under the storage root that Rescan walks
        ShadowEnvironment.setExternalStorageDirectory(Host.app().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        Intent start = new Intent(Host.app(), Rescan.class);
        // Checks that Rescan is declared so the system could start it, before it is built
        // directly.
        assertNotNull(Host.app().getPackageManager().resolveActivity(start, 0));
        Rescan r = Robolectric.buildActivity(Rescan.class, start).setup().get();
        // Rescan finishes itself when it is done, and the test waits for that.
        Ui.waitFor(r::isFinishing);
        // The sorted titles must be exactly "abcd": d is added once and e is left out.
        assertEquals("abcd", AllSongs.songItems.stream().map(Item::getTitle).sorted().collect(Collectors.joining()));
        // Pausing and resuming lets the main screen pick up the rescanned library.
        Ui.main.pause().resume(); // back on the unfiltered main screen
        Ui.idle();
        assertEquals("a b c d", Ui.titles());
        assertEquals("0/4", ((TextView) Ui.main.get().findViewById(R.id.song_count)).getText().toString());
    }
}
