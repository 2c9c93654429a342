package com.selmezo.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.*;
import com.selmezo.database.*;
import com.selmezo.helper.*;
import com.selmezo.music.*;
import com.selmezo.navDrawer.*;
import com.selmezo.settings.main.*;
import com.selmezo.stubs.*;
import com.selmezo.wittex.*;
import java.util.function.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;

/** A user's steps through the settings screens. */
class Ui {

    static ActivityController<MainActivity> main;

    /** Forgets what an earlier test left in the app's statics (one JVM runs all tests). */
    static void fresh() throws Exception {
        Host.reset(DBHelper.class, ActiveSongList.class, AllSongs.class, EqualizerMain.class);
        MusicService.mPlayer = null;
        MusicService.bb = null;
        MusicService.state = 2;
        AudioEffects.engines.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
            Host.runServices();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The launcher with songs b, c in folder Music/A/ and a in Music/The B/. */
    static MainActivity main() throws Exception {
        fresh();
        Host.mediaStore();
        Host.addSong("b", "Y", "A", 1, 1000);
        Host.addSong("c", "Z", "A", 1, 1000);
        Host.addSong("a", "X", "The B", 2, 1000);
        Host.grantStorage();
        main = Host.launch(MainActivity.class);
        Host.waitForList(main.get(), R.id.music_list);
        return main.get();
    }

    /** The titles the main list shows, e.g. "a b c". */
    static String titles() {
        ListView l = main.get().findViewById(R.id.music_list);
        if (l == null) return "(loading)";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            b.append(i > 0 ? " " : "").append(((Item) l.getAdapter().getItem(i)).getTitle());
        return b.toString();
    }

    static void play(int row) throws Exception {
        ListView l = main.get().findViewById(R.id.music_list);
        l.performItemClick(l.getChildAt(row), row, row);
        idle();
        Host.runServices();
    }

    /** Taps a view of the main screen and lets the service act. */
    static void press(int id) throws Exception {
        main.get().findViewById(id).performClick();
        idle();
        Host.runServices();
    }

    /** Stops as the notification's stop button does, then presses play: a new player. */
    static void stopThenPlay() throws Exception {
        main.get().startService(new Intent("com.selmezo.music.action.STOP").setClass(main.get(), MusicService.class));
        Host.runServices();
        press(R.id.playbutton);
    }

    static void tapDrawer(int title) {
        ListView l = main.get().findViewById(R.id.left_drawer);
        for (int i = 0; i < l.getCount(); i++)
            if (((NavDrawerItem) l.getItemAtPosition(i)).getTitle().equals(main.get().getString(title)))
                l.performItemClick(null, i, i);
        idle();
    }

    static <T extends Activity> T drawer(int title) throws Exception {
        tapDrawer(title);
        return next(main.get());
    }

    static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities(); // MainActivity answers a drawer tap once per resume so far
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Presses back on {@code child} and hands its result to {@code parent}, which shows again. */
    static void back(Activity child, Activity parent) {
        child.onBackPressed();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        if (parent == main.get()) main.pause().resume();
        idle();
    }

    /** Drags a seek bar as a finger would. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }
}
