package com.selmezo.music.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.helper.Item;
import com.selmezo.music.MainActivity;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen over a small library, and the steps a user takes through the browsing screens. */
public class Browsing {

    public static ActivityController<MainActivity> mc;
    public static MainActivity main;

    /** Zeta: Alpha (twice, the second a duplicate), Beta; alpha: Gamma; Mid: Delta. */
    public static MainActivity start() throws Exception {
        com.selmezo.music.MusicService.state = 2; // the app's statics outlive a test in this host
        Host.mediaStore();
        Host.addSong("Alpha", "Bob", "Zeta", 1, 61000);
        Host.addSong("Alpha", "Bob", "Zeta", 1, 61000);
        Host.addSong("Beta", "Bob", "Zeta", 1, 62000);
        Host.addSong("Gamma", "Bob", "alpha", 2, 63000);
        Host.addSong("Delta", "Ann", "Mid", 3, 64000);
        Host.grantStorage();
        mc = Host.launch(MainActivity.class);
        main = mc.get();
        Host.waitForList(main, R.id.music_list);
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the left drawer; returns what the main screen started for a result. */
    public static IntentForResult fromDrawer(int entry) {
        tap(main, R.id.left_drawer, entry);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    public static void tap(Activity a, int list, int row) {
        ((ListView) a.findViewById(list)).performItemClick(null, row, row);
        idle();
    }

    /** Long-presses a row and picks the first entry of the dialog that opens. */
    public static void longPress(Activity a, int list, int row, int dialogEntry) {
        ListView lv = a.findViewById(list);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(dialogEntry).performClick();
        idle();
    }

    public static <T extends Activity> T open(Class<T> type, IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    public static void backTo(Activity parent, IntentForResult started, Activity child) {
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** As backTo, for the main screen, which was paused meanwhile and resumes after the result. */
    public static void resultToMain(IntentForResult started, Activity child) {
        mc.pause();
        backTo(main, started, child);
        mc.resume();
        idle();
    }

    /** A list's rows as "text=count". */
    public static List<String> rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            r.add(((TextView) v.findViewById(R.id.text_row)).getText() + "=" + ((TextView) v.findViewById(R.id.text_number)).getText());
        }
        return r;
    }

    /** The titles the main list shows, sorted. */
    public static List<String> songs() {
        ListView lv = main.findViewById(R.id.music_list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            r.add(((Item) lv.getAdapter().getItem(i)).getTitle());
        Collections.sort(r);
        return r;
    }
}
