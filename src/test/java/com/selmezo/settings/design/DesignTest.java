/*
 * Robolectric tests drive the design settings screens the way a user would: they click rows, type
 * hex codes into colour dialogs and press dialog buttons. Afterwards they check what SharedPref,
 * DBHelper, toasts, started intents and repainted views hold. The static helpers design, open,
 * pick and press chain together, so one expression can walk from Settings_Main down to a single
 * colour dialog. setCurrent and current write and read the twelve design colours in one fixed
 * index order, which templates and saved designs share. JUnit runs Host.newProcess before each
 * test.
 */
package com.selmezo.settings.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.SharedPref;
import com.selmezo.music.MainActivity;
import com.selmezo.music.MusicService;
import com.selmezo.settings.main.Settings_Main;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DesignTest {

    /**
     * Reads back what the screens stored, and seeds colours before a screen opens; it is built
     * from Host.app() when the test instance is created.
     */
    private final SharedPref shp = new SharedPref(Host.app());

    @Before
    public void newProcess() {
        // JUnit calls this before every test method, so Host.newProcess runs once per test.
        Host.newProcess();
    }

    /** Settings → design, as the user opens it. */
    public static Main design() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks before the design row is clicked.
        Settings_Main s = Robolectric.buildActivity(Settings_Main.class).setup().get();
        s.findViewById(R.id.sett_sub_design).performClick();
        // Host.started is given the settings activity after the click, and its result is returned
        // as the Main screen the design row leads to.
        return Host.started(s);
    }

    /**
     * Generic so calls can nest: in open(open(design(), a), b) the inner T is inferred as
     * Activity, and the outer T comes from the variable receiving it.
     */
    public static <T extends Activity> T open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        return Host.started(from);
    }

    /**
     * With a non-null hex, the code is typed into the dialog before any button is pressed; with
     * null, the dialog stays as opened so a test can move its slider instead.
     */
    static AlertDialog pick(Activity a, int row, String hex) {
        a.findViewById(row).performClick();
        // The latest dialog is taken as the one this click opened; the cast fails if the row shows
        // anything other than an AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (hex != null) ((EditText) d.findViewById(R.id.color_input)).setText(hex);
        return d;
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs whatever the button handler posted to the main thread, so
        // the assertions that follow see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int colorOf(View v) {
        // Swatches are either ImageViews holding a drawable or views painted by their background;
        // either way the cast assumes a ColorDrawable and throws ClassCastException otherwise.
        return ((ColorDrawable) (v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground())).getColor();
    }

    int[] current() {
        // Position i here matches position i in setCurrent, so arrays from current, setCurrent and
        // templates compare directly.
        return new int[]{shp.getSongColor(), shp.getSongColorInactive(), shp.getColorMain(), shp.getButtonColor(),
                shp.getButtonColorInactive(), shp.getSeekbarColor(), shp.getSongTextColor(), shp.getColorLine(),
                shp.getTextColorSub(), shp.getColorScrollbar(), shp.getShuffleRepeatOn(), shp.getActiveSongColor()};
    }

    /** The twelve design colours in the order of templates, export files and apply. */
    public static void setCurrent(int[] c) {
        // Built here because the method is static and has no test instance; c needs at least
        // twelve entries or ArrayIndexOutOfBoundsException is thrown.
        SharedPref shp = new SharedPref(Host.app());
        shp.setSongColor(c[0]); shp.setSongColorInactive(c[1]); shp.setColorMain(c[2]); shp.setButtonColor(c[3]);
        shp.setButtonColorInactive(c[4]); shp.setSeekbarColor(c[5]); shp.setSongTextColor(c[6]); shp.setColorLine(c[7]);
        shp.setTextColorSub(c[8]); shp.setColorScrollbar(c[9]); shp.setShuffleRepeatOn(c[10]); shp.setActiveSongColor(c[11]);
    }

    @Test
    public void coversTextSizeScrollbarAndColoursReachTheMainList() throws Exception {
        // A one-song library and a running MainActivity come first, so the later pause and resume
        // show whether design changes reach an already open list.
        Host.mediaStore();
        Host.addSong("Song", "A", "X", 1, 1000);
        Host.grantStorage();
        ActivityController<MainActivity> mc = Host.launch(MainActivity.class);
        Host.waitForList(mc.get(), R.id.music_list);
        Main d = design();
        // The album row turns the show-album-cover preference off and the scrollbar check turns it
        // on, as the asserts further down confirm.
        d.findViewById(R.id.sett_design_show_album_ll).performClick();
        d.findViewById(R.id.sett_design_scrollbar_check).performClick();
        SeekBar bar = d.findViewById(R.id.change_textsize_seekbar);
        // setProgress alone never calls onStopTrackingTouch, so the listener is invoked by hand;
        // progress 8 is expected to read as size 18.
        bar.setProgress(8);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("Song text size: 18", ((TextView) d.findViewById(R.id.change_textsize_tv)).getText().toString());
        // touched and let go without a move: the size stays
        d = design();
        bar = d.findViewById(R.id.change_textsize_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // 18 was stored by the earlier release and must survive a start and stop with no progress
        // change between them.
        assertEquals(18, shp.getTextSize());
        assertFalse(shp.getShowAlbumCover());
        assertTrue(shp.getEnableScrollbar());
        // Walks from the reopened design screen into replace colours and confirms #123456 as the
        // song text colour; six hex digits are stored with full alpha as 0xFF123456.
        press(pick(open(d, R.id.sett_design_changeColor_ll), R.id.sett_rl_change_text_color, "#123456"), AlertDialog.BUTTON_POSITIVE);

        // Pause and resume give MainActivity the chance to reread the preferences, and the list is
        // awaited again before a row is built.
        mc.pause().resume();
        ListView lv = Host.waitForList(mc.get(), R.id.music_list);
        View row = lv.getAdapter().getView(0, null, lv);
        // getTextSize returns pixels, so the stored 18 is scaled by scaledDensity and compared
        // within 0.01.
        float sp = mc.get().getResources().getDisplayMetrics().scaledDensity;
        TextView title = row.findViewById(R.id.listitem_title);
        assertEquals(18 * sp, title.getTextSize(), 0.01);
        assertEquals(0xFF123456, title.getCurrentTextColor());
        assertEquals(View.GONE, row.findViewById(R.id.album_cover).getVisibility());
        // The private AbsListView field mFastScrollEnabled is read by reflection to see whether
        // the scrollbar option reached the list.
        assertTrue(ReflectionHelpers.<Boolean>getField(lv, "mFastScrollEnabled"));
    }

    @Test
    public void replaceColourOkStoresAndRepaintsCancelAndBadHexKeepIt() throws Exception {
        ReplaceColors rc = open(design(), R.id.sett_design_changeColor_ll);
        // OK with a valid hex must store the colour, repaint this row's swatch and repaint the
        // screen header.
        press(pick(rc, R.id.sett_rl_change_main_color, "#123456"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0xFF123456, shp.getColorMain());
        assertEquals(0xFF123456, colorOf(rc.findViewById(R.id.sett_iv_change_main_color)));
        assertEquals(0xFF123456, colorOf(rc.findViewById(R.id.header)));

        // Cancel with another valid hex, then OK with non-hex characters: the toast and the
        // unchanged 0xFF123456 show that neither replaced the main colour.
        press(pick(rc, R.id.sett_rl_change_main_color, "#654321"), AlertDialog.BUTTON_NEGATIVE);
        press(pick(rc, R.id.sett_rl_change_main_color, "#12zz56"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No color chosen", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFF123456, shp.getColorMain());

        // every row edits its own colour
        int[] rows = {R.id.sett_ll_chang_bg_color_song, R.id.sett_rl_change_bg_color_inactive, R.id.sett_rl_change_main_color,
                R.id.sett_rl_change_button_color, R.id.sett_rl_change_inactive_button_color, R.id.sett_rl_change_seekbar_color,
                R.id.sett_rl_change_text_color, R.id.sett_rl_change_line_color, R.id.sett_rl_change_sub_text_color,
                R.id.sett_rl_change_scrollbar_color, R.id.sett_rl_change_inactive_button_color_on, R.id.sett_rl_change_text_color_active};
        // Row i gets 0xFF000010 + i; row 3, for example, gets 0xFF000013, typed as #000013 because
        // the mask drops the alpha byte and %06X pads to six digits.
        int[] want = new int[12];
        for (int i = 0; i < 12; i++) {
            want[i] = 0xFF000010 + i;
            press(pick(rc, rows[i], String.format("#%06X", want[i] & 0xFFFFFF)), AlertDialog.BUTTON_POSITIVE);
        }
        // An element-wise match shows that each row wrote its own preference and that the row
        // order equals setCurrent's index order.
        assertArrayEquals(want, current());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void previewShowsTheCurrentColours() throws Exception {
        // Three distinct colours are stored before the preview opens, so each assertion shows
        // which preference painted which view.
        shp.setColorMain(0xFF112233);
        shp.setSongColor(0xFF445566);
        shp.setActiveSongColor(0xFF778899);
        // The nested opens go design, then replace colours, then preview.
        DesignPreview p = open(open(design(), R.id.sett_design_changeColor_ll), R.id.sett_design_preview_ll);
        // Idle so the list lays out its children before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF112233, colorOf(p.findViewById(R.id.main_layout)));
        ListView lv = p.findViewById(R.id.music_list);
        // Subtracting the first visible position turns adapter position 3 into a child index; the
        // h800dp qualifier gives enough height for that row to be laid out.
        View song = lv.getChildAt(3 - lv.getFirstVisiblePosition());
        assertEquals(0xFF445566, colorOf(song.findViewById(R.id.ll)));
        assertEquals(0xFF778899, ((TextView) song.findViewById(R.id.listitem_title)).getCurrentTextColor());
        // In the preview, the play button closes the screen.
        p.findViewById(R.id.playbutton).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void templatesSeededOncePreviewApplyDelete() throws Exception {
        Main d = design();
        Templates t = open(d, R.id.sett_design_template_ll);
        DBHelper db = DBHelper.getInstance(t);
        List<String> names = db.getDesignNames();
        // containsAll rather than equals, since the database may hold more names than these seven.
        assertTrue(names.containsAll(Arrays.asList("Standard black", "White", "Blue", "Orange", "Purple", "Green", "Blue Orange")));
        ListView lv = t.findViewById(R.id.sett_template_lv);
        assertEquals(names.size(), lv.getAdapter().getCount());
        // The row is built at the index of "Blue" in names, which relies on the adapter listing
        // designs in getDesignNames order.
        View row = lv.getAdapter().getView(names.indexOf("Blue"), null, lv);

        // The show button starts a preview whose colors extra is ColorTemplates' blueDesign array;
        // building DesignPreview from that intent checks that it starts with it.
        row.findViewById(R.id.template_list_item_show).performClick();
        Intent i = shadowOf(t).getNextStartedActivity();
        int[] blueDesign = new ColorTemplates(t).blueDesign;
        assertArrayEquals(blueDesign, i.getIntArrayExtra("colors"));
        Robolectric.buildActivity(DesignPreview.class, i).setup();

        // Apply asks for confirmation; only after the yes button must current() equal the
        // template.
        row.findViewById(R.id.template_list_item_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_yesNo_yes).performClick();
        assertArrayEquals(blueDesign, current());
        // Index 2 is the main colour in the twelve-entry order, and the templates screen repaints
        // its own header with it at once.
        assertEquals(blueDesign[2], colorOf(t.findViewById(R.id.header)));

        row.findViewById(R.id.template_list_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete template Blue?", ((TextView) confirm.findViewById(R.id.dg_yesNo_title)).getText().toString());
        confirm.findViewById(R.id.dg_yesNo_yes).performClick();
        // The list shrinks by one at once, without reopening the screen.
        assertEquals(names.size() - 1, lv.getAdapter().getCount());
        // the built-in ones are seeded once: a deleted one stays away
        t = open(d, R.id.sett_design_template_ll);
        assertFalse(db.getDesignNames().contains("Blue"));
        assertEquals(names.size() - 1, ((ListView) t.findViewById(R.id.sett_template_lv)).getAdapter().getCount());
    }

    @Test
    public void saveDesignRefusesEmptyAndUsedNamesAndKeepsTheTwelveColoursInOrder() throws Exception {
        int[] mine = new int[12];
        // Twelve distinct values, 0xFF101000 to 0xFF10100B, stored before the design screen opens.
        for (int i = 0; i < 12; i++) mine[i] = 0xFF101000 + i;
        setCurrent(mine);
        Main d = design();
        // Pairs of typed name and expected toast: empty, new, then the same name again.
        String[] names = {"", "Please enter a name", "Mine", "Design saved", "Mine", "This name is already used"};
        for (int i = 0; i < names.length; i += 2) {
            d.findViewById(R.id.sett_design_save_design_ll).performClick();
            Dialog in = ShadowDialog.getLatestDialog();
            ((EditText) in.findViewById(R.id.dg_text_input_edittext)).setText(names[i]);
            in.findViewById(R.id.dg_text_input_button).performClick();
            assertEquals(names[i + 1], ShadowToast.getTextOfLatestToast());
            // Only the successful save (i == 2) closes the dialog; a rejected name leaves it
            // showing for another try.
            assertEquals(i == 2, !in.isShowing());
        }

        // apply it after another design took over: the same twelve colours come back in place
        Templates t = open(d, R.id.sett_design_template_ll);
        ListView lv = t.findViewById(R.id.sett_template_lv);
        View row = lv.getAdapter().getView(0, null, lv); // Standard black
        // Applying Standard black first replaces all twelve colours, so the final match can only
        // come from the saved design.
        row.findViewById(R.id.template_list_item_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_yesNo_yes).performClick();
        // The position of "Mine" comes from getDesignNames, again relying on the adapter following
        // that order.
        row = lv.getAdapter().getView(DBHelper.getInstance(t).getDesignNames().indexOf("Mine"), null, lv);
        row.findViewById(R.id.template_list_item_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_yesNo_yes).performClick();
        assertArrayEquals(mine, current());
    }

    @Test
    public void statusBarIconIsStoredAndTheNotificationUsesIt() throws Exception {
        // A song is played and the services run, so MusicService has a foreground notification
        // before the icon changes.
        Host.mediaStore();
        Host.addSong("Song", "A", "X", 1, 1000);
        Host.grantStorage();
        MainActivity m = Host.launch(MainActivity.class).get();
        shadowOf(Host.waitForList(m, R.id.music_list)).performItemClick(0);
        Host.runServices();
        ChangeStatusbarIcon c = open(design(), R.id.change_status_bar_icon_ll);
        // The white play icon is expected to store 13; running the services again lets the
        // notification pick the icon up.
        c.findViewById(R.id.statusbar_icon_play_white).performClick();
        Host.runServices();
        assertEquals(13, shp.getStatusbarIcon());
        Notification n = shadowOf(Host.service(MusicService.class)).getLastForegroundNotification();
        // The small icon is compared by resource id with the drawable of the chosen tile.
        assertEquals(R.drawable.statusbar_icon_play_white, n.getSmallIcon().getResId());
    }

    @Test
    public void notificationColourPickersStoreTheirColours() throws Exception {
        // getActivityInfo throws NameNotFoundException when the activity is not declared, so the
        // test fails here first in that case.
        Host.app().getPackageManager().getActivityInfo(new ComponentName(Host.app(), Notification_Color.class), 0);
        Notification_Color nc = Robolectric.buildActivity(Notification_Color.class).setup().get();
        int[] rows = {R.id.sett_design_notif_color_bg, R.id.sett_design_notif_color_text, R.id.sett_design_notif_color_buttons,
                R.id.sett_design_notif_color_inact_buttons, R.id.sett_design_notif_color_inact_buttons_on,
                R.id.sett_design_notif_color_icon_w, R.id.sett_design_notif_color_icon_headset};
        int[] want = new int[7];
        for (int i = 0; i < 7; i++) {
            // Each colour carries alpha 0x80, so the hex has eight digits; for i = 2 that is
            // #80102032.
            want[i] = 0x80102030 + i;
            String hex = String.format("#%08X", want[i]);
            AlertDialog d = pick(nc, rows[i], hex);
            // The full eight-digit text must stay as typed.
            assertEquals(hex, ((EditText) d.findViewById(R.id.color_input)).getText().toString());
            press(d, AlertDialog.BUTTON_POSITIVE);
            // Every OK starts MusicService with the refresh action, so the notification follows
            // each colour change.
            assertEquals(MusicService.INTENT_REFRESH_NOTIFICATION, shadowOf(Host.app()).getNextStartedService().getAction());
        }
        // Opened without typing, the dialog's slider sets the alpha: progress 0x40 replaces the
        // 0x80 of the stored background, giving 0x40102030.
        AlertDialog d = pick(nc, rows[0], null);
        ((SeekBar) d.findViewById(R.id.seekBar)).setProgress(0x40);
        press(d, AlertDialog.BUTTON_POSITIVE);
        want[0] = 0x40102030;
        // typed key by key: the opaque six-digit prefix moves the slider but leaves the text alone
        EditText hex = pick(nc, rows[1], "").findViewById(R.id.color_input);
        // Appending one character at a time fires the text watcher after every key, including at
        // #C0A0B0, the six-digit stage.
        for (char ch : "#C0A0B0C0".toCharArray()) hex.append(String.valueOf(ch));
        assertEquals("#C0A0B0C0", hex.getText().toString());
        // The dialog is fetched again because only its EditText was kept.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        want[1] = 0xC0A0B0C0;
        // Read back in the order of rows, so want[i] pairs with the preference of row i.
        assertArrayEquals(want, new int[]{shp.getNotifColorBackground(), shp.getNotifColorText(), shp.getNotifColorButtons(),
                shp.getNotifColorButtonsInactive(), shp.getNotifColorButtonsInactive_ON(), shp.getNotifColorIconW(),
                shp.getNotifColorIconHeadset()});
    }
}
