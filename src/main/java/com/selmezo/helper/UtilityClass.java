/*
 * Static Android UI and system helpers, most of which read theme colors from SharedPref and apply
 * them to views, drawables, windows and dialogs. Several methods tint drawables with the same
 * color-matrix filter, which paints every pixel in one solid RGB while keeping each pixel's alpha.
 * The pressed-state backgrounds use getContrastColor, which feeds the song text color and the
 * inactive color into getContrastC. Version checks pick between old and new platform calls, and
 * setFastScrollThumbImage reaches into list view internals through reflection.
 */
package com.selmezo.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.selmezo.wittex.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UtilityClass {

    /**
     * Request code handed to requestPermissions in checkPermissions; the activity's permission
     * result callback receives this same value.
     */
    public static final int PERMISSION = 133789;

    public static Drawable setColorFilter(Drawable drawable, int color) {

        // Only the offset column of each color row is set, so R, G and B all become constants
        // while alpha passes through. For example, red 0x33 gives 0x330000 / 0xffff = 51, which is
        // 0x33 again. Green 255 yields 256, which the filter clamps to 255.
        float array[] = {0, 0, 0, 0, ((color & 0xff0000) / 0xffff), 0, 0, 0, 0, ((color & 0xff00) / 0xff), 0, 0, 0, 0, ((color & 0xff)), 0, 0, 0, 1, 0};
        drawable.setColorFilter(new ColorMatrixColorFilter(array));
        return drawable;
    }

    public static List<String> getMusicFormats() {
        List<String> format = new ArrayList<>();
        format.add(".mp3");
        format.add(".wav");
        format.add(".ogg");
        format.add(".oga");
        format.add(".m4a");
        format.add(".flac");
        format.add(".aac");
        format.add(".mid");

        return format;
    }

    /**
     * Clamps millis to duration so a position past the end never shows more than the total length.
     * Minutes do not wrap into hours: 3725000 ms gives 3725 s, which is 62 min and 5 s, shown as
     * "62:05".
     */
    public static String timeConverter(int millis, int duration) {

        if (millis > duration) {
            millis = duration;
        }
        int seconds = millis / 1000;
        int convertedMin = seconds / 60;
        int convertedSec = seconds - convertedMin * 60;
        String min = String.format(Locale.GERMAN, "%02d", convertedMin);
        String sec = String.format(Locale.GERMAN, "%02d", convertedSec);
        return min + ":" + sec;
    }

    public static void setFastScrollThumbImage(ListView listView, Drawable drawable) {

        // The fast-scroller field and the thumb field have different names depending on the SDK
        // level. Any reflection failure, such as a renamed field or a null scroller, is swallowed,
        // so the call then leaves the list unchanged.
        try {
            Field fastScrollField;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                fastScrollField = AbsListView.class.getDeclaredField("mFastScroll");
            else
                fastScrollField = AbsListView.class.getDeclaredField("mFastScroller");
            fastScrollField.setAccessible(true);
            Object fastScrollerObject = fastScrollField.get(listView);
            // From KitKat the thumb is an ImageView whose drawable is replaced; on earlier
            // versions the drawable field itself is overwritten.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Field thumbImageField = fastScrollField.getType().getDeclaredField("mThumbImage");
                thumbImageField.setAccessible(true);
                ImageView thumbImage = (ImageView) thumbImageField.get(fastScrollerObject);
                thumbImage.setImageDrawable(drawable);
            }
            else {
                Field thumbDrawableField = fastScrollField.getType().getDeclaredField("mThumbDrawable");
                thumbDrawableField.setAccessible(true);
                thumbDrawableField.set(fastScrollerObject, drawable);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is already granted or the device is below M.
     * Otherwise it starts the permission dialog and returns false, and the caller must wait for
     * the result callback tagged with PERMISSION.
     */
    public static boolean checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true;
            else {

                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION);

                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Matches by fully qualified class name against every running service the system reports, with
     * no limit on how many are listed.
     */
    public static boolean isMyServiceRunning(@NonNull Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int getColor(int color, Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getResources().getColor(color);
        }
        else {
            return context.getColor(color);
        }
    }

    public static Drawable getDrawable(int drawable, Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(drawable);
        }
        else {
            return context.getResources().getDrawable(drawable, context.getTheme());
        }
    }

    public static void setStatusBar(Context mContext, Window window) {

        SharedPref pref = new SharedPref(mContext);
        if (pref.getStatusBarColored()) {
            // KitKat cannot color the status bar, so it only makes the bar translucent. From
            // Lollipop the window draws the bar itself, and translucency is cleared so the color
            // set next is not overlaid.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // The bar uses a darker shade of the main theme color, computed by darken.
                window.setStatusBarColor(UtilityClass.darken(pref.getColorMain()));
            }
        }
        else {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
            }
        }
    }

    /**
     * Takes the last run of digits on the first line of /proc/meminfo and treats it as kB. For
     * example, "MemTotal: 2048000 kB" gives 2000 MB, so the device is not low-RAM; 1000 MB or less
     * counts as low-RAM. If the file cannot be read, the method also returns true.
     */
    public static boolean isLowRamDevice() {

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }

            reader.close();
            double result = Double.parseDouble(value) / 1024.0;

            return !(result > 1000);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public static void setBackGround(View mView, Drawable d) {

        // A null view is ignored rather than failing, and the setDrawableView and setButtonColor
        // overloads all rely on this.
        if (mView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mView.setBackground(d);
        }
        else {
            //noinspection deprecation
            mView.setBackgroundDrawable(d);
        }
    }

    /**
     * Pure white would stay white under HSV scaling only if V were lowered, so it gets a fixed
     * dark gray instead. Any other color keeps its hue and saturation with its value cut to 80 %.
     * For example, opaque pure red (V 1.0) becomes 0xFFCC0000, since 255 × 0.8 = 204.
     */
    private static int darken(int color) {

        if (color == (Color.WHITE)) {
            return Color.parseColor("#616161");
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static void setDialogBorder(Window mWindow, Context mContext) {

        @SuppressWarnings("all")
        GradientDrawable gd = (GradientDrawable) getDrawable(R.drawable.dialog_border, mContext);

        SharedPref pref = new SharedPref(mContext);

        if (gd != null) {
            // Draws a 20 px border in the line color on the dialog_border shape, then uses it as
            // the window background.
            gd.setStroke(20, pref.getColorLine());
        }
        mWindow.setBackgroundDrawable(gd);
    }

    public static void setDrawableView(ViewGroup mView, Context context) {

        SharedPref pref = new SharedPref(context);

        StateListDrawable states = new StateListDrawable();
        // The pressed state must be added before the empty state set, because a StateListDrawable
        // uses the first entry that matches and an empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable((UtilityClass.getContrastColor(pref.getSongTextColor(), context))));

        states.addState(new int[]{},
                new ColorDrawable(pref.getSongColorInactive()));

        setBackGround(mView, states);
    }

    public static void setDrawableView(View mView, Context context) {

        SharedPref pref = new SharedPref(context);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable((UtilityClass.getContrastColor(pref.getSongTextColor(), context))));

        states.addState(new int[]{},
                new ColorDrawable(pref.getSongColorInactive()));

        setBackGround(mView, states);
    }

    public static void setButtonColor(Button mButton, Context context) {

        SharedPref pref = new SharedPref(context);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable((UtilityClass.getContrastColor(pref.getSongTextColor(), context))));

        states.addState(new int[]{},
                new ColorDrawable(pref.getSongColorInactive()));

        setBackGround(mButton, states);
        // Only the text Button gets its text color set; the ImageButton overload sets the
        // background alone.
        mButton.setTextColor(pref.getSongTextColor());
    }

    public static void setButtonColor(ImageButton mButton, Context context) {

        SharedPref pref = new SharedPref(context);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable((UtilityClass.getContrastColor(pref.getSongTextColor(), context))));

        states.addState(new int[]{},
                new ColorDrawable(pref.getSongColorInactive()));

        setBackGround(mButton, states);
    }

    private static int getContrastColor(int textColor, Context context) {

        SharedPref pref = new SharedPref(context);

        // Maps getContrastC's code 0 to white and 1 to black; any other code, which is 2, falls
        // through to gray.
        switch (getContrastC(textColor, pref.getSongColorInactive())) {
            case 0:
                return Color.WHITE;
            case 1:
                return Color.BLACK;
        }
        return Color.GRAY;
    }

    // Picks a pressed-state color from the luminance of both colors: 0 = white, 1 = black, 2 = gray.
    static int getContrastC(int foreground, int background) {
        // Forces both colors opaque so the alpha byte cannot affect the channel values read below.
        foreground |= 0xff000000;
        background |= 0xff000000;

        // Weighted luminance 0–255 using 299/587/114 per mille; the sum is integer-divided before
        // it is widened to double, so fractions are dropped.
        double foregroundLum = (Color.red(foreground) * 299 + Color.green(foreground) * 587 + Color.blue(foreground) * 114) / 1000;
        double backgroundLum = (Color.red(background) * 299 + Color.green(background) * 587 + Color.blue(background) * 114) / 1000;

        boolean blackGoodONgray = foregroundLum >= 128;

        // This special case applies only when the background is near-black (under 20) with a light
        // foreground, or near-white (over 236) with a dark foreground. Outside the narrow
        // foreground band 131–141 it returns gray. For example, white text on black gives 2, while
        // foreground 136 on background 10 gives 0 (white).
        if (blackGoodONgray && backgroundLum < 20 || !blackGoodONgray && backgroundLum > 236) {
            if (!(foregroundLum > 130 && foregroundLum < 142)) {
                return 2;
            }
            if (backgroundLum < 20) {
                return 0;
            }
            if (backgroundLum > 236) {
                return 1;
            }
        }

        // In the general case a light foreground gets black and a dark one gets white. For
        // example, white text on a background of luminance 100 returns 1.
        return blackGoodONgray ? 1 : 0;
    }

    public static void setLineColor(View view, Context context) {
        SharedPref sharedPref = new SharedPref(context);
        view.setBackgroundColor(sharedPref.getColorLine());
    }

    public static Drawable setDrawableColor(Drawable drawable, Context context) {

        SharedPref sharedPref = new SharedPref(context);
        int color = sharedPref.getSongTextColor();

        // Same matrix as setColorFilter, using the song text color; a null drawable is returned
        // unchanged.
        float array[] = {0, 0, 0, 0, ((color & 0xff0000) / 0xffff), 0, 0, 0, 0, ((color & 0xff00) / 0xff), 0, 0, 0, 0, ((color & 0xff)), 0, 0, 0, 1, 0};
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);
        if (drawable != null) {
            drawable.setColorFilter(filter);
        }
        return drawable;
    }

    public static Drawable setDrawableColor(int draw, Context context) {

        SharedPref sharedPref = new SharedPref(context);
        int color = sharedPref.getSongTextColor();

        float array[] = {0, 0, 0, 0, ((color & 0xff0000) / 0xffff), 0, 0, 0, 0, ((color & 0xff00) / 0xff), 0, 0, 0, 0, ((color & 0xff)), 0, 0, 0, 1, 0};
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);

        // Loads the resource with the current theme on Lollipop and above, then tints it when
        // loading succeeded.
        Drawable d = getDrawable(draw, context);
        if (d != null) {
            d.setColorFilter(filter);
        }
        return d;
    }

    static Drawable setDrawableColor(int draw, int color, Context context) {

        // Same tint as the other overloads, but the caller supplies the color instead of reading
        // it from SharedPref.
        float array[] = {0, 0, 0, 0, ((color & 0xff0000) / 0xffff), 0, 0, 0, 0, ((color & 0xff00) / 0xff), 0, 0, 0, 0, ((color & 0xff)), 0, 0, 0, 1, 0};
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);

        Drawable d = getDrawable(draw, context);
        if (d != null) {
            d.setColorFilter(filter);
        }
        return d;
    }

    public static void setCheckBox(boolean check, CheckBox checkBox, Context context) {

        Drawable d;
        // Chooses the checked or unchecked artwork, then tints it with the song text color so the
        // box follows the theme.
        if (check) {
            d = getDrawable(R.drawable.check_on, context);
        }
        else {
            d = getDrawable(R.drawable.check_off, context);
        }

        SharedPref sharedPref = new SharedPref(context);
        int color = sharedPref.getSongTextColor();

        float array[] = {0, 0, 0, 0, ((color & 0xff0000) / 0xffff), 0, 0, 0, 0, ((color & 0xff00) / 0xff), 0, 0, 0, 0, ((color & 0xff)), 0, 0, 0, 1, 0};
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);

        d.setColorFilter(filter);
        checkBox.setButtonDrawable(d);
    }
}
