/*
 * Keeps the five most recently added colors in default SharedPreferences under keys Color1 to
 * Color5, slot 5 being the newest. addColor ignores a color already in a slot and otherwise shifts
 * slots 2 to 5 down one place, dropping slot 1, before writing the new color to slot 5; getColor
 * reads a slot back with a per-slot default.
 */
package com.selmezo.settings.design;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

public class DesignLastColors {
    private final Context c;

    public DesignLastColors(Context c) {
        this.c = c;
    }

    /**
     * The int parameter c hides the Context field c here, while getColor and setColor still use
     * the field. Unset slots compare as their defaults, so adding black while slot 1 is empty
     * counts as found. Example: slots A, B, C, D, E plus a new F become B, C, D, E, F.
     */
    public void addColor(int c) {
        boolean isFound = false;
        for (int i = 1; i < 6; i++) {
            if (getColor(i, true) == c) {
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            setColor(getColor(2, true), 1);
            setColor(getColor(3, true), 2);
            setColor(getColor(4, true), 3);
            setColor(getColor(5, true), 4);
            setColor(c, 5);
        }
    }

    private void setColor(int color, int number) {
        String colorName = "Color" + number;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(colorName, color);
        editor.apply();
    }

    /**
     * Unset slots default to black, white, ics_blue, red and purple; a number outside 1 to 5
     * defaults to 0. With withAlpha false, alpha is forced to FF, for example 0x00123456 becomes
     * 0xFF123456.
     */
    public int getColor(int number, boolean withAlpha) {
        String colorName = "Color" + number;
        int defaultColor = 0;
        switch (number) {
            case 1:
                defaultColor = UtilityClass.getColor(R.color.black, c);
                break;
            case 2:
                defaultColor = UtilityClass.getColor(R.color.white, c);
                break;
            case 3:
                defaultColor = UtilityClass.getColor(R.color.ics_blue, c);
                break;
            case 4:
                defaultColor = UtilityClass.getColor(R.color.red, c);
                break;
            case 5:
                defaultColor = UtilityClass.getColor(R.color.purple, c);
                break;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        int color = prefs.getInt(colorName, defaultColor);
        return withAlpha ? color : 0xFF000000 | color;
    }
}
