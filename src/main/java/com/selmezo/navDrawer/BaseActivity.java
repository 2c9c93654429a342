/*
 * Builds an activity that hosts two navigation drawers. The left drawer has a fixed menu, and the
 * right drawer is filled from the drawer items stored through DBHelper. Both drawers are drawn by
 * NavDrawerAdapter over lists that this class owns and edits in place. Clicks are not acted on
 * here but turned into broadcast intents on the application context. A long click on a right entry
 * opens a dialog that deletes that entry from the database and reloads the list. One
 * BroadcastReceiver, registered in onCreate and unregistered in onDestroy, restyles or edits the
 * lists on REFRESH, SHOW_PL, RM_PL and UPDATE_RIGHT.
 */
package com.selmezo.navDrawer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity hosting the left and right navigation drawers
 */
public class BaseActivity extends FragmentActivity {

    // Declaring Your View and Variables

    private Context sContext;
    /**
     * Each BaseActivity instance has its own lists, the ones its adapters show. getPosition and
     * the click listeners read them, and onCreate fills them.
     */
    private ArrayList<NavDrawerItem> sListLeft;
    private ArrayList<NavDrawerItem> sListRight;

    /**
     * The two ListViews come from R.layout.navigation_drawer, and mDrawer closes the left drawer
     * by being passed this view.
     */
    private ListView sDrawerListLeft;

    private ListView sDrawerListRight;
    /**
     * Each adapter keeps a reference to the matching list, so edits made to sListLeft or
     * sListRight show up after notifyDataSetChanged.
     */
    private NavDrawerAdapter mDrawerAdapterLeft;
    private NavDrawerAdapter mDrawerAdapterRight;
    /**
     * Protected so subclasses can open or close the drawers; it is set in onCreate from
     * R.id.drawer_layout.
     */
    protected DrawerLayout mDrawer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navigation_drawer);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        SharedPref shp = new SharedPref(sContext);

        sListLeft = new ArrayList<>();

        // The third argument is the entry id that the click listener switches on and getPosition
        // searches for. Ids 1 and 11 are not in this first list, and showPl adds 11 later. Type 0
        // makes the adapter draw the row with its icon.
        sListLeft.add(new NavDrawerItem(getString(R.string.home),R.drawable.nav_home,0, 0));
        sListLeft.add(new NavDrawerItem(getString(R.string.playlists),R.drawable.nav_playlist,2,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.albums),R.drawable.nav_album,3,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.artists),R.drawable.nav_artist,4,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.fav_songs),R.drawable.star_on,5,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.folder),R.drawable.nav_folder,6,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.sleeptimer),R.drawable.nav_sleep,7,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.sort),R.drawable.nav_sort,8,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.search),R.drawable.nav_search,9,0));
        sListLeft.add(new NavDrawerItem(getString(R.string.equalizer),R.drawable.equalizer,10, 0));
        sListLeft.add(new NavDrawerItem(getString(R.string.settings),R.drawable.nav_settings,12,0));


        sListRight = new ArrayList<>();
        // Right drawer entries come from the database; a null result leaves the list empty.
        List<NavDrawerItem> tmp = DBHelper.getInstance(BaseActivity.this).getDrawerItems();
        if(tmp != null){
            sListRight.addAll(tmp);
        }

        // Nav drawer etc
        mDrawerAdapterLeft = new NavDrawerAdapter(BaseActivity.this, sListLeft);
        mDrawerAdapterRight = new NavDrawerAdapter(BaseActivity.this, sListRight);
        sDrawerListLeft = (ListView)findViewById(R.id.left_drawer);
        sDrawerListRight = (ListView)findViewById(R.id.right_drawer);
        sDrawerListLeft.setAdapter(mDrawerAdapterLeft);
        sDrawerListRight.setAdapter(mDrawerAdapterRight);
        // Both drawers take their background colour and a 1 px divider colour from SharedPref, and
        // refresh repeats these same calls when the colours change.
        sDrawerListRight.setBackgroundColor(shp.getSongColorInactive());
        sDrawerListRight.setDivider(new ColorDrawable (shp.getColorLine()));
        sDrawerListRight.setDividerHeight(1);
        sDrawerListLeft.setBackgroundColor(shp.getSongColorInactive());
        sDrawerListLeft.setDivider(new ColorDrawable (shp.getColorLine()));
        sDrawerListLeft.setDividerHeight(1);

        // getCount reads the adapter that wraps sListRight, so zero means the database gave no
        // items. The placeholder is added directly into that wrapped list. Its content of -1 makes
        // the adapter draw it bold at 18sp, and its type of 2 draws it without an icon.
        if(sDrawerListRight.getCount() == 0){
            sListRight.add(new NavDrawerItem(-1,getString(R.string.right_drawer_instruction),0,2,0));
            sDrawerListRight.setDividerHeight(0);
        }

        // register Broadcast Receiver
        registerReceiver(onBroadcast, new IntentFilter("REFRESH"));
        // The same receiver is registered for each action, and onReceive tells them apart by the
        // action string.
        registerReceiver(onBroadcast, new IntentFilter("SHOW_PL"));
        registerReceiver(onBroadcast, new IntentFilter("RM_PL"));
        registerReceiver(onBroadcast, new IntentFilter("UPDATE_RIGHT"));

        // Listener Nav Drawer
        sDrawerListLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent callIntent = null;
                // Dispatches on the entry id rather than the list index, so rows moved by showPl
                // and rmPl still map to the right action. For example, after showPl, index 2 holds
                // id 11 and sends EDIT_PL. An id with no matching case leaves callIntent null, so
                // nothing is sent, but the drawer still closes.
                switch (sListLeft.get(position).getPos()) {
                    case 0: // Home
                        callIntent = new Intent("MENU_HOME");
                        break;
                    case 2: // Playlists
                        callIntent = new Intent("MENU_PL");
                        break;
                    case 3: // Album
                        callIntent = new Intent("MENU_ALBUM");
                        break;
                    case 4: // Artist
                        callIntent = new Intent("MENU_ARTIST");
                        break;
                    case 5: // Fav-Songs
                        callIntent = new Intent("MENU_FAV");
                        break;
                    case 6: // Folder
                        callIntent = new Intent("MENU_FOLDER");
                        break;
                    case 7: // Sleep
                        callIntent = new Intent("MENU_SLEEP");
                        break;
                    case 8: // Sort
                        callIntent = new Intent("MENU_SORT");
                        break;
                    case 9: // Search
                        callIntent = new Intent("MENU_SEARCH");
                        break;
                    case 10: // EQ
                        callIntent = new Intent("EQUALIZER");
                        break;
                    case 11: // Edit playlist
                        callIntent = new Intent("EDIT_PL");
                        break;
                    case 12: // Settings
                        callIntent = new Intent("MENU_SETT");
                        break;
                    case 1: // AlbumArt Fullscreen
                        callIntent = new Intent("ALBUM_FULLSCREEN");
                        break;
                }
                if(callIntent != null) {
                    // Sent as a broadcast through the application context, so any receiver
                    // registered for that action can react to it.
                    getApplicationContext().sendBroadcast(callIntent);
                }
                mDrawer.closeDrawer(sDrawerListLeft);
            }
        });

        sDrawerListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every right entry sends the same RIGHT_DRAWER action and is identified by the ID
                // extra (the item's content value) and TITLE. The placeholder therefore sends ID
                // -1. Unlike the left drawer, the right drawer is not closed here.
                Intent callIntent = new Intent("RIGHT_DRAWER");
                callIntent.putExtra("ID", sListRight.get(position).getContent());
                callIntent.putExtra("TITLE", sListRight.get(position).getTitle());
                // folder entries remember the selected folder
                if(sListRight.get(position).getContent() == 3) {
                    SharedPref shp = new SharedPref(sContext);
                    shp.setFolder(sListRight.get(position).getTitle());
                }
                getApplicationContext().sendBroadcast(callIntent);
            }
        });

        sDrawerListRight.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Builds a themed dialog that offers removal of the long-pressed entry. position
                // is final so the inner click listener can use it, and it indexes sListRight when
                // the dialog row is clicked, not when the dialog opens.
                final Dialog dialog = new Dialog(BaseActivity.this, R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                GradientDrawable gd = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border,sContext);
                SharedPref shp = new SharedPref(sContext);
                Helper helper = new Helper(sContext);

                // The border stroke is tinted only when the drawable lookup returned something.
                if(gd != null)
                    gd.setStroke(1, shp.getColorLine());
                dialog.getWindow().setBackgroundDrawable(gd);

                dialog.setContentView(R.layout.dialog_drawer_longlick);
                TextView tv = (TextView) dialog.findViewById(R.id.dg_drawer_longclick_title);
                // Marquee scrolling runs only on a single-line, horizontally scrolling view that
                // is focused or selected, which is why the focus and line settings follow; a limit
                // of -1 repeats the scroll without end.
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setMarqueeRepeatLimit(-1);
                tv.setFocusable(true);
                tv.setFocusableInTouchMode(true);
                tv.setLines(1);
                tv.setHorizontallyScrolling(true);
                tv.setWidth(helper.getDialogWidth());
                tv.setBackgroundColor(shp.getColorMain());
                tv.setTextColor(shp.getTextColorSub());
                tv.setText(Html.fromHtml("<i><b> " + sListRight.get(position).getTitle() + "</b></i>"));

                Drawable d = UtilityClass.getDrawable(R.drawable.drawer_r_rm, sContext);
                int col = shp.getSongTextColor();
                // Splits the packed ARGB colour into channel values for the matrix. For example,
                // 0xFF336699 gives red 0x330000/0xFFFF = 51, green 0x6600/0xFF = 102 and blue 0x99
                // = 153.
                int red = (col & 0xFF0000) / 0xFFFF;
                int green = (col & 0xFF00) / 0xFF;
                int blue = col & 0xFF;
                // The RGB columns are zero and the channels sit as offsets in the fifth column. So
                // the matrix paints every pixel in that one colour but keeps the source alpha, and
                // the icon keeps its shape in the song text colour.
                float[] matrix = new float[]{ 0, 0, 0, 0, red
                        , 0, 0, 0, 0, green
                        , 0, 0, 0, 0, blue
                        , 0, 0, 0, 1, 0 };

                ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                d.setColorFilter(colorFilter);
                UtilityClass.setBackGround(dialog.findViewById(R.id.dg_drawer_longclick_iv),d);

                LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.dg_drawer_longclick_ll);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the item's id from getPos, then reloads from the database
                        // instead of removing the row locally, so the drawer shows what is
                        // actually stored.
                        DBHelper.getInstance(sContext).rmDrawerItem(sListRight.get(position).getPos());
                        updateRightDrawer();
                        dialog.dismiss();
                    }
                });
                UtilityClass.setDrawableView(ll,sContext);
                dialog.findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
                TextView textView = (TextView) dialog.findViewById(R.id.dg_drawer_longclick);
                textView.setTextColor(shp.getSongTextColor());

                dialog.show();
                return true; // if better not select item when long clicked on
            }
        });
    }

    /** update right drawer */
    protected void updateRightDrawer(){
        // Clears and refills the same list object the adapter wraps; assigning a new list to the
        // field would leave the adapter showing the old one. If the database has nothing, the
        // instruction placeholder is added back so the drawer is not left empty.
        sListRight.clear();
        List<NavDrawerItem> tmp = DBHelper.getInstance(sContext).getDrawerItems();
        if(tmp != null){
            sListRight.addAll(tmp);
        }
        if(sListRight.isEmpty()) sListRight.add(new NavDrawerItem(-1,getString(R.string.right_drawer_instruction),0,2,0));
        mDrawerAdapterRight.notifyDataSetChanged();
    }

    /** Adds playlist to nav drawer */
    protected void showPl(){
        // While a playlist is shown, swaps the sleep timer entry (id 7) for the playlist edit
        // entry (id 11). Each step checks first, so a repeated SHOW_PL changes nothing, and the
        // adapter is notified only when the list actually changed.
        boolean notifyDataSetChanged = false;
        int pos = getPosition(11);
        if (pos == -1){
            // Index 2 places the entry directly after Home and Playlists in the list built by
            // onCreate.
            sListLeft.add(2, new NavDrawerItem(sContext.getResources().getString(R.string.playlist_edit),R.drawable.nav_edit_playlist,11,0));
            notifyDataSetChanged = true;
        }
        pos = getPosition(7);
        if (pos != -1){
            sListLeft.remove(pos);
            notifyDataSetChanged = true;
        }
        if(notifyDataSetChanged) mDrawerAdapterLeft.notifyDataSetChanged();
    }
    /** Removes playlist to nav drawer */
    protected void rmPl(){
        // Reverses showPl by dropping id 11 and restoring id 7. Each step runs only when needed,
        // so a second call in a row changes nothing.
        boolean notifyDataSetChanged = false;
        int pos = getPosition(11);
        if (pos != -1){
            sListLeft.remove(pos);
            notifyDataSetChanged = true;
        }
        pos = getPosition(7);
        if (pos == -1){
            // Re-inserts the id 7 entry (sleep timer) right after the id 6 entry. If id 6 is absent,
            // getPosition returns -1 and the entry lands at index 0.
            pos = getPosition(6);
            sListLeft.add(pos+1,new NavDrawerItem(sContext.getResources().getString(R.string.sleeptimer),R.drawable.nav_sleep,7,0));
            notifyDataSetChanged = true;
        }
        if(notifyDataSetChanged) mDrawerAdapterLeft.notifyDataSetChanged();
    }

    /** Returns the position of the element in the navDrawer left */
    private int getPosition(int id){
        // Linear search by entry id. Returns the first matching index, or -1 when none matches,
        // which showPl and rmPl treat as "absent".
        for (int i = 0; i < sListLeft.size();i++){
            if(sListLeft.get(i).getPos() == id){
                return i;
            }
        }
        return -1;
    }

    /** Refresh */
    protected void refresh(){
        // Reapplies the colours from SharedPref and notifies both adapters, so the visible rows
        // are rebuilt through getView with the current colours.
        SharedPref shp = new SharedPref(sContext);
        sDrawerListLeft.setBackgroundColor(shp.getSongColorInactive());
        sDrawerListLeft.setDivider(new ColorDrawable (shp.getColorLine()));
        sDrawerListLeft.setDividerHeight(1);
        mDrawerAdapterLeft.notifyDataSetChanged();
        sDrawerListRight.setBackgroundColor(shp.getSongColorInactive());
        sDrawerListRight.setDivider(new ColorDrawable (shp.getColorLine()));
        sDrawerListRight.setDividerHeight(1);
        mDrawerAdapterRight.notifyDataSetChanged();
    }

    private final BroadcastReceiver onBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The receiver was registered without a handler, so onReceive runs on the main thread
            // and its list edits do not race with the ListViews. Actions with no case are ignored.
            switch(action){
                case "REFRESH":
                    refresh();
                    break;
                case "RM_PL":
                    rmPl();
                    break;
                case "SHOW_PL":
                    showPl();
                    break;
                case "UPDATE_RIGHT":
                    updateRightDrawer();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so broadcasts stop reaching the lists and adapters of
        // a finished activity.
        unregisterReceiver(onBroadcast);
        super.onDestroy();
    }

}
