/*
 * Runs the setup screen for a new 4x2 home-screen widget. A ViewPager shows the style pages from
 * CollectionPagerAdapter4x2, and the chosen page index plus the color settings are kept in the
 * values array. Each color button opens a ColorPickerDialog seeded from its slot; on OK a private
 * setter stores the color and passes it with the pager to WidgetConfigMain, and a page change
 * sends every stored color through the setters again. Save writes the array through DBHelper,
 * returns RESULT_OK with the widget id, refreshes widgets and finishes; Cancel only finishes.
 */
package com.selmezo.widget.w_4x2;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.selmezo.colorpicker.ColorPickerDialog;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.UtilityClass;
import com.selmezo.widget.WidgetConfigMain;
import com.selmezo.widget.WidgetProviderMain;
import com.selmezo.wittex.R;

public class WidgetConfiguration4x2 extends FragmentActivity {

    /**
     * Id of the widget being configured, read from the launching intent in onCreate; stays
     * INVALID_APPWIDGET_ID when the intent has no extras or no such key.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private ViewPager mViewPager;
    private Context context;

    /**
     * Settings passed whole to DBHelper.addWidget. Slots as the code fills them: 0 top background,
     * 1 bottom background, 2 play/pause, 3 active buttons, 4 inactive buttons, 5 song count, 6
     * title, 7 artist, 8 selected page index, 9 app widget id, 10 set to 1, 11 album.
     */
    private int[] values = new int[12];

    /**
     * Repaints the views in the pager; it and mViewPager must be assigned before any private
     * setter runs, since each setter uses both.
     */
    private WidgetConfigMain widgetConfigMain;

    /**
     * Zero-based index of the selected pager page, set in onPageSelected and copied into values[8]
     * on save; it is 0 when the user never swipes, matching the pager's first page.
     */
    private int widget_id;

    @Override
    protected void onCreate(Bundle savedInstState) {
        super.onCreate(savedInstState);

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.widget_configuration4x2);

        context = this;

        widgetConfigMain = new WidgetConfigMain(context);

        // Declared final so the page-change listener can read getCount.
        final CollectionPagerAdapter4x2 mCollectionPagerAdapter =
                new CollectionPagerAdapter4x2(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.inflate);
        mViewPager.setAdapter(mCollectionPagerAdapter);

        final TextView tv_number = (TextView) findViewById(R.id.swipe_sub);
        // Starts the counter at page 1; with six pages the format gets 1 and 6.
        tv_number.setText(String.format(getString(R.string.min_max), 1, mCollectionPagerAdapter.
                getCount()));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based, so selecting index 2 shows 3 in the counter.
                tv_number.setText(String.format(getString(R.string.min_max), (arg0 + 1),
                        mCollectionPagerAdapter.getCount()));
                widget_id = arg0;
                // Sends all stored colors through the setters again after the page change; each
                // setter writes the same value back, so values itself does not change.
                setAllColors();
            }
        });

        // Puts the current wallpaper behind the whole screen so the previews are seen over it.
        Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
        RelativeLayout widgetConfigLayout = (RelativeLayout)
                findViewById(R.id.widget_configuration_main);
        widgetConfigLayout.setBackground(wallpaperDrawable);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default covers an intent whose extras lack the widget id.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

//      setting up values

        values[0] = UtilityClass.getColor(R.color.widget_top, context);
        values[1] = UtilityClass.getColor(R.color.ics_blue, context);
        values[2] = UtilityClass.getColor(R.color.white, context);
        values[3] = Color.parseColor("#FFFFFF");
        values[4] = Color.parseColor("#BDBDBD");
        values[5] = UtilityClass.getColor(R.color.white, context);
        values[6] = UtilityClass.getColor(R.color.white, context);
        values[7] = UtilityClass.getColor(R.color.white, context);
        // Placeholder; the selected page index is written here only when Save is pressed.
        values[8] = 0;
        // Has to follow the extras lookup above, otherwise the invalid id would be stored.
        values[9] = mAppWidgetId;
        values[10] = 1;
        values[11] = Color.parseColor("#FFFFFF");

        // Only the active and inactive button colors are pushed to the pager at start; the other
        // slots reach it when a page is selected or a color is picked.
        setColorActiveButtons(values[3]);
        setColorInactiveButtons(values[4]);

        LinearLayout top = (LinearLayout) findViewById(R.id.widget_top);
        LinearLayout bottom = (LinearLayout) findViewById(R.id.layout_buttons);

        // findViewById returns null when this layout has no view with that id, so the background
        // is set only if the view exists.
        if (top != null) {
            top.setBackgroundColor(UtilityClass.getColor(R.color.widget_top, context));
        }

        if (bottom != null) {
            bottom.setBackgroundColor(UtilityClass.getColor(R.color.ics_blue, context));
        }

        Button widget_config_top_color = (Button) findViewById(R.id.widget_config_top_color);
        widget_config_top_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the current top background color; OK routes through setBgColorTop,
                // which updates values[0] and the previews, and Cancel leaves both unchanged. The
                // dialogs for text and backgrounds pass true as the fourth argument, the ones for
                // button colors pass false.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[0],
                        getResources().getString(R.string.wdg_background_top),
                        true,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setBgColorTop(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button widget_config_bot_color = (Button) findViewById(R.id.widget_config_bot_color);
        widget_config_bot_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the bottom background, reading and writing values[1] through
                // setBgColorBot.
                final ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[1],
                        getResources().getString(R.string.wdg_background_bot),
                        true,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setBgColorBot(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });
                colorPicker.show();
            }
        });

        Button widget_config_album = (Button) findViewById(R.id.widget_config_album);
        widget_config_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album color picker, backed by values[11] and setColorAlbum.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[11],
                        getResources().getString(R.string.album),
                        true,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setColorAlbum(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button widget_config_artist = (Button) findViewById(R.id.widget_config_artist);
        widget_config_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Artist color picker, backed by values[7] and setColorArtist.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[7],
                        getResources().getString(R.string.artist),
                        true,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setColorArtist(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button widget_config_songcount = (Button) findViewById(R.id.widget_config_songcount);
        widget_config_songcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Song count color picker, backed by values[5] and setColorSongCount.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[5],
                        getResources().getString(R.string.wdg_song_count),
                        true,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setColorSongCount(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button widget_config_title = (Button) findViewById(R.id.widget_config_title);
        widget_config_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title color picker, backed by values[6] and setColorTitle.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[6],
                        getResources().getString(R.string.title),
                        true,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setColorTitle(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button widget_config_play_butt = (Button) findViewById(R.id.widget_config_play_butt);
        widget_config_play_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play/pause color picker, backed by values[2]; like the other button pickers it
                // passes false as the fourth argument.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[2],
                        getResources().getString(R.string.wdg_play_pause),
                        false,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setColorPlay(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button widget_config_active_butt = (Button) findViewById(R.id.widget_config_active_butt);
        widget_config_active_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Active buttons color picker, backed by values[3] and setColorActiveButtons.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[3],
                        getResources().getString(R.string.wdg_active_buttons),
                        false,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setColorActiveButtons(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button widget_config_inactive_butt = (Button) findViewById(R.id.widget_config_inactive_butt);
        widget_config_inactive_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inactive buttons color picker, backed by values[4] and setColorInactiveButtons.
                ColorPickerDialog colorPicker = new ColorPickerDialog(
                        context,
                        values[4],
                        getResources().getString(R.string.wdg_inactive_buttons),
                        false,
                        new ColorPickerDialog.OnColorPickerListener() {
                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                setColorInactiveButtons(color);
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }
                        });

                colorPicker.show();
            }
        });

        Button saveChanges = (Button) findViewById(R.id.widget_config_save);
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultValue = new Intent(getBaseContext(), WidgetConfiguration4x2.class);
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

                AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(getBaseContext());
                RemoteViews views = new RemoteViews(getBaseContext().getPackageName(),
                        R.layout.widget4x1_id0);

                // Sends the chosen top background color to the widget with mAppWidgetId right
                // away.
                views.setInt(R.id.widget_top, "setBackgroundColor", values[0]);
                appWidgetManager.updateAppWidget(mAppWidgetId, views);

                final Intent appWidgetIntent = new Intent();
                appWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // A configuration activity returns RESULT_OK with EXTRA_APPWIDGET_ID so the host
                // keeps the new widget.
                setResult(RESULT_OK, appWidgetIntent);

                DBHelper dbHelper = DBHelper.getInstance(context);

                // Filled only now, so it records the page showing when Save is pressed.
                values[8] = widget_id;
                dbHelper.addWidget(values);

                // Called after addWidget, so the new values are stored before widgets are
                // refreshed.
                WidgetProviderMain.refreshWidgets(context);

                finish();
            }
        });

        Button cancel = (Button) findViewById(R.id.widget_config_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the result stays RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * Each call below passes the slot's current value to its setter, so the only effect is handing
     * every stored color to WidgetConfigMain with the pager again.
     */
    private void setAllColors() {

        setColorActiveButtons(values[3]);
        setColorInactiveButtons(values[4]);
        setColorSongCount(values[5]);
        setColorArtist(values[7]);
        setBgColorTop(values[0]);
        setColorTitle(values[6]);
        setColorPlay(values[2]);
        setBgColorBot(values[1]);
        setColorAlbum(values[11]);
    }

    /**
     * Each setter below follows one pattern: store the color in its values slot first, then have
     * WidgetConfigMain apply it to the pager, so a later save or setAllColors uses the latest
     * pick.
     */
    private void setColorActiveButtons(int color) {
        values[3] = color;
        widgetConfigMain.setColorActiveButtons(color, mViewPager);
    }

    private void setColorInactiveButtons(int color) {
        values[4] = color;
        widgetConfigMain.setColorInactiveButtons(color, mViewPager);
    }

    private void setColorSongCount(int color) {
        values[5] = color;
        widgetConfigMain.setColorSongCount(color, mViewPager);
    }

    private void setColorArtist(int color) {
        values[7] = color;
        widgetConfigMain.setColorArtist(color, mViewPager);
    }

    private void setBgColorTop(int color) {
        values[0] = color;
        widgetConfigMain.setBgColorTop(color, mViewPager);
    }

    private void setColorTitle(int color) {
        values[6] = color;
        widgetConfigMain.setColorTitle(color, mViewPager);
    }

    private void setColorPlay(int color) {
        values[2] = color;
        widgetConfigMain.setColorPlay(color, mViewPager);
    }

    private void setBgColorBot(int color) {
        values[1] = color;
        widgetConfigMain.setBgColorBot(color, mViewPager);
    }

    private void setColorAlbum(int color) {
        values[11] = color;
        widgetConfigMain.setColorAlbum(color, mViewPager);
    }
}
