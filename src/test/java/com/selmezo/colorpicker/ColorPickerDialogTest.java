/*
 * Drives the colour picker dialog that the line-colour row of the ReplaceColors screen opens, and
 * checks what it stores. Each test opens the dialog with open() and changes it by touches, typed
 * hex text or taps on the recent-colour swatches. It then confirms with ok() and reads the line
 * colour from SharedPref and the five swatch colours with recent(). Both open() and ok() idle the
 * main looper, so posted click and dialog work has run before anything is read.
 */
package com.selmezo.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.selmezo.helper.SharedPref;
import com.selmezo.settings.design.ReplaceColors;
import com.selmezo.stubs.Host;
import com.selmezo.wittex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    /**
     * JUnit makes a new instance for every test method, so each test builds and sets up its own
     * activity here.
     */
    private final ReplaceColors rc = Robolectric.buildActivity(ReplaceColors.class).setup().get();

    private AlertDialog open() {
        rc.findViewById(R.id.sett_rl_change_line_color).performClick();
        // Idling first lets the click's dialog be shown, so getLatestDialog returns the dialog of
        // this click and not an earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, with no move or up after it, so the picker's views must
        // react to the down event alone.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static int[] recent(AlertDialog d) {
        int[] ids = {R.id.colorpicker_lastColor1, R.id.colorpicker_lastColor2, R.id.colorpicker_lastColor3,
                R.id.colorpicker_lastColor4, R.id.colorpicker_lastColor5};
        int[] c = new int[5];
        // Each swatch must hold a ColorDrawable, or the cast fails; the colours come back in
        // swatch order, 1 to 5.
        for (int i = 0; i < 5; i++) c[i] = ((ColorDrawable) ((ImageView) d.findViewById(ids[i])).getDrawable()).getColor();
        return c;
    }

    @Test
    public void hueBarAndSquareChooseTheColour() {
        AlertDialog d = open();
        View hue = d.findViewById(R.id.colorpicker_viewHue);
        View square = d.findViewById(R.id.colorpicker_viewSatBri);
        touch(hue, 0, hue.getMeasuredHeight() / 4f); // 270°
        touch(square, square.getMeasuredWidth(), 0); // full saturation and value
        ok(d);
        int c = new SharedPref(rc).getColorLine();
        // The hex field shows the stored colour as '#' and six upper-case digits with the alpha
        // masked off, e.g. 0xFF123456 gives "#123456".
        assertEquals(String.format("#%06X", c & 0xFFFFFF), ((EditText) d.findViewById(R.id.color_input)).getText().toString());
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        assertEquals(270, hsv[0], 1);
        // Saturation and value each lie in 0..1, so a product within 0.01 of 1 means both are at
        // full.
        assertEquals(1, hsv[1] * hsv[2], 0.01);

        // through black (value 0) the hue stays and the target keeps its place
        d = open();
        square = d.findViewById(R.id.colorpicker_viewSatBri);
        ViewGroup.MarginLayoutParams target = (ViewGroup.MarginLayoutParams) d.findViewById(R.id.colorpicker_target).getLayoutParams();
        // The bottom-right corner gives value 0, and black carries no hue, so the picker has to
        // keep its own hue for the later touch to bring the colour back.
        touch(square, square.getMeasuredWidth(), square.getMeasuredHeight());
        int x = target.leftMargin;
        touch(square, square.getMeasuredWidth(), 0);
        // The same params object is read after both touches, so this relies on the picker changing
        // the target's margins in place; the horizontal place may move by one pixel at most.
        assertEquals(x, target.leftMargin, 1);
        ok(d);
        Color.colorToHSV(new SharedPref(rc).getColorLine(), hsv);
        assertEquals(270, hsv[0], 1);
    }

    @Test
    public void recentColoursKeepFiveWithoutDuplicates() {
        AlertDialog d = open();
        int[] start = recent(d);
        ((EditText) d.findViewById(R.id.color_input)).setText("#123456");
        ok(d);
        d = open();
        int[] now = recent(d);
        // Confirming a new colour shifts the swatches left by one: the oldest drops, start[1] to
        // start[4] become now[0] to now[3], and "#123456" lands last as 0xFF123456, with full
        // alpha.
        assertEquals(start[1], now[0]);
        assertEquals(start[4], now[3]);
        assertEquals(0xFF123456, now[4]);
        // a recent colour picked again neither moves nor repeats
        d.findViewById(R.id.colorpicker_lastColor2).performClick();
        assertEquals(String.format("#%06X", now[1] & 0xFFFFFF), ((EditText) d.findViewById(R.id.color_input)).getText().toString());
        ok(d);
        assertEquals(now[1], new SharedPref(rc).getColorLine());
        // Compared through Arrays.toString because assertEquals on two int arrays would only
        // compare the references.
        assertEquals(java.util.Arrays.toString(now), java.util.Arrays.toString(recent(open())));
    }
}
