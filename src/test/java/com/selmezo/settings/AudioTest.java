/*
 * Robolectric tests of the Audio settings screen, run with the AudioEffects shadows so that
 * equalizer and bass boost state can be read back per audio session. open() plays the first song,
 * so a player exists, and then reaches Audio through the Settings drawer entry. receive() hands
 * intents to the media button receiver and reports which service action it started, and forget()
 * clears the app's statics after every test.
 */
package com.selmezo.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.*;
import android.media.audiofx.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.selmezo.helper.*;
import com.selmezo.music.*;
import com.selmezo.music.headset.*;
import com.selmezo.settings.main.*;
import com.selmezo.stubs.*;
import com.selmezo.wittex.*;
import java.time.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffects.class, AudioEffects.Eq.class, AudioEffects.Bass.class})
public class AudioTest {

    @After
    public void forget() throws Exception {
        // All tests share one JVM, so the statics that one test leaves behind must be cleared
        // before the next test runs.
        Ui.fresh();
    }

    // The order matters: the main screen first, then playing a song so MusicService has a player
    // whose effects can be checked, and only then the settings screens.
    private Audio open() throws Exception {
        Ui.main();
        Ui.play(0);
        return Ui.open(Ui.drawer(R.string.settings), R.id.ll_sett_audio);
    }

    /** Hands an intent to the media button receiver as the system does; gives what it started. */
    private static String receive(Intent intent) {
        new MediaButtonIntentReceiver().onReceive(Host.app(), intent);
        // The receiver settles a click only after its double-click wait, so the looper is advanced
        // past that wait before any started service is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the double-click wait
        Intent started = shadowOf(Host.app()).getNextStartedService();
        // Strips the action prefix, so "com.selmezo.music.action.SKIP" comes back as "SKIP"; it
        // returns null when the intent started no service.
        return started == null ? null : started.getAction().replace("com.selmezo.music.action.", "");
    }

    private static String headsetClick() {
        // A single ACTION_DOWN of KEYCODE_HEADSETHOOK, with a down time of 0 and the current
        // uptime as the event time.
        return receive(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
    }

    @Test
    public void headsetButtonModeAndPauseOnDisconnect() throws Exception {
        Audio a = open();
        a.findViewById(R.id.sett_headset_button_ll).performClick();
        assertEquals(a.getString(R.string.headset_button_single_next),
                ((TextView) a.findViewById(R.id.sett_headset_button_tv_sub)).getText().toString());
        assertEquals("SKIP", headsetClick());
        a.findViewById(R.id.sett_headset_button_ll).performClick();
        assertEquals("TOGGLE_PLAYBACK", headsetClick());

        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // While pause-on-disconnect is off, a becoming-noisy broadcast starts no service at all.
        assertNull(receive(noisy));
        a.findViewById(R.id.sett_pause_on_headset_disc).performClick();
        assertTrue(new SharedPref(a).getPauseOnHeadsetDisc());
        assertEquals("PAUSE", receive(noisy));
    }

    @Test
    public void equalizerOffAndOnActsOnThePlayer() throws Exception {
        Audio a = open();
        EqualizerMain eq = Ui.open(a, R.id.sett_equalizer);
        eq.<Spinner>findViewById(R.id.spinner_equalizer).setSelection(3); // Rock
        Ui.idle();
        // Closing the equalizer screen leaves Audio in front, so the clicks that follow act on it.
        eq.finish();
        int session = EqualizerTest.session();
        a.findViewById(R.id.sett_disable_equalizer).performClick();
        assertTrue(new SharedPref(a).getEqualizerDisabled());
        assertEquals("off", EqualizerTest.effect(session));
        // A new BassBoost on the same session reads back what is applied to that session, in the
        // same way that effect() reads the equalizer.
        assertEquals(false, new BassBoost(0, session).getEnabled());

        // Stop followed by play creates a new player, so the session has to be read again.
        Ui.stopThenPlay();
        session = EqualizerTest.session();
        assertEquals("off", EqualizerTest.effect(session)); // a new player gets no equalizer while it is off

        // Turning the equalizer back on restores the Rock preset chosen earlier, so the preset
        // choice outlasts the time the equalizer was off.
        a.findViewById(R.id.disable_equalizer_check).performClick();
        assertEquals(EqualizerTest.ROCK, EqualizerTest.effect(session));
        assertTrue(new BassBoost(0, session).getEnabled());
    }
}
