/*
 * Renders a list of Item objects as rows showing title, artist and an optional album line, styled
 * from SharedPref. getView inflates the layout given to the constructor only when no recycled row
 * is passed in, and caches its three TextViews in a ViewHolder stored as the row's tag. Every call
 * then re-applies the background, texts, text size, colour, album visibility and left margins, so
 * a recycled row never keeps another item's styling.
 */
package com.selmezo.music.itemadapter;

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
	 * Layout inflated for each new row; it must contain listitem_title, artist and album
	 * TextViews, each inside a LinearLayout, because getView casts their layout params to
	 * LinearLayout.LayoutParams.
	 */
	private final int viewResId;
	private final List<Item> objects;
	private final SharedPref shp;

	/**
	 * Holds the three lookups so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView titleTV;
		TextView artistTV;
		TextView albumTV;
	}

	public ItemAdapterSub(Activity context, int textViewResourceId, List<Item> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context = context;
		this.viewResId = textViewResourceId;
		shp = new SharedPref(context);
	}
	
	@NonNull
    @Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// A null parent means the layout root's own layout params are not applied when
			// inflating.
			v = inflater.inflate(viewResId, null);

			viewHolder = new ViewHolder();
			viewHolder.titleTV = v.findViewById(R.id.listitem_title);
			viewHolder.artistTV = v.findViewById(R.id.artist);
			viewHolder.albumTV = v.findViewById(R.id.album);
			
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		// Runs on new and recycled rows alike; the cast requires the layout root to be a
		// ViewGroup.
		UtilityClass.setDrawableView((ViewGroup) v, context);
		
		Item i = objects.get(position);

		if (i != null) {
			viewHolder.titleTV.setText(i.getTitle());
			viewHolder.artistTV.setText(i.getArtist());
			// Artist and album use one size below the title, so a stored size of 16 gives 16 for
			// the title and 15 for the others.
			viewHolder.titleTV.setTextSize(shp.getTextSize());
			viewHolder.artistTV.setTextSize(shp.getTextSize()-1);
			viewHolder.titleTV.setTextColor(shp.getSongTextColor());
			viewHolder.artistTV.setTextColor(shp.getSongTextColor());
			
			// Visibility is set in both branches because a recycled row may come from a call where
			// the other branch ran.
			if (shp.getShowAlbum()) {
				viewHolder.albumTV.setVisibility(View.VISIBLE);
				viewHolder.albumTV.setText(i.getAlbum());
				viewHolder.albumTV.setTextSize(shp.getTextSize()-1);
				viewHolder.albumTV.setTextColor(shp.getSongTextColor());
			}else{
				viewHolder.albumTV.setVisibility(View.GONE);
			}
		}

		LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) viewHolder.titleTV
				.getLayoutParams();
		// setMargins takes pixels, so this is a 20-pixel left indent, not density-scaled.
		lpTitle.setMargins(20, 0, 0, 0);
		viewHolder.titleTV.setLayoutParams(lpTitle);

		LinearLayout.LayoutParams lpArtist = (LinearLayout.LayoutParams) viewHolder.artistTV
				.getLayoutParams();
		lpArtist.setMargins(20, 0, 0, 0);
		viewHolder.artistTV.setLayoutParams(lpArtist);

		LinearLayout.LayoutParams lpAlbum = (LinearLayout.LayoutParams) viewHolder.albumTV
				.getLayoutParams();
		lpAlbum.setMargins(20, 0, 0, 0);
		viewHolder.albumTV.setLayoutParams(lpAlbum);
		return v;
	}
}
