/*
 * Renders NavDrawerItem rows for both drawers in a single row layout, using colours read from
 * SharedPref for text and icons. BaseActivity passes in the same list objects it edits, so the
 * adapter reads the current items on every call and relies on the activity calling
 * notifyDataSetChanged after a change. The item type decides whether a tinted icon is drawn.
 */
package com.selmezo.navDrawer;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.ArrayList;

/**
 * Navigation Drawer
 */
class NavDrawerAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private SharedPref shp;

    NavDrawerAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        shp = new SharedPref(context);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they shift when BaseActivity inserts or removes entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem item = navDrawerItems.get(position);
        // type 0: left drawer entry with icon, type 2: right drawer entry
        if (item.getType() == 0){
           return getViewItem(position,convertView,true);
        }else
        if (item.getType() == 2){
           return getViewItem(position,convertView,false);
        }
        return null;
    }

    /**
     * withIcon is true for left drawer rows, which get a tinted icon.
     */
    private View getViewItem(int position, View convertView, boolean withIcon){
        // A recycled row is reused as it is, so the text, colour and size below are set on every
        // call, not only when the row is inflated.
        View view = convertView;

        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.listitem_nav_drawer, null);

        }
        TextView tv = (TextView) view.findViewById(R.id.text);
        if(withIcon) {
            Drawable drawable = UtilityClass.getDrawable(navDrawerItems.get(position).getIcon(), context);
            int col = shp.getSongTextColor();
            // Uses the same colour split and matrix as BaseActivity's long-click icon: the icon is
            // filled with the song text colour and keeps its alpha.
            int red = (col & 0xFF0000) / 0xFFFF;
            int green = (col & 0xFF00) / 0xFF;
            int blue = col & 0xFF;
            float[] matrix = new float[]{0, 0, 0, 0, red
                    , 0, 0, 0, 0, green
                    , 0, 0, 0, 0, blue
                    , 0, 0, 0, 1, 0};

            ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            drawable.setColorFilter(colorFilter);
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            // The padding value is in pixels.
            tv.setCompoundDrawablePadding(30);
        }
        tv.setText(navDrawerItems.get(position).getTitle());
        tv.setTextColor(shp.getSongTextColor());
        UtilityClass.setDrawableView(view,context);
        // Content -1 marks the right drawer's instruction placeholder, which is drawn larger and
        // bold. Left entries come from the four-argument constructor, so their content is 0 and
        // they get the 12sp regular style.
        if (navDrawerItems.get(position).getContent() == -1){
            tv.setTextSize(18);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(shp.getSongTextColor());
        }else{
            tv.setTextSize(12);
            tv.setTypeface(Typeface.DEFAULT);
        }
        return view;
    }
}
