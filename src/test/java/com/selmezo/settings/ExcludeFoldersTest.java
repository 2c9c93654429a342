/*
 * Robolectric tests of the screen, reached from Settings, that excludes whole folders from the
 * library. The library from Ui.main holds b and c in Music/A/ and a in Music/The B/, so the list
 * has two folder rows. Ticking a folder should hide its songs from the main list, which backToMain
 * checks by pressing back through both screens and waiting for the main list's titles. The "all"
 * and "none" buttons ask for confirmation and show a progress dialog while they run.
 */
package com.selmezo.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.*;
import android.widget.*;
import com.selmezo.ressourcen.*;
import com.selmezo.settings.main.*;
import com.selmezo.wittex.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ExcludeFoldersTest {

    @After
    public void forget() throws Exception {
        Ui.fresh();
    }

    private Settings_Main settings;
    private ExcludeFolders screen;

    /** Opens the screen from the settings; gives its folder list. */
    private ListView open() throws Exception {
        settings = Ui.drawer(R.string.settings);
        screen = Ui.open(settings, R.id.sett_excl_folders);
        Ui.idle();
        return screen.findViewById(R.id.exclude_folders_lv);
    }

    private void backToMain(String titles) throws Exception {
        Ui.back(screen, settings);
        Ui.back(settings, Ui.main.get());
        // The main list can change after the resume, so waitFor polls up to 200 times, 25 ms
        // apart, until the titles match.
        Ui.waitFor(() -> titles.equals(Ui.titles()));
    }

    private static int row(ListView l, String folder) {
        for (int i = 0; i < l.getCount(); i++)
            if (((String) l.getItemAtPosition(i)).endsWith("/Music/" + folder + "/")) return i;
        throw new AssertionError(folder);
    }

    private static boolean ticked(ListView l, int row) {
        CheckBox box = l.getAdapter().getView(row, null, l).findViewById(R.id.checkbox);
        // The tick state is read from the drawable the row's checkbox shows: ticked means
        // check_on.
        return shadowOf(box.getButtonDrawable()).getCreatedFromResId() == R.drawable.check_on;
    }

    @Test
    public void oneFolderDropsItsSongsAndATapBringsThemBack() throws Exception {
        Ui.main();
        ListView l = open();
        assertEquals(2, l.getCount());
        int theB = row(l, "The B");
        l.performItemClick(l.getChildAt(theB), theB, theB);
        assertTrue(ticked(l, theB));
        // With exactly two rows, 1 - theB is the other folder, "A".
        assertFalse(ticked(l, 1 - theB));
        // Excluding "The B" hides song a.
        backToMain("b c");

        l = open();
        assertTrue(ticked(l, theB = row(l, "The B"))); // read back from the store, space and all
        l.performItemClick(l.getChildAt(theB), theB, theB);
        assertFalse(ticked(l, theB));
        backToMain("a b c");
    }

    @Test
    public void allAndNoneAfterConfirming() throws Exception {
        Ui.main();
        ListView l = open();
        confirm(R.id.exclude_folders_butt_all);
        assertTrue(ticked(l, 0) && ticked(l, 1));
        // Excluding every folder leaves the main list empty.
        backToMain("");

        l = open();
        confirm(R.id.exclude_folders_butt_none);
        assertFalse(ticked(l, 0) || ticked(l, 1));
        backToMain("a b c");
    }

    /** Taps the button, says yes, and waits while the progress wheel shows. */
    private void confirm(int button) throws Exception {
        screen.findViewById(button).performClick();
        // Confirms the yes/no dialog; the progress dialog opened next is checked as shown and then
        // waited on until it closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_yesNo_yes).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.mProgressbar) instanceof ProgressWheel);
        assertTrue(progress.isShowing());
        Ui.waitFor(() -> !progress.isShowing());
    }
}
