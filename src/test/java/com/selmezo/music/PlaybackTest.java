/*
 * Robolectric tests that drive MainActivity and MusicService the way a user and the system would:
 * taps on the song list, the player buttons, the seek bar, notification actions, media-button,
 * headset, bluetooth and noisy-audio broadcasts, audio-focus changes, the sleep-timer dialog, the
 * full-screen album screen and the boot and app-start receivers. Each test starts from the same
 * three songs, A, B and C, lasting 10 s, 20 s and 150 s. The helpers click, then call idle, which
 * advances the main looper's virtual clock and then runs the services. Assertions read static
 * state in MusicService, ActiveSongList and MainActivity.playTag, plus the saved preferences, so
 * start must reset those statics before every test.
 */
package com.selmezo.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.HelperNotification;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.music.activities.AlbumFullscreen;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Kept so tests can pause, resume, stop and destroy the main screen through its lifecycle.
     */
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    private ListView list;
    private SharedPref shp;

    @Before
    public void start() throws Exception {
        ActiveSongList.activeSongs = null; // the app's statics outlive a test in this host
        AllSongs.hmSongs = null;
        MusicService.mPlayer = null;
        // Tests later assert state 2 after a stop, a notification dismissal or a sleep-timer end,
        // so each test begins in that same state.
        MusicService.state = 2;
        // focus is a private static, reachable only by reflection, and would otherwise carry over
        // from the previous test.
        ReflectionHelpers.setStaticField(MusicService.class, "focus", 0);
        Host.mediaStore();
        // The last argument is the length in ms: C's 150000 shows as "02:30" in the seek labels
        // and A's 10000 as "00:10", and the completion test idles just past these lengths.
        Host.addSong("A", "X", "P", 1, 10000);
        Host.addSong("B", "Y", "Q", 2, 20000);
        Host.addSong("C", "Z", "R", 3, 150000);
        Host.grantStorage();
        mc = Host.launch(MainActivity.class);
        main = mc.get();
        // Waits until the list is filled; tap and the adapter checks need its rows to exist as
        // child views.
        list = Host.waitForList(main, R.id.music_list);
        shp = new SharedPref(main);
    }

    /**
     * The looper runs first so messages posted by clicks are handled before the services run; with
     * ms 0 only pending work runs and the clock stays put.
     */
    private static void idle(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Host.runServices();
    }

    /** Runs the looper and the services until cond holds (the app hands some work to threads). */
    private static void await(BooleanSupplier cond) throws Exception {
        // At most 300 rounds of 10 ms real sleep, about 3 s, each also draining the looper; if
        // cond is still false after that the final assert fails the test.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Fails unless the service ends up playing the exact Item object at that row, compared by
     * identity; the row must be a visible child of the list.
     */
    private void tap(int row) throws Exception {
        list.performItemClick(list.getChildAt(row), row, row);
        for (int i = 0; i < 300 && shadowOf(Host.app()).peekNextStartedService() == null; i++)
            Thread.sleep(10); // the app starts the service from a thread
        idle(0);
        // Both checks come after idle(0), because the service only handles the start request once
        // the services are run.
        assertTrue(MusicService.isPlaying() && MusicService.playingItem == ActiveSongList.activeSongs.get(row));
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        idle(0);
    }

    private static void send(PendingIntent pi) throws Exception {
        pi.send();
        idle(0);
    }

    private static String playing() {
        return MusicService.playingItem.getTitle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * True only when the view's background is the very drawable object held in the named
     * MainActivity field, read by reflection; an equal but separate drawable fails.
     */
    private boolean shows(int id, String field) {
        return main.findViewById(id).getBackground() == ReflectionHelpers.getField(main, field);
    }

    private Notification notification() {
        // Returns null once the service has removed its notification, which the stop tests rely
        // on.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(HelperNotification.NOTIFICATION_ID);
    }

    private static void broadcast(Intent intent) throws Exception {
        Host.app().sendBroadcast(intent);
        idle(0);
    }

    private static void key(int code, long at) throws Exception {
        // The down time and event time are both set to at, so two calls with times 100 ms apart
        // look like a double click to the headset handling.
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(at, at, KeyEvent.ACTION_DOWN, code, 0)));
    }

    @Test
    public void tapPlaysTheSongHighlightsItsRowAndShowsPause() throws Exception {
        tap(1);
        assertEquals("B", playing());
        // The row colour is applied later than playback starts, so this polls instead of asserting
        // at once.
        await(() -> ((ColorDrawable) list.getChildAt(1).findViewById(R.id.ll).getBackground()).getColor() == shp.getSongColor());
        assertEquals("play", MainActivity.playTag);
        assertTrue(shows(R.id.playbutton, "drw_main_pause"));
    }

    @Test
    public void playPauseSkipAndRewindButtons() throws Exception {
        tap(0);
        click(R.id.playbutton);
        assertFalse(MusicService.isPlaying());
        assertTrue(shows(R.id.playbutton, "drw_main_play"));
        click(R.id.playbutton);
        assertTrue(MusicService.isPlaying());
        assertEquals("A", playing());
        click(R.id.skipbutton);
        assertEquals("B", playing());
        // Three virtual seconds into B, rewind restarts B; after the restart, one more second in,
        // rewind goes back to A.
        idle(3000);
        click(R.id.rewindbutton);
        assertEquals("B", playing());
        assertTrue(MusicService.getCurrentPos() < 100);
        idle(1000);
        click(R.id.rewindbutton);
        assertEquals("A", playing());
        assertTrue(MusicService.isPlaying());
        // while paused, previous and skip set the seek bar and its labels to the new song
        click(R.id.playbutton);
        // Paused on the first song, rewind wraps to the last: C, whose 150000 ms shows as 02:30
        // with the bar at 0.
        click(R.id.rewindbutton);
        assertEquals("C", playing());
        assertEquals(0, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());
        assertEquals("02:30 00:00", text(R.id.seek_max) + " " + text(R.id.seek_min));
        click(R.id.skipbutton);
        assertEquals("A", playing());
        assertEquals("00:10 00:00", text(R.id.seek_max) + " " + text(R.id.seek_min));
    }

    @Test
    public void skipAndPreviousWrapAtTheListEnds() throws Exception {
        tap(2);
        // Skip from the last row wraps to A.
        click(R.id.skipbutton);
        assertEquals("A", playing());
        click(R.id.rewindbutton);
        click(R.id.rewindbutton);
        assertEquals("C", playing());
        click(R.id.playbutton); // paused: rewind goes back at once
        click(R.id.skipbutton);
        assertEquals("A", playing());
        click(R.id.rewindbutton);
        assertEquals("C", playing());
        // The saved index is C's row in the three-song list.
        assertEquals(2, shp.getSongIndex());
    }

    @Test
    public void seekBarDragMovesThePositionAndTheLabelsFollow() throws Exception {
        tap(2);
        idle(5000);
        // The labels are set by an updater thread, so after 5 virtual seconds the test polls until
        // "00:05" appears.
        await(() -> text(R.id.seek_min).equals("00:05"));
        assertEquals("02:30", text(R.id.seek_max));
        SeekBar bar = main.findViewById(R.id.seekBar);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Pressing near the left edge and releasing at half the width should land near half of
        // 150000 ms, about 75000; the 30000 to 120000 range leaves room for the bar's padding.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle(0);
        int p = MusicService.getCurrentPos();
        assertTrue(p > 30000 && p < 120000);
        idle(10000);
        int now = MusicService.getCurrentPos();
        // The clock is virtual, so after 10 s of idling the position moves by exactly 10000 ms.
        assertEquals(p + 10000, now);
        // The label uses mm:ss with minutes from ms / 60000 and seconds from ms / 1000 % 60; for
        // example 85000 ms gives "01:25".
        await(() -> bar.getProgress() == now && text(R.id.seek_min).equals(String.format("%02d:%02d", now / 60000, now / 1000 % 60)));
    }

    @Test
    public void seekBarUpdaterEndsWithTheScreenAndRunsAgainOnReturn() throws Exception {
        tap(2);
        // Read by reflection because the updater thread is a private static; pause must end it and
        // resume must start a new one.
        Thread first = ReflectionHelpers.getStaticField(MainActivity.class, "seekbarUpdateThread");
        mc.pause().resume();
        first.join(2000);
        assertFalse(first.isAlive());
        idle(7000);
        await(() -> text(R.id.seek_min).equals("00:07"));
        Thread second = ReflectionHelpers.getStaticField(MainActivity.class, "seekbarUpdateThread");
        // The FINISH broadcast followed by destroy must also end the thread started on resume.
        broadcast(new Intent("FINISH"));
        mc.pause().stop().destroy();
        second.join(2000);
        assertFalse(second.isAlive());
    }

    @Test
    public void shuffleAndRepeatButtonsTurnEachOtherOff() throws Exception {
        // Shuffle and repeat are exclusive: turning one on turns the other off, in the service,
        // the preferences and both button images.
        click(R.id.shufflebutton);
        assertTrue(MusicService.shuffleOn && shp.getShuffle());
        assertTrue(shows(R.id.shufflebutton, "drw_main_sh_on") && shows(R.id.repeatbutton, "drw_main_re_off"));
        click(R.id.repeatbutton);
        assertTrue(MusicService.repeatOn && shp.getRepeat());
        assertFalse(MusicService.shuffleOn || shp.getShuffle());
        assertTrue(shows(R.id.shufflebutton, "drw_main_sh_off") && shows(R.id.repeatbutton, "drw_main_re_on"));
        click(R.id.shufflebutton);
        assertFalse(MusicService.repeatOn || shp.getRepeat());
        assertTrue(MusicService.shuffleOn);
        assertTrue(shows(R.id.shufflebutton, "drw_main_sh_on") && shows(R.id.repeatbutton, "drw_main_re_off"));
        click(R.id.shufflebutton);
        assertFalse(MusicService.shuffleOn || shp.getShuffle());
    }

    @Test
    public void repeatTurningShuffleOffRestoresTheSortedOrder() throws Exception {
        // A copy of the sorted order, taken before any shuffle changes the shared list.
        List<Item> sorted = new ArrayList<>(ActiveSongList.activeSongs);
        click(R.id.shufflebutton);
        // Three songs have 6 orders, so a draw keeps the sorted one 1 time in 6; turning shuffle
        // off and on again draws anew.
        while (ActiveSongList.activeSongs.equals(sorted)) { // until a draw changes the order
            click(R.id.shufflebutton);
            click(R.id.shufflebutton);
        }
        // Repeat turns shuffle off, which must put the list and the adapter back in sorted order.
        click(R.id.repeatbutton);
        assertEquals(sorted, ActiveSongList.activeSongs);
        assertEquals("A", ((Item) list.getAdapter().getItem(0)).getTitle());
        click(R.id.shufflebutton); // a search while shuffling: turning it off keeps the found songs
        ((EditText) main.findViewById(R.id.main_search)).setText("b");
        click(R.id.shufflebutton);
        // The search "b" leaves only B, and turning shuffle off must keep that filtered list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("B", ((Item) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void playBeforeAnySongIsChosenPlaysAndShowsTheFirst() throws Exception {
        // With no song chosen, play starts row 0, and the counter and highlight follow once the
        // app's threads have run.
        click(R.id.playbutton);
        assertEquals("A", playing());
        await(() -> text(R.id.song_count).equals("1/3"));
        await(() -> ((ColorDrawable) list.getChildAt(0).findViewById(R.id.ll).getBackground()).getColor() == shp.getSongColor());
    }

    @Test
    public void completionFollowsRepeatShuffleAndTheListEnd() throws Exception {
        tap(1);
        // B lasts 20000 ms, so 20100 ms carries playback past its end to C; C's 150000 ms plus 100
        // then ends the list.
        idle(20100);
        assertEquals("C", playing());
        idle(150100);
        assertEquals("A", playing()); // wraps after the last song
        click(R.id.repeatbutton);
        // With repeat on, A's 10000 ms end replays A instead of moving on.
        idle(10100);
        assertEquals("A", playing());
        assertTrue(MusicService.isPlaying());
        click(R.id.shufflebutton); // the list is shuffled and played in its new order
        tap(2);
        // Whatever song the shuffle put in row 2 ends here, so its own length is used rather than
        // a fixed one.
        idle(MusicService.playingItem.getDuration() + 100);
        assertEquals(0, shp.getSongIndex()); // the end wraps
        assertSame(ActiveSongList.activeSongs.get(0), MusicService.playingItem);
        idle(MusicService.playingItem.getDuration() + 100);
        assertEquals(1, shp.getSongIndex());
        assertSame(ActiveSongList.activeSongs.get(1), MusicService.playingItem);
    }

    /**
     * Opens row 6 of the drawer, sets the dialog's bar to the given minutes, optionally ticks the
     * finish-the-song box, and confirms.
     */
    private void sleepTimer(int minutes, boolean finishSong) throws Exception {
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        idle(0);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (finishSong) d.findViewById(R.id.sleeptimer_checkBox).performClick();
        ((SeekBar) d.findViewById(R.id.sleep_seek)).setProgress(minutes);
        d.findViewById(R.id.sleep_ok).performClick();
        idle(0);
    }

    @Test
    public void sleepTimerFromTheDrawerCountsDownAndStops() throws Exception {
        tap(2);
        sleepTimer(2, false);
        idle(1000);
        // The timer label is m:ss; one second into two minutes it reads 1:59.
        assertEquals("1:59", text(R.id.sleep_time));
        ListView drawer = main.findViewById(R.id.left_drawer); // reopened, the dialog shows the time chosen
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        idle(0);
        assertEquals(2, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sleep_seek)).getProgress());
        ShadowDialog.getLatestDialog().findViewById(R.id.sleep_cancel).performClick();
        // After 61 s in all the label reads 0:59 and music still plays; 60 s more ends the timer,
        // stops the service, closes the screen and removes the notification.
        idle(60000);
        assertEquals("0:59", text(R.id.sleep_time));
        assertTrue(MusicService.isPlaying());
        idle(60000);
        assertFalse(MusicService.isPlaying());
        assertEquals(2, MusicService.state);
        assertTrue(main.isFinishing());
        assertNull(notification());
    }

    @Test
    public void sleepTimerCanFinishTheSongFirst() throws Exception {
        tap(2);
        idle(30000);
        // C is 30 s in when a one-minute timer with finish-the-song starts.
        sleepTimer(1, true);
        assertTrue(shp.getSleeptimerFinishSong());
        // At 91 s the minute is up but C still plays, since it lasts 150 s.
        idle(61000);
        assertTrue(MusicService.isPlaying());
        assertFalse(main.isFinishing());
        // By 151 s C has ended, and playback stops on C instead of moving on to A.
        idle(60000);
        assertFalse(MusicService.isPlaying());
        assertEquals("C", playing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationButtonsReachTheService() throws Exception {
        tap(1);
        Notification n = notification();
        assertEquals("B", n.extras.getString(Notification.EXTRA_TITLE));
        send(n.actions[1].actionIntent); // toggle while playing: pause
        assertFalse(MusicService.isPlaying());
        assertEquals("pause", MainActivity.playTag);
        send(notification().actions[1].actionIntent); // toggle while paused: play
        assertTrue(MusicService.isPlaying());
        assertEquals("play", MainActivity.playTag);
        // Action 2 skips, and the rebuilt notification shows the new title.
        send(notification().actions[2].actionIntent);
        assertEquals("C", playing());
        assertEquals("C", notification().extras.getString(Notification.EXTRA_TITLE));
        idle(5000);
        // Five seconds into C, action 0 restarts the song.
        send(notification().actions[0].actionIntent);
        assertTrue(MusicService.getCurrentPos() < 100);
        // Dismissing the notification stops the service and removes the notification.
        send(notification().deleteIntent);
        assertEquals(2, MusicService.state);
        assertNull(notification());
        // the widget's play button sends the same toggle: from stopped it plays
        Host.app().startService(new Intent(MusicService.INTENT_TOGGLE).setClass(Host.app(), MusicService.class));
        idle(0);
        assertTrue(MusicService.isPlaying());
        assertEquals("C", playing());
    }

    @Test
    public void mediaButtonsAndHeadsetClicks() throws Exception {
        tap(0);
        long t = SystemClock.uptimeMillis();
        key(KeyEvent.KEYCODE_MEDIA_PAUSE, t);
        assertFalse(MusicService.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY, t);
        assertTrue(MusicService.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_NEXT, t);
        assertEquals("B", playing());
        key(KeyEvent.KEYCODE_HEADSETHOOK, t = SystemClock.uptimeMillis()); // mode 0: one click toggles
        // The 300 ms idle lets the click window close so the single click is acted on.
        idle(300);
        assertFalse(MusicService.isPlaying());
        key(KeyEvent.KEYCODE_HEADSETHOOK, t = SystemClock.uptimeMillis());
        idle(100);
        // The second click is 100 ms after the first, so the pair counts as a double click.
        key(KeyEvent.KEYCODE_HEADSETHOOK, t + 100); // two clicks skip
        idle(300);
        assertEquals("C", playing());
        // Mode 1 swaps the two meanings: a single click skips and a double click toggles.
        shp.setHeadsetButtonMode(1);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, t = SystemClock.uptimeMillis()); // mode 1: one click skips
        idle(300);
        assertEquals("A", playing());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, t = SystemClock.uptimeMillis());
        idle(100);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, t + 100); // two clicks toggle
        idle(300);
        assertTrue(MusicService.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, SystemClock.uptimeMillis());
        assertEquals("A", playing());
        // A stop key leaves the service in the same state as a dismissed notification.
        key(KeyEvent.KEYCODE_MEDIA_STOP, SystemClock.uptimeMillis());
        assertEquals(2, MusicService.state);
    }

    private static Intent unplug() {
        // state 0 in the plug broadcast reports the headset as unplugged.
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
    }

    @Test
    public void unplugAndNoisyAudioPauseOnlyWithTheSetting() throws Exception {
        tap(0);
        // The pause-on-disconnect setting is off by default, so neither broadcast may pause.
        broadcast(unplug());
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(MusicService.isPlaying());
        shp.setPauseOnHeadsetDisc(true);
        broadcast(unplug());
        assertFalse(MusicService.isPlaying());
        click(R.id.playbutton);
        assertTrue(MusicService.isPlaying());
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(MusicService.isPlaying());
        assertEquals("pause", MainActivity.playTag);
    }

    @Test
    public void bluetoothDisconnectPausesAndReconnectResumes() throws Exception {
        tap(0);
        shp.setPauseOnHeadsetDisc(true);
        broadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertFalse(MusicService.isPlaying());
        broadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED));
        assertTrue(MusicService.isPlaying());
        assertEquals("A", playing());
    }

    @Test
    public void audioFocusLossAndGain() throws Exception {
        tap(0);
        // The listener comes from the last focus request the service made, so the test can feed
        // focus changes straight to it.
        ShadowAudioManager am = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest request = am.getLastAudioFocusRequest();
        AudioManager.OnAudioFocusChangeListener focus = request.listener;
        // Ducking keeps playback going at volume 0.05, and regaining focus sets it back to 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(MusicService.isPlaying());
        assertEquals(0.05f, shadowOf(MusicService.mPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(MusicService.mPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(0);
        assertFalse(MusicService.isPlaying());
        assertEquals("pause", MainActivity.playTag);
        // After a full loss the service must not ask for focus again until the user plays.
        assertSame(request, am.getLastAudioFocusRequest()); // the other app keeps the focus
        click(R.id.playbutton);
        assertTrue(MusicService.isPlaying());
        assertNotSame(request, am.getLastAudioFocusRequest());
    }

    @Test
    public void aSongThatCannotBeOpenedIsNotShownAsPlaying() throws Exception {
        tap(0);
        // The shadow player will throw on B's source, so opening B fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(main, ActiveSongList.activeSongs.get(1).getURI()), new FileNotFoundException());
        // Clicked directly instead of through tap, since tap asserts that the song plays.
        list.performItemClick(list.getChildAt(1), 1, 1);
        await(() -> MusicService.playingItem == ActiveSongList.activeSongs.get(1));
        assertFalse(MusicService.isPlaying());
        // A failed open leaves the stopped state, the session not playing and the pause tag set,
        // and a later tap still plays C.
        assertEquals(2, MusicService.state);
        assertNotEquals(android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING,
                MusicService.mMediaSessionCompat.getController().getPlaybackState().getState());
        assertEquals("pause", MainActivity.playTag);
        tap(2);
        assertEquals("C", playing());
    }

    private static long pollers() {
        // Counts live threads of that class across the whole JVM, so tests compare against a count
        // taken first rather than zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof AlbumFullscreen.SeekbarUpdateThread).count();
    }

    @Test
    public void albumFullscreenResumedHandlesAClickOnceAndKeepsOnePoller() throws Exception {
        tap(0);
        mc.pause(); // the full screen opens over the main screen
        long before = pollers();
        ActivityController<AlbumFullscreen> full = Robolectric.buildActivity(AlbumFullscreen.class).setup();
        // After the extra pause and resume, one click must toggle shuffle only once, turning it
        // on.
        full.pause().resume();
        full.get().findViewById(R.id.shufflebutton).performClick();
        idle(0);
        assertTrue(MusicService.shuffleOn && shp.getShuffle());
        // Resumed, the full screen runs one poller beyond the earlier count; paused, it ends it.
        await(() -> pollers() == before + 1);
        full.pause();
        await(() -> pollers() == before);
    }

    @Test
    public void bootAndAppStartReceiversKeepTheHeadsetReceiverRegistered() throws Exception {
        tap(0);
        shp.setPauseOnHeadsetDisc(true);
        Host.service(BackgroundService.class).onDestroy(); // the system ends the background service
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Unlocking the screen schedules the job that runs BackgroundJob.
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(BackgroundJob.class.getName(), jobs.getPendingJob(BackgroundJob.JOB_ID).getService().getClassName());
        // Cancelled so the next check shows the app-start receiver schedules the job itself.
        jobs.cancelAll();
        broadcast(new Intent().setClass(main, AppStartReceiver.class));
        assertNotNull(jobs.getPendingJob(BackgroundJob.JOB_ID));
        BackgroundJob job = org.robolectric.Robolectric.buildService(BackgroundJob.class).create().get();
        job.onHandleWork(new Intent()); // the system runs the job
        // The pause on unplug proves the headset receiver is registered again after the job runs.
        broadcast(unplug());
        assertFalse(MusicService.isPlaying());
    }
}
