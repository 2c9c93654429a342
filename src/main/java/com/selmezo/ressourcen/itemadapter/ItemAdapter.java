/*
 * Binds song Items to rows with title, artist, an optional album line and an optional album cover,
 * all styled from SharedPref on every bind. Covers are shown only when the caller asks and the
 * device is not low on RAM, and are loaded asynchronously by one ImageLoaderListView per adapter.
 * Rows are recycled through a ViewHolder; cover visibility is set only at inflation, which holds
 * because show_album_cover never changes for an adapter.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {

    private final Activity context;
    private final List<Item> objects;
    private final boolean show_album_cover;
    private final SharedPref sharedPrefs;
    private Helper helper;

    private final ImageLoaderListView imageLoader;

    public ItemAdapter(Activity context, List<Item> objects, boolean showCover) {
        super(context, R.layout.listitem_main_pics, objects);
        this.objects = objects;
        this.context = context;
        sharedPrefs = new SharedPref(context);
        // Decided once here; a low-RAM device never shows covers whatever the caller passes.
        show_album_cover = !UtilityClass.isLowRamDevice() && showCover; // make sure we turn this off on low ram
        // The loader keeps its context, so passing the application context keeps it from holding
        // the Activity.
        imageLoader = new ImageLoaderListView(context.getApplicationContext());
        helper = new Helper(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Item item = objects.get(position);
        ViewHolder viewHolder;
        if (convertView == null) { // a view has not already been created
            LayoutInflater layoutInflater = context.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.listitem_main_pics, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTV = convertView.findViewById(R.id.listitem_title);
            viewHolder.artistTV = convertView.findViewById(R.id.artist);
            viewHolder.albumTV = convertView.findViewById(R.id.album);
            viewHolder.cover = convertView.findViewById(R.id.album_cover);
            if (show_album_cover) {
                viewHolder.cover.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cover.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else { // skip inflation and retrieval of subviews
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset on each bind so a recycled row does not keep an earlier background.
        convertView.findViewById(R.id.ll).setBackgroundColor(sharedPrefs.getSongColorInactive());

        if (item != null) {
            viewHolder.titleTV.setText(item.getTitle());
            viewHolder.titleTV.setTextSize(sharedPrefs.getTextSize());
            viewHolder.titleTV.setTextColor(sharedPrefs.getSongTextColor());
            viewHolder.artistTV.setText(item.getArtist());
            // Artist and album text are one unit smaller than the title.
            viewHolder.artistTV.setTextSize(sharedPrefs.getTextSize() - 1);
            viewHolder.artistTV.setTextColor(sharedPrefs.getSongTextColor());

            if (show_album_cover) {
                // Asks Helper by file name and album whether the album was edited; an edited album
                // takes its cover id from AllSongs.albums inside the loader.
                boolean edited = Helper.checkAlbumEdited(item.file.getName(), item.getAlbum(), true, context);
                // Called on every bind, so a recycled cover view's pending request is replaced by
                // this album.
                imageLoader.DisplayImage(item.getAlbum(), item.album_id, edited, viewHolder.cover);
            }

            if (sharedPrefs.getShowAlbum()) {
                viewHolder.albumTV.setVisibility(View.VISIBLE);
                viewHolder.albumTV.setText(item.getAlbum());
                viewHolder.albumTV.setTextSize(sharedPrefs.getTextSize() - 1);
                viewHolder.albumTV.setTextColor(sharedPrefs.getSongTextColor());
            } else {
                viewHolder.albumTV.setVisibility(View.GONE);
            }

        }
        if (show_album_cover) {
            final LinearLayout ll = convertView.findViewById(R.id.ll);
            // measure(0, 0) measures with UNSPECIFIED specs, giving the row's natural height; the
            // cover's width is set to that height, so a row 120 pixels tall gets a cover 120
            // pixels wide.
            ll.measure(0, 0);
            viewHolder.cover.getLayoutParams().width = ll.getMeasuredHeight();
        }
        return convertView;
    }

    /**
     * Caches subviews on first inflation so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView titleTV;
        public TextView artistTV;
        public TextView albumTV;
        public ImageView cover;
    }
}
