/*
 * Binds song Items to rows inflated from a layout chosen by the caller, which must contain
 * listitem_title, artist and album views inside LinearLayouts since getView casts their layout
 * params. Text size, colour and album visibility come from SharedPref on every bind, and
 * UtilityClass theming is applied to the whole row. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.List;

public class ItemAdapterSub extends ArrayAdapter<Item> {

    private final Activity context;
    /**
     * Used both for the superclass and for inflation; recycled views are assumed to carry this
     * adapter's ViewHolder, so one adapter uses one layout.
     */
    private final int viewResId;
    private final List<Item> objects;
    private final SharedPref sharedPrefs;

    public ItemAdapterSub(Activity context, int viewResId, List<Item> objects) {
        super(context, viewResId, objects);
        this.objects = objects;
        this.context = context;
        this.viewResId = viewResId;
        sharedPrefs = new SharedPref(context);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) { // a view has not already been created
            LayoutInflater layoutInflater = context.getLayoutInflater();
            convertView = layoutInflater.inflate(viewResId, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTV = convertView.findViewById(R.id.listitem_title);
            viewHolder.artistTV = convertView.findViewById(R.id.artist);
            viewHolder.albumTV = convertView.findViewById(R.id.album);
            convertView.setTag(viewHolder);
        } else { // skip inflation and retrieval of subviews
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Applied before the item is read, so theming also reaches rows whose item is null.
        UtilityClass.setDrawableView((ViewGroup) convertView, context);

        Item item = objects.get(position);
        if (item != null) {
            viewHolder.titleTV.setText(item.getTitle());
            viewHolder.artistTV.setText(item.getArtist());
            viewHolder.titleTV.setTextSize(sharedPrefs.getTextSize());
            // Artist and album text are one unit smaller than the title.
            viewHolder.artistTV.setTextSize(sharedPrefs.getTextSize() - 1);
            viewHolder.titleTV.setTextColor(sharedPrefs.getSongTextColor());
            viewHolder.artistTV.setTextColor(sharedPrefs.getSongTextColor());
            // Visibility is set both ways on each bind so a recycled row matches the current
            // preference.
            if (sharedPrefs.getShowAlbum()) {
                viewHolder.albumTV.setVisibility(View.VISIBLE);
                viewHolder.albumTV.setText(item.getAlbum());
                viewHolder.albumTV.setTextSize(sharedPrefs.getTextSize() - 1);
                viewHolder.albumTV.setTextColor(sharedPrefs.getSongTextColor());
            } else {
                viewHolder.albumTV.setVisibility(View.GONE);
            }
        }
        // Left margins of 20 pixels are set on every bind, including on the album view when it is
        // hidden.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.titleTV.getLayoutParams();
        layoutParams1.setMargins(20, 0, 0, 0);
        viewHolder.titleTV.setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.artistTV.getLayoutParams();
        layoutParams2.setMargins(20, 0, 0, 0);
        viewHolder.artistTV.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) viewHolder.albumTV.getLayoutParams();
        layoutParams3.setMargins(20, 0, 0, 0);
        viewHolder.albumTV.setLayoutParams(layoutParams3);
        return convertView;
    }

    /**
     * Caches the three text views on first inflation so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView artistTV;
        TextView titleTV;
        TextView albumTV;
    }
}
