/*
 * Robolectric tests of the equalizer screen, run with the AudioEffects shadows. They pick presets
 * from the spinner, drag band and bass sliders, and save and delete the user's own presets. After
 * each step they compare the levels the sliders show (bars) with the levels applied to the
 * player's audio session (effect); both are written as five space-separated numbers. reopen()
 * builds a new screen to show what was stored, and forget() clears the statics after every test.
 */
package com.selmezo.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.audiofx.*;
import android.view.*;
import android.widget.*;
import com.selmezo.music.*;
import com.selmezo.settings.main.*;
import com.selmezo.stubs.*;
import com.selmezo.wittex.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffects.class, AudioEffects.Eq.class, AudioEffects.Bass.class})
public class EqualizerTest {

    @After
    public void forget() throws Exception {
        Ui.fresh();
    }

    // Levels in hundredths of a decibel, in the format used by bars() and effect(); 600 is
    // displayed as "+6,00 dB".
    static final String ROCK = "600 300 -100 300 500";
    // Slider ids in band order; bar() maps band -1 to the bass boost slider instead.
    private static final int[] BARS = {R.id.seek_00, R.id.seek_01, R.id.seek_02, R.id.seek_03, R.id.seek_04};
    // The screen currently under test; reopen() replaces it.
    private EqualizerMain eq;

    /** Plays the first song and opens the equalizer from the drawer; gives the player's session. */
    private int playAndOpen() throws Exception {
        Ui.main();
        Ui.play(0);
        // drawer() builds the activity that the left-drawer tap started and returns it as an
        // EqualizerMain.
        eq = Ui.drawer(R.string.equalizer);
        return session();
    }

    static int session() {
        return MusicService.getCurrentMediaPlayer().getAudioSessionId();
    }

    /** The band levels the equalizer on this session applies, or "off". */
    static String effect(int session) {
        // Priority 0 on the given session; under the shadows this reads back the state already
        // kept for that session.
        Equalizer e = new Equalizer(0, session);
        StringBuilder b = new StringBuilder();
        for (short i = 0; i < 5; i++) b.append(i > 0 ? " " : "").append(e.getBandLevel(i));
        // A disabled equalizer reports "off" whatever its band levels are.
        return e.getEnabled() ? b.toString() : "off";
    }

    /** The band levels the sliders show. */
    private String bars() {
        StringBuilder b = new StringBuilder();
        // A slider's progress is its level plus 1500: progress 0 is -1500, 1500 is 0 and 2100 is
        // +600.
        for (int i = 0; i < 5; i++) b.append(i > 0 ? " " : "").append(bar(i).getProgress() - 1500);
        return b.toString();
    }

    private SeekBar bar(int band) {
        return eq.findViewById(band < 0 ? R.id.bb_seek : BARS[band]);
    }

    private String text(int id) {
        return ((TextView) eq.findViewById(id)).getText().toString();
    }

    private Spinner spinner() {
        return eq.findViewById(R.id.spinner_equalizer);
    }

    private void choose(int position) {
        spinner().setSelection(position);
        // Idling lets the spinner's selection callback run before any checks read its effect.
        Ui.idle();
    }

    private EqualizerMain reopen() {
        return eq = Robolectric.buildActivity(EqualizerMain.class).setup().get();
    }

    @Test
    public void builtInPresetMovesTheBandsAndSetsThePlayersEffect() throws Exception {
        int session = playAndOpen();
        assertEquals("Default", spinner().getSelectedItem());
        choose(3);
        assertEquals("Rock", spinner().getSelectedItem());
        assertEquals(ROCK, bars());
        // Band 0 at 600 displays as "+6,00 dB", and band 2 at -100 displays as "-1,00 dB".
        assertEquals("+6,00 dB -1,00 dB", text(R.id.title_00) + " " + text(R.id.title_02));
        assertEquals(ROCK, effect(session));
        // Built-in presets can be neither saved nor deleted, so the button is hidden.
        assertEquals(View.GONE, eq.findViewById(R.id.save).getVisibility());
    }

    @Test
    public void everyBuiltInPresetIsKnownAgainWhenTheScreenOpens() throws Exception {
        // Only the screen itself is tested here; no song is played and no player exists.
        Ui.fresh();
        String[] names = reopen().getResources().getStringArray(R.array.equalizer_arrays);
        for (int p = 0; p < names.length; p++) {
            if (p == 1) continue; // "Custom", the hand-set entry
            choose(p);
            String levels = bars();
            // The new screen has to recognise the stored levels as the same preset again rather
            // than showing "Custom".
            reopen();
            assertEquals(names[p], spinner().getSelectedItem());
            assertEquals(names[p], levels, bars());
        }
    }

    @Test
    public void bandsByHandAndOwnPresetsSavedChosenAndDeleted() throws Exception {
        int session = playAndOpen();
        // Progress 2037 is level 537, which snaps to 530, as the title and effect checks show.
        Ui.drag(bar(1), 1500 + 537); // levels move in steps of 10
        assertEquals("Custom", spinner().getSelectedItem());
        assertEquals("+5,30 dB", text(R.id.title_01));
        assertEquals("0 530 0 0 0", effect(session));
        assertEquals(eq.getString(R.string.save), text(R.id.save));
        // Progress 0 puts band 4 at -1500, its lowest level.
        Ui.drag(bar(4), 0);
        // An empty name and the name of a built-in preset are both refused with a toast; "Mine" is
        // accepted and shows no toast.
        save("", R.string.enter_something);
        save("Rock", R.string.preset_name_choose_other);
        save("Mine", 0);
        assertEquals("Mine", spinner().getSelectedItem());
        // Once an own preset is selected, the button deletes it instead of saving.
        assertEquals(eq.getString(R.string.delete), text(R.id.save));
        choose(3);
        assertEquals(ROCK, effect(session));
        // Moving band 0 away from Rock's 600 makes the levels custom again, and saving them under
        // "Mine" is refused because that name is now taken.
        Ui.drag(bar(0), 1500);
        save("Mine", R.string.preset_name_choose_other);
        // 13 entries plus "Mine"; "Mine" sits at the end, at position 13.
        assertEquals(14, spinner().getCount());

        choose(13);
        assertEquals("0 530 0 0 -1500", effect(session));
        assertEquals("0 530 0 0 -1500", bars());
        eq.findViewById(R.id.save).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(eq.getString(R.string.rly_delete_eq, "Mine"), ((TextView) d.findViewById(R.id.dg_yesNo_title)).getText().toString());
        d.findViewById(R.id.dg_yesNo_yes).performClick();
        Ui.idle();
        // After a deletion the levels stay as they were and are shown as "Custom"; reopening the
        // screen keeps both the levels and the count of 13.
        assertEquals("Custom", spinner().getSelectedItem());
        assertEquals(13, spinner().getCount());
        reopen();
        assertEquals(13, spinner().getCount());
        assertEquals("Custom", spinner().getSelectedItem());
        assertEquals("0 530 0 0 -1500", bars());
    }

    /** Saves the sliders under a name; a refused name shows the toast given. */
    private void save(String name, int toast) {
        ShadowToast.reset();
        eq.findViewById(R.id.save).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dg_text_input_edittext)).setText(name);
        d.findViewById(R.id.dg_text_input_button).performClick();
        Ui.idle();
        assertFalse(d.isShowing());
        assertEquals(toast == 0 ? null : eq.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bassBoostAndBandsActOnThePlayerAlsoWhenMadeAnew() throws Exception {
        int first = playAndOpen();
        choose(3);
        assertEquals(View.VISIBLE, eq.findViewById(R.id.bb_ll).getVisibility());
        // MusicService.bb holds the player's current BassBoost, which is kept here to check that
        // it gets released.
        BassBoost before = MusicService.bb;
        Ui.drag(bar(-1), 400);
        assertThrows(IllegalStateException.class, before::getEnabled); // the replaced effect is released
        assertEquals(400, new BassBoost(0, first).getRoundedStrength());
        before = MusicService.bb;
        Ui.stopThenPlay();
        assertThrows(IllegalStateException.class, before::getEnabled); // the old player's one is released
        int second = session();
        // The new player has a new session, and the Rock levels and bass strength of 400 must be
        // carried over to it.
        assertNotEquals(first, second);
        assertEquals(ROCK, effect(second));
        BassBoost bb = new BassBoost(0, second);
        assertEquals(true, bb.getEnabled());
        assertEquals(400, bb.getRoundedStrength());
        // The screen opened before the new player now acts on the second session.
        choose(7); // Jazz, in the screen still open
        assertEquals("500 200 -200 200 500", effect(second));
        // The screen's own Equalizer is read through reflection before reopening, so its release
        // can be checked afterwards.
        Equalizer shown = ReflectionHelpers.getStaticField(EqualizerMain.class, "mEqualizer");
        assertEquals(400, reopen().<SeekBar>findViewById(R.id.bb_seek).getProgress());
        assertThrows(IllegalStateException.class, shown::getEnabled); // the screen made anew releases the earlier one
        // Touching and letting go without moving must not switch the spinner to "Custom" or change
        // the stored levels.
        touch(bar(0)); // thumbs touched and let go without moving
        touch(bar(-1));
        assertEquals("Jazz", spinner().getSelectedItem());
        reopen();
        assertEquals(400, bar(-1).getProgress());
        assertEquals("500 200 -200 200 500", bars());
        choose(3);
        assertEquals(ROCK, effect(second));
    }

    private static void touch(SeekBar bar) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop with no progress change in between, unlike Ui.drag.
        l.onStartTrackingTouch(bar);
        l.onStopTrackingTouch(bar);
    }
}
