/*
 * Lets the user pick the status bar icon of the music notification from a set of image views.
 * onCreate pairs each view with a numeric icon id in two maps, one from id to view for
 * highlighting the stored choice and one from view to id for clicks; on Lollipop and later only
 * three views take part. A click clears all highlights, stores the id through SharedPref,
 * highlights the stored choice again and asks MusicService to refresh its notification. onResume
 * repaints the screen from the current design colors.
 */
package com.selmezo.settings.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.MusicService;
import com.selmezo.wittex.R;

import java.util.HashMap;

public class ChangeStatusbarIcon extends Activity {

    private SharedPref shp;
    private Context c;

    //Design
    private TextView tv_title;
    private TextView tv_sub;
    private LinearLayout ll_content;
    private LinearLayout ll_header;
    private View line;


    private ImageView[] ivs;
    private SparseArray<ImageView> imageViews;
    /**
     * Both maps are filled from the same index pairs, so each is the inverse of the other.
     */
    private HashMap<ImageView, Integer> icons_id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_design_choose_icon);

        shp = new SharedPref(this);
        c = this;


        tv_title = (TextView) findViewById(R.id.sett_title);
        tv_sub = (TextView) findViewById(R.id.sett_sub);
        ll_content = (LinearLayout) findViewById(R.id.content);
        ll_header = (LinearLayout) findViewById(R.id.header);
        line = findViewById(R.id.line);


        Integer[] icon_ids;
        // Each ids array must match ivs index by index and in length; on Lollipop and later the
        // three views get ids 10, 13 and 16, the same ids the older branch gives those views.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon_ids = new Integer[]{10,13, 16};
            ivs = new ImageView[]{
                    (ImageView) findViewById(R.id.statusbar_icon_solid_white),
                    (ImageView) findViewById(R.id.statusbar_icon_play_white),
                    (ImageView) findViewById(R.id.statusbar_icon_wh01)
            };

        } else {
            icon_ids = new Integer[]{0, 5, 2, 1, 4, 3, 12, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16};
            ivs = new ImageView[]{
                    (ImageView) findViewById(R.id.statusbar_icon_normal),
                    (ImageView) findViewById(R.id.statusbar_icon_red),
                    (ImageView) findViewById(R.id.statusbar_icon_green),
                    (ImageView) findViewById(R.id.statusbar_icon_blue),
                    (ImageView) findViewById(R.id.statusbar_icon_purple),
                    (ImageView) findViewById(R.id.statusbar_icon_orange),
                    (ImageView) findViewById(R.id.statusbar_icon_yellow),

                    (ImageView) findViewById(R.id.statusbar_icon_solid_blue),
                    (ImageView) findViewById(R.id.statusbar_icon_solid_green),
                    (ImageView) findViewById(R.id.statusbar_icon_solid_pink),
                    (ImageView) findViewById(R.id.statusbar_icon_solid_red),
                    (ImageView) findViewById(R.id.statusbar_icon_solid_white),
                    (ImageView) findViewById(R.id.statusbar_icon_solid_yellow),

                    (ImageView) findViewById(R.id.statusbar_icon_play_white),
                    (ImageView) findViewById(R.id.statusbar_icon_play_ics_blue),
                    (ImageView) findViewById(R.id.statusbar_icon_play_white_blue),

                    (ImageView) findViewById(R.id.statusbar_icon_wh01)
            };

        }

        icons_id = new HashMap<>();
        imageViews = new SparseArray<>();

        // Only views in ivs get a listener, so on Lollipop and later the other icon views get no
        // click or highlight handling.
        for (int i = 0; i < icon_ids.length; i++) {
            imageViews.put(icon_ids[i], ivs[i]);
            icons_id.put(ivs[i], icon_ids[i]);
            ivs[i].setOnClickListener(mOnClick);
        }

        // Clear first, then mark the stored choice, so only one view shows the highlight
        // background.
        removeHighlight();
        highlightIcon();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Running in onResume repaints the screen each time it returns to the foreground, as well
        // as after onCreate on first start.
        setColors();
    }

    private void setColors(){
        UtilityClass.setStatusBar(c, getWindow());
        tv_title.setTextColor(shp.getTextColorSub());
        tv_sub.setTextColor(shp.getTextColorSub());
        findViewById(R.id.sett_choose_icon_main).setBackgroundColor(shp.getColorMain());
        findViewById(R.id.sett_choose_icon_scroll).setBackgroundColor(shp.getSongColorInactive());
        ll_content.setBackgroundColor(shp.getSongColorInactive());
        ll_header.setBackgroundColor(shp.getColorMain());
        line.setBackgroundColor(shp.getColorLine());
    }

    //hält die Markierung bei jedem Klick aktuell und aktualisiert die Benachrichtigung
    private void changeIcon() {
        highlightIcon();
        // The action string plus the explicit class address MusicService directly; startService
        // delivers the intent to it, starting the service if it is not running.
        Intent intent = new Intent("com.selmezo.music.action.REFRESH_NOTIFICATION");
        intent.setClass(getApplicationContext(), MusicService.class);
        startService(intent);
    }

    //setzt jedes icon auf den Standardhintergrund
    private void removeHighlight() {
        for (ImageView iv : ivs) {
            // The background is cast to GradientDrawable on the next line, so the
            // sett_icon_choser_normal resource must be a shape drawable or the cast throws.
            iv.setBackground(getResources().getDrawable(R.drawable.sett_icon_choser_normal));
            ((GradientDrawable) iv.getBackground()).setColor(getResources().getColor(R.color.black));
        }
    }

    private void highlightIcon() {
        ImageView iv = imageViews.get(shp.getStatusbarIcon());
        // A stored id with no view in this list falls back to 16; for example stored id 5 on
        // Lollipop and later has no entry, so the view mapped to 16, statusbar_icon_wh01, is
        // highlighted.
        if (iv == null) iv = imageViews.get(16); //Default Icon
        iv.setBackground(getResources().getDrawable(R.drawable.sett_icon_choser_highlight));
        ((GradientDrawable) iv.getBackground()).setColor(Color.parseColor("#6B6B6B"));
    }

    //Listener
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            removeHighlight();
            // Every view carrying this listener was put into icons_id, so the lookup finds an
            // Integer to unbox.
            int icon_id = icons_id.get(v);
            // Stored before changeIcon, since highlightIcon reads the id back from SharedPref.
            shp.setStatusbarIcon(icon_id);
            changeIcon();
        }
    };


}
