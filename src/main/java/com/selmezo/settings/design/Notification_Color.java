/*
 * Shows a settings screen where the user picks seven colors for the music notification:
 * background, text, buttons, off and on states of the shuffle/repeat buttons, and two icons. Each
 * row opens a ColorPickerDialog that starts from the color stored for that item in SharedPref.
 * Pressing OK writes the new color back to SharedPref, then asks MusicService to rebuild its
 * notification. Cancel changes nothing. After the listeners are attached, setColors styles the
 * screen itself from the app's other stored colors, so it has to run after the row views are
 * found.
 */
package com.selmezo.settings.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.colorpicker.ColorPickerDialog;
import com.selmezo.helper.HelperNotification;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.music.MusicService;
import com.selmezo.wittex.R;

public class Notification_Color extends Activity {

    /**
     * The seven clickable rows are kept as fields, not locals, because setColors restyles them
     * after onCreate has looked them up. If setColors ran before the lookups, these would still be
     * null.
     */
    private LinearLayout ll_bg, ll_txt, ll_buttons, ll_inact_buttons, ll_inact_buttons_on, ll_icon_w, ll_icon_headset;
    private SharedPref shp;
    /**
     * This is the activity itself, saved so the anonymous listeners below can pass it where a
     * Context is needed; inside them, this refers to the listener.
     */
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_design_notification_color);
        context = this;
        // Must be created before setColors and before any click. Each listener calls its getter at
        // click time, so a dialog always opens on the value stored most recently.
        shp = new SharedPref(this);

        ll_bg = findViewById(R.id.sett_design_notif_color_bg);
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored color becomes the picker's starting value, and the title comes from a
                // string resource. The same pattern is repeated for every row, with only the
                // getter, setter and title changing.
                ColorPickerDialog picker = new ColorPickerDialog(context, shp.getNotifColorBackground(), getString(R.string.background), true, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        // The color is saved before refreshNotification runs, so the new value is
                        // already in SharedPref when the service is started.
                        shp.setNotifColorBackground(color);
                        refreshNotification();
                    }

                    // Left empty on purpose. Cancelling keeps the stored color and does not touch
                    // the notification.
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });
                picker.show();
            }
        });

        ll_txt = findViewById(R.id.sett_design_notif_color_text);
        ll_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog picker = new ColorPickerDialog(context, shp.getNotifColorText(), getString(R.string.text_color), true, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        shp.setNotifColorText(color);
                        refreshNotification();
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });
                picker.show();
            }
        });

        ll_buttons = findViewById(R.id.sett_design_notif_color_buttons);
        ll_buttons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog picker = new ColorPickerDialog(context, shp.getNotifColorButtons(), getString(R.string.button_color), true, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        shp.setNotifColorButtons(color);
                        refreshNotification();
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });
                picker.show();
            }
        });

        ll_inact_buttons = findViewById(R.id.sett_design_notif_color_inact_buttons);
        ll_inact_buttons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the inactive-button getter and setter, titled with the shuffle_repeat_off
                // string. The row at the next listener uses the _ON variants for the opposite
                // state.
                ColorPickerDialog picker = new ColorPickerDialog(context, shp.getNotifColorButtonsInactive(), getString(R.string.shuffle_repeat_off), true, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        shp.setNotifColorButtonsInactive(color);
                        refreshNotification();
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });
                picker.show();
            }
        });

        ll_inact_buttons_on = findViewById(R.id.sett_design_notif_color_inact_buttons_on);
        ll_inact_buttons_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads and writes the _ON variant of the inactive-button color, kept separately
                // from the off-state color picked in the row above.
                ColorPickerDialog picker = new ColorPickerDialog(context, shp.getNotifColorButtonsInactive_ON(), getString(R.string.shuffle_repeat_on), true, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        shp.setNotifColorButtonsInactive_ON(color);
                        refreshNotification();
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });
                picker.show();
            }
        });

        ll_icon_w = findViewById(R.id.sett_design_notif_color_icon_w);
        ll_icon_w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pick-save-refresh flow, applied to the stored icon_w color.
                ColorPickerDialog picker = new ColorPickerDialog(context, shp.getNotifColorIconW(), getString(R.string.icon_w), true, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        shp.setNotifColorIconW(color);
                        refreshNotification();
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });
                picker.show();
            }
        });

        ll_icon_headset = findViewById(R.id.sett_design_notif_color_icon_headset);
        ll_icon_headset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last picker row, for the headset icon color. It follows the same flow as the
                // others.
                ColorPickerDialog picker = new ColorPickerDialog(context, shp.getNotifColorIconHeadset(), getString(R.string.icon_headset), true, new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        shp.setNotifColorIconHeadset(color);
                        refreshNotification();
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                });
                picker.show();
            }
        });

        // Hide the preview section and its divider line
        findViewById(R.id.sett_preview).setVisibility(View.GONE);
        findViewById(R.id.line_preview).setVisibility(View.GONE);

        // Runs last because it passes the ll_* fields found above to setDrawableView.
        setColors();
    }

    /**
     * Called after every confirmed color change. It sets the static forceNew flag on
     * HelperNotification before starting the service, so the flag is already set when the service
     * handles the request.
     */
    private void refreshNotification() {
        // Refresh Notification
        HelperNotification.forceNew = true;
        // The action string names the request, while setClass makes the intent explicit, so it
        // goes only to MusicService. startService starts that service if it is not already
        // running.
        Intent i = new Intent("com.selmezo.music.action.REFRESH_NOTIFICATION");
        i.setClass(getApplicationContext(), MusicService.class);
        startService(i);
    }

    /**
     * Styles this screen from the app's general stored colors, not from the notification colors
     * edited here. It runs only once from onCreate, so picking a notification color does not
     * restyle this screen.
     */
    private void setColors() {

        UtilityClass.setStatusBar(context, getWindow());

        // The header takes the main color, and the body container takes the song-inactive color.
        findViewById(R.id.header).setBackgroundColor(shp.getColorMain());
        findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

        ((TextView) findViewById(R.id.sett_sub)).setTextColor(shp.getTextColorSub());
        ((TextView) findViewById(R.id.sett_title)).setTextColor(shp.getTextColorSub());

        // The divider under the header is styled by the same helper as the row dividers below.
        UtilityClass.setLineColor(findViewById(R.id.line_header), context);

        // There is one divider under each of the seven rows, and each gets the shared line color.
        UtilityClass.setLineColor(findViewById(R.id.line_under_notif_color_bg), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_notif_color_text), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_notif_color_buttons), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_notif_color_inact_buttons), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_notif_color_icon_w), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_notif_color_icon_headset), context);
        UtilityClass.setLineColor(findViewById(R.id.line_under_notif_color_inact_buttons_on), context);

        ((TextView)findViewById(R.id.sett_design_notif_color_bg_tv)).setTextColor(shp.getSongTextColor());
        ((TextView)findViewById(R.id.sett_design_notif_color_text_tv)).setTextColor(shp.getSongTextColor());
        ((TextView)findViewById(R.id.sett_design_notif_color_buttons_tv)).setTextColor(shp.getSongTextColor());
        ((TextView)findViewById(R.id.sett_design_notif_color_inact_buttons_tv)).setTextColor(shp.getSongTextColor());
        ((TextView)findViewById(R.id.sett_design_notif_color_icon_w_tv)).setTextColor(shp.getSongTextColor());
        ((TextView)findViewById(R.id.sett_design_notif_color_icon_headset_tv)).setTextColor(shp.getSongTextColor());
        ((TextView)findViewById(R.id.sett_design_notif_color_inact_buttons_on_tv)).setTextColor(shp.getSongTextColor());

        // Each of the seven rows gets the same background treatment from UtilityClass. Adding an
        // eighth row means adding its field, its listener, its divider, its label color and a call
        // here.
        UtilityClass.setDrawableView(ll_bg, context);
        UtilityClass.setDrawableView(ll_buttons, context);
        UtilityClass.setDrawableView(ll_txt, context);
        UtilityClass.setDrawableView(ll_inact_buttons, context);
        UtilityClass.setDrawableView(ll_icon_w, context);
        UtilityClass.setDrawableView(ll_icon_headset, context);
        UtilityClass.setDrawableView(ll_inact_buttons_on, context);
    }
}
