/*
 * Builds seven fixed color palettes, each an int array of twelve colors whose positions follow the
 * role order listed inside init. Resource colors are resolved through UtilityClass with the
 * context given to the constructor, and hex strings go through Color.parseColor, so every value is
 * ready as soon as the constructor returns. A consumer must index the arrays by that role order,
 * so for example index 11 of each array is its highlight color.
 */
package com.selmezo.settings.design;

import android.content.Context;
import android.graphics.Color;

import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

public class ColorTemplates {
     /**
      * Public and non-final; every reader of the same ColorTemplates gets the same array instance,
      * so writing into an array changes it for all of them.
      */
     public int[] blackDesign;
     public int[] whiteDesign;
     public int[] blueDesign;
     public int[] orangeDesign;
     public int[] purpleDesign;
     public int[] greenDesign;
     public int[] blue_orangeDesign;

    /**
     * Used by init to resolve resource colors.
     */
    private Context c;

    public ColorTemplates(Context c) {
        this.c = c;
        // init runs once here; all seven arrays are null until it returns.
        init();
    }


    /**
     * Each array must hold exactly twelve entries in the listed role order, since a missing entry
     * would shift every later role. Color.parseColor turns a six digit #RRGGBB string into an int
     * with alpha FF, so every hex entry is fully opaque, while resource colors keep whatever alpha
     * their resource defines. The arrays are rebuilt from scratch on every call, so calling init
     * again would discard changes written into them.
     */
    private void init() {

        // Farben für das Black Design
        // color, text1, text_sub1, element_content, element_border, element_body, text_sub2, button_icon, button_text, toast_content, toast_text, highlight
        blackDesign = new int[]{UtilityClass.getColor(R.color.ics_blue, c), UtilityClass.getColor(R.color.black, c), UtilityClass.getColor(R.color.black, c),
                UtilityClass.getColor(R.color.white, c), Color.parseColor("#8A8A8A"), UtilityClass.getColor(R.color.white, c),
                UtilityClass.getColor(R.color.white, c), UtilityClass.getColor(R.color.white, c), UtilityClass.getColor(R.color.white, c),
                UtilityClass.getColor(R.color.ics_blue, c), UtilityClass.getColor(R.color.ics_blue, c), UtilityClass.getColor(R.color.black, c)};

        // Farben für das White Design
        whiteDesign = new int[]{Color.parseColor("#B0B0B0"), UtilityClass.getColor(R.color.white, c), UtilityClass.getColor(R.color.white, c),
                UtilityClass.getColor(R.color.black, c), Color.parseColor("#B0B0B0"), UtilityClass.getColor(R.color.black, c),
                UtilityClass.getColor(R.color.black, c), UtilityClass.getColor(R.color.black, c), UtilityClass.getColor(R.color.black, c),
                UtilityClass.getColor(R.color.black, c), UtilityClass.getColor(R.color.black, c), UtilityClass.getColor(R.color.black, c)};

        // Farben für das Blue Design
        blueDesign = new int[]{Color.parseColor("#003E75"), Color.parseColor("#0099CC"), Color.parseColor("#0099CC"),
                Color.parseColor("#FFFFFF"), Color.parseColor("#88EBF8"), Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"),
                Color.parseColor("#003E75"), Color.parseColor("#000000"), Color.parseColor("#00CBFF")};

        // Farben für das Orange Design
        orangeDesign = new int[]{Color.parseColor("#FF3D00"), Color.parseColor("#FFA100"), Color.parseColor("#FF6B00"),
                Color.parseColor("#FFF300"), Color.parseColor("#FFFFFF"), Color.parseColor("#4D1802"),
                Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#601A06"),
                Color.parseColor("#601A06"), Color.parseColor("#5C0D0D"), Color.parseColor("#E8FF00")};

        // Farben für das Purple Design
        purpleDesign = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#480756"), Color.parseColor("#200720"),
                Color.parseColor("#91199C"), Color.parseColor("#490B56"), Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF"), Color.parseColor("#B184B3"), Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF"), Color.parseColor("#911B9C"), Color.parseColor("#490956")};

        // Farben für das Green Design
        // color, text1, text_sub1, element_content, element_border, element_body, text_sub2, button_icon, button_text, toast_content, toast_text, highlight
        greenDesign = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#266806"), Color.parseColor("#203F07"),
                Color.parseColor("#64F803"), Color.parseColor("#587F0A"), Color.parseColor("#64F803"),
                Color.parseColor("#FFFFFF"), Color.parseColor("#64F803"), Color.parseColor("#64F803"),
                Color.parseColor("#64F803"), Color.parseColor("#64F803"), Color.parseColor("#1B1B06")};

// color, text1, text_sub1, element_content, element_border, element_body, text_sub2, button_icon, button_text, toast_content, toast_text, highlight
        blue_orangeDesign = new int[]{Color.parseColor("#FFB500"), Color.parseColor("#153F7E"), Color.parseColor("#153F7E"),
                Color.parseColor("#FFB500"),  Color.parseColor("#0068B3"), Color.parseColor("#FFB500"),
                Color.parseColor("#FFFFFF"), Color.parseColor("#FFB500"), Color.parseColor("#FFB500"),
                Color.parseColor("#FFB500"), Color.parseColor("#FFB500"), Color.parseColor("#103E6E")};

    }
}
