/*
 * Robolectric tests place 4x1 and 4x2 home-screen widgets through ShadowAppWidgetManager and drive
 * the configuration activity named in each provider's metadata. They then check the int rows
 * DBHelper stores and the views the host last received. Playback goes through the real
 * MainActivity and MusicService. Because widget refreshes run on other threads, await polls the
 * host's view until it settles. The @Before method resets the statics of DBHelper, ActiveSongList
 * and MusicService and takes a fresh shadow into host. Colours go in through the same hex dialog
 * the design tests use.
 */
package com.selmezo.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.music.MainActivity;
import com.selmezo.music.MusicService;
import com.selmezo.stubs.Host;
import com.selmezo.widget.w_4x1.WidgetProvider4x1;
import com.selmezo.widget.w_4x2.WidgetProvider4x2;
import com.selmezo.wittex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.function.Predicate;

/** The widget host is Robolectric's AppWidgetManager; MusicService runs through Host.runServices. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Creates widgets, holds the views providers last pushed, and returns each widget's provider.
     */
    private ShadowAppWidgetManager host;
    /**
     * Set only by library(); tests that play songs call it first.
     */
    private ListView list;

    @Before
    public void freshProcess() throws Exception { // the app keeps its state in statics, which outlive one test
        // Host.reset handles the two helper classes; the MusicService statics are reassigned by
        // hand, so every test starts with no song, no player and both modes off.
        Host.reset(DBHelper.class, ActiveSongList.class);
        MusicService.playingItem = null;
        MusicService.mPlayer = null;
        MusicService.state = 2;
        MusicService.shuffleOn = MusicService.repeatOn = false;
        // Every data source reports 60000 ms with no preparation delay, matching the 60000 ms
        // songs added in library().
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        host = shadowOf(AppWidgetManager.getInstance(Host.app()));
    }

    /** Places a widget and opens the configuration its provider info names, as a home screen does. */
    private Activity place(Class<? extends AppWidgetProvider> provider, int[] id) throws Exception {
        PackageManager pm = Host.app().getPackageManager();
        // Reads the provider's appwidget-provider XML from the receiver metadata; the loop stops
        // at the first start tag, the root element holding configure and initialLayout.
        XmlResourceParser p = pm.getReceiverInfo(new ComponentName(Host.app(), provider), PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (p.next() != XmlResourceParser.START_TAG) ;
        // configure names the configuration activity class, used both as the intent target and as
        // the class Robolectric builds.
        String ns = "http://schemas.android.com/apk/res/android", cls = p.getAttributeValue(ns, "configure");
        // id works in and out: 0 creates a new widget with the provider's initial layout, while a
        // non-zero id reopens configuration for that widget.
        if (id[0] == 0) id[0] = host.createWidget(provider, p.getAttributeResourceValue(ns, "initialLayout", 0));
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(Host.app(), cls)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[0]);
        // EXTRA_APPWIDGET_ID is in the intent before setup runs onCreate, as a launcher would send
        // it.
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), i).setup().get();
    }

    private int placeAndSave(Class<? extends AppWidgetProvider> provider, int page) throws Exception {
        int[] id = {0};
        Activity a = place(provider, id);
        ((ViewPager) a.findViewById(R.id.inflate)).setCurrentItem(page);
        a.findViewById(R.id.widget_config_save).performClick();
        return id[0];
    }

    private static void pick(Activity a, int button, int rgb) {
        a.findViewById(button).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.color_input)).setText(String.format("#%06X", rgb));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two songs in the store, listed by the real MainActivity. */
    private void library() throws Exception {
        Host.mediaStore();
        Host.addSong("Alpha", "A", "X", 1, 60000);
        Host.addSong("Beta", "B", "Y", 2, 60000);
        Host.grantStorage();
        // Waiting for the list makes sure later taps have child views to click.
        list = Host.waitForList(Host.launch(MainActivity.class).get(), R.id.music_list);
    }

    private void tapSong(int row) throws Exception {
        // Uses row as both position and id, and relies on that row being a laid-out child.
        list.performItemClick(list.getChildAt(row), row, row);
        // Lets MusicService handle the play request before the widget is checked.
        Host.runServices();
    }

    private void tap(int widget, int button) throws Exception {
        // Clicks inside the host's inflated copy of the widget, which fires the click action the
        // widget set on that view, then idles the looper to deliver it.
        host.getViewFor(widget).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app refreshes widgets from threads of its own: wait until none is refreshing and the widget
     * shows what is asked, twice in a row.
     */
    private View await(int widget, Predicate<View> shown) throws Exception {
        // Up to 200 rounds 25 ms apart, about five seconds, before giving up.
        for (int i = 0, seen = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A refresh counts as running while any live thread has a frame in a method named
            // refreshWidgets.
            boolean busy = Thread.getAllStackTraces().values().stream().anyMatch(st -> Arrays.stream(st)
                    .anyMatch(e -> e.getMethodName().equals("refreshWidgets")));
            View v = host.getViewFor(widget);
            try {
                // seen counts consecutive good rounds and drops to 0 on any busy or mismatching
                // round.
                seen = !busy && shown.test(v) ? seen + 1 : 0;
            } catch (RuntimeException halfApplied) {
                // A predicate can throw, for example a cast or null failure, when it reads a view
                // that a refresh has replaced only in part; that round counts as not shown.
                seen = 0;
            }
            // Two good rounds in a row guard against a refresh that starts just after the first
            // check.
            if (seen == 2) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("widget " + widget + " was not refreshed");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View v, int id) {
        // The drawable's source resource id is recovered through its shadow, so icons compare with
        // R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int tint(View v, int id) {
        // Reads a tint as the colour of a PorterDuffColorFilter; a view without one throws, which
        // await treats as not yet shown.
        return ((PorterDuffColorFilter) ((ImageView) v.findViewById(id)).getColorFilter()).getColor();
    }

    @Test
    public void configuring4x1ShowsDesignsRecoloursAndStoresColoursInOrder() throws Exception {
        int[] id = {0};
        Activity a = place(WidgetProvider4x1.class, id);
        ViewPager pager = a.findViewById(R.id.inflate);
        TextView counter = a.findViewById(R.id.swipe_sub);
        // The counter reads page/total, 1-based, so item 3 shows 4/5 and the 4x1 offers five
        // designs.
        assertEquals("1/5", counter.getText().toString());
        pager.setCurrentItem(3);
        assertEquals("4/5", counter.getText().toString());
        int[] buttons = {R.id.widget_config_top_color, R.id.widget_config_bot_color, R.id.widget_config_play_butt,
                R.id.widget_config_active_butt, R.id.widget_config_inactive_butt, R.id.widget_config_songcount,
                R.id.widget_config_title, R.id.widget_config_artist};
        // Mirrors the stored widget row: the eight buttons fill indexes 0 to 7, 8 and 9 get the
        // design page and the id below, and 10 and 11 stay 0.
        int[] stored = new int[12];
        for (int k = 0; k < buttons.length; k++) {
            // Button k gets 0x102030 + k; the artist button (k = 7), for example, gets #102037,
            // stored as 0xFF102037.
            pick(a, buttons[k], 0x102030 + k);
            stored[k] = 0xFF102030 + k;
        }
        // The title colour reaches every page the pager holds, not only the visible one.
        for (int k = 0; k < pager.getChildCount(); k++)
            assertEquals(stored[6], ((TextView) pager.getChildAt(k).findViewById(R.id.widget_title)).getCurrentTextColor());
        a.findViewById(R.id.widget_config_save).performClick();

        // Save returns RESULT_OK and the widget id, the result a configuration activity owes the
        // widget host.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id[0], shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        stored[8] = 3;
        stored[9] = id[0];
        assertArrayEquals(stored, DBHelper.getInstance(Host.app()).getWidget(id[0]));
        View v = host.getViewFor(id[0]);
        assertEquals(stored[0], ((ColorDrawable) v.findViewById(R.id.widget_top).getBackground()).getColor());
        assertEquals(stored[6], ((TextView) v.findViewById(R.id.widget_title)).getCurrentTextColor());
        // Shuffle starts off, so its tint is index 4, the inactive button colour.
        assertEquals(stored[4], tint(v, R.id.widget_shuffle));
        assertEquals(R.drawable.btn_play, icon(v, R.id.widget_play)); // designs 3 and 4 have the large buttons
    }

    @Test
    public void configuring4x2CancelDropsItAndSaveKeepsDesign5() throws Exception {
        int[] id = {0};
        Activity a = place(WidgetProvider4x2.class, id);
        // Cancel finishes with RESULT_CANCELED and stores no row; getWidgetIds then returns null,
        // not an empty array.
        a.findViewById(R.id.widget_config_cancel).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(DBHelper.getInstance(Host.app()).getWidgetIds());

        // id[0] still holds the created widget, so configuration reopens for it instead of
        // creating another.
        a = place(WidgetProvider4x2.class, id);
        ViewPager pager = a.findViewById(R.id.inflate);
        // Page 5 is the sixth and last 4x2 design.
        pager.setCurrentItem(5);
        assertEquals("6/6", ((TextView) a.findViewById(R.id.swipe_sub)).getText().toString());
        pick(a, R.id.widget_config_album, 0x405060);
        // The last pager child is taken as page 5's view; the album colour shows there before
        // saving.
        assertEquals(0xFF405060, ((TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.widget_album)).getCurrentTextColor());
        a.findViewById(R.id.widget_config_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        int[] row = DBHelper.getInstance(Host.app()).getWidget(id[0]);
        // Indexes 8 to 11 hold design 5, the widget id, 1 and the album colour.
        assertArrayEquals(new int[]{5, id[0], 1, 0xFF405060}, new int[]{row[8], row[9], row[10], row[11]});
        View v = host.getViewFor(id[0]);
        // The host's view is design 5's layout, which has a progress bar.
        assertTrue(v.findViewById(R.id.progressBar) instanceof ProgressBar);
        assertEquals(0xFF405060, ((TextView) v.findViewById(R.id.widget_album)).getCurrentTextColor());
    }

    @Test
    public void placedWidgetShowsTheSongPositionAndStateAndFollowsThem() throws Exception {
        library();
        int id = placeAndSave(WidgetProvider4x2.class, 0);
        // Beta is the second of two songs, so the widget shows 2/2 and, while playing, the pause
        // icon.
        tapSong(1);
        View v = await(id, w -> text(w, R.id.widget_title).equals("Beta"));
        assertEquals("B", text(v, R.id.widget_artist));
        assertEquals("Y", text(v, R.id.widget_album));
        assertEquals("2/2", text(v, R.id.widget_position));
        assertEquals(R.drawable.widget_pause, icon(v, R.id.widget_play));

        tapSong(0);
        v = await(id, w -> text(w, R.id.widget_title).equals("Alpha"));
        assertEquals("1/2", text(v, R.id.widget_position));
    }

    @Test
    public void widgetButtonsReachMusicServiceAndTheTextOpensTheApp() throws Exception {
        library();
        int id = placeAndSave(WidgetProvider4x1.class, 0);
        tapSong(0);
        await(id, w -> text(w, R.id.widget_title).equals("Alpha"));

        // The widget's next button sends its request and runServices lets MusicService act on it;
        // Beta follows Alpha.
        tap(id, R.id.widget_next);
        Host.runServices();
        await(id, w -> text(w, R.id.widget_title).equals("Beta"));
        tap(id, R.id.widget_prev); // a second press within 1.5 s goes to the previous song
        tap(id, R.id.widget_prev);
        Host.runServices();
        await(id, w -> text(w, R.id.widget_title).equals("Alpha"));

        // The stored row supplies the expected tints: index 3 for a mode that is on, 4 for one
        // that is off.
        int[] row = DBHelper.getInstance(Host.app()).getWidget(id);
        tap(id, R.id.widget_shuffle);
        Host.runServices();
        assertTrue(MusicService.shuffleOn);
        await(id, w -> tint(w, R.id.widget_shuffle) == row[3]);
        tap(id, R.id.widget_repeat);
        Host.runServices();
        // Turning repeat on turns shuffle off, so each mode's tint flips.
        assertTrue(MusicService.repeatOn && !MusicService.shuffleOn);
        await(id, w -> tint(w, R.id.widget_repeat) == row[3] && tint(w, R.id.widget_shuffle) == row[4]);

        tap(id, R.id.widget_play); // while playing: pause
        Host.runServices();
        assertEquals(1, MusicService.state);
        await(id, w -> icon(w, R.id.widget_play) == R.drawable.widget_play);
        tap(id, R.id.widget_play); // while paused: toggle, forced
        // While paused, the button only starts MusicService with INTENT_TOGGLE and force true; the
        // test reads that intent instead of running it.
        Intent toggle = shadowOf(Host.app()).getNextStartedService();
        assertEquals(MusicService.INTENT_TOGGLE, toggle.getAction());
        assertTrue(toggle.getBooleanExtra("force", false));

        tap(id, R.id.layout_text);
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // NEW_TASK is required because the start comes from outside any activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void removingAWidgetDeletesOnlyItsRow() throws Exception {
        int small = placeAndSave(WidgetProvider4x1.class, 1);
        int large = placeAndSave(WidgetProvider4x2.class, 1);
        // Only the small widget gets ACTION_APPWIDGET_DELETED, straight through its provider's
        // onReceive; the large widget's row must survive.
        host.getAppWidgetProviderFor(small).onReceive(Host.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, small));
        assertArrayEquals(new int[]{large}, DBHelper.getInstance(Host.app()).getWidgetIds());
    }

    @Test
    public void afterBootTheWidgetsAreRefreshed() throws Exception {
        int id = placeAndSave(WidgetProvider4x2.class, 5);
        // Replaces the saved view with the plain initial layout, which has no progress bar, so
        // only a refresh can restore design 5's layout.
        AppWidgetManager.getInstance(Host.app()).updateAppWidget(id,
                new android.widget.RemoteViews(Host.app().getPackageName(), R.layout.widget4x2_id0)); // the host's initial layout
        assertNull(host.getViewFor(id).findViewById(R.id.progressBar));
        // The boot broadcast must bring design 5's layout back, seen by the progress bar
        // returning.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(id, w -> w.findViewById(R.id.progressBar) != null);
    }

    @Test
    public void stoppingWithADesign5WidgetShowsTheStop() throws Exception {
        library();
        int id = placeAndSave(WidgetProvider4x2.class, 5);
        tapSong(0);
        await(id, w -> icon(w, R.id.widget_play) == R.drawable.widget_pause);
        // The stop action is sent by its string name directly to MusicService.
        Host.app().startService(new Intent("com.selmezo.music.action.STOP").setClass(Host.app(), MusicService.class));
        Host.runServices();
        View v = await(id, w -> icon(w, R.id.widget_play) == R.drawable.widget_play);
        // After stop, the progress bar is back at 0.
        assertEquals(0, ((ProgressBar) v.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void eachSizeAndDesignGetsItsLayout() {
        WidgetHelper h = new WidgetHelper();
        int[] small = {R.layout.widget4x1_id0, R.layout.widget4x1_id1, R.layout.widget4x1_id2, R.layout.widget4x1_id3,
                R.layout.widget4x1_id4, R.layout.widget4x2_id0};
        int[] large = {R.layout.widget4x2_id0, R.layout.widget4x2_id1, R.layout.widget4x2_id2, R.layout.widget4x2_id3,
                R.layout.widget4x2_id4, R.layout.widget4x2_id5};
        // getWidgetResource(size, design): size 0 gives 4x1 layouts and size 1 gives 4x2 layouts;
        // size 0 with design 5, and size 2 with design 0, both give widget4x2_id0.
        for (int d = 0; d < 6; d++) {
            assertEquals(small[d], h.getWidgetResource(0, d));
            assertEquals(large[d], h.getWidgetResource(1, d));
        }
        assertEquals(R.layout.widget4x2_id0, h.getWidgetResource(2, 0));
    }
}
