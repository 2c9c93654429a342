/*
 * Renders song Items with the text and background colours passed to the constructor instead of the
 * stored colour preferences, while text size and album visibility still come from SharedPref. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.wittex.R;

import java.util.List;

public class ItemAdapterPreview extends ArrayAdapter<Item> {

	private final Activity context;
	private final List<Item> objects;
	private final SharedPref sharedPrefs;
	/**
	 * color_active holds the text colour and color_inactive the row background.
	 */
	private final int color_inactive, color_active;
	
	static class ViewHolder {
	    public TextView titleTV;
	    public TextView artistTV;
	    public TextView albumTV;
	}

	/**
	 * textColor becomes the text colour and backgroundColor the row background.
	 */
	public ItemAdapterPreview(Activity context, List<Item> objects, int textColor, int backgroundColor) {
		super(context, R.layout.listitem_main, objects);
		this.objects = objects;
		this.context = context;
		sharedPrefs = new SharedPref(context);
		color_active = textColor; 
		color_inactive = backgroundColor;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item = objects.get(position);
		ViewHolder viewHolder;
		if (convertView == null) { // a view has not already been created 
			LayoutInflater layoutInflater = context.getLayoutInflater();
		    convertView = layoutInflater.inflate(R.layout.listitem_main, null);
		    viewHolder = new ViewHolder();
		    viewHolder.titleTV = (TextView)convertView.findViewById(R.id.listitem_title);
		    viewHolder.artistTV = (TextView)convertView.findViewById(R.id.artist);
		    viewHolder.albumTV = (TextView)convertView.findViewById(R.id.album);
		    convertView.setTag(viewHolder);
		} else { // skip inflation and retrieval of subviews
		    viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, even for a null item, so recycled rows always take the given
		// background.
		convertView.findViewById(R.id.ll).setBackgroundColor(color_inactive);
		
		if (item != null) {
			viewHolder.titleTV.setText(item.getTitle());
			viewHolder.titleTV.setTextSize(sharedPrefs.getTextSize());
			viewHolder.titleTV.setTextColor(color_active);
			viewHolder.artistTV.setText(item.getArtist());
			// Artist and album text are one unit smaller than the title.
			viewHolder.artistTV.setTextSize(sharedPrefs.getTextSize() - 1);
			viewHolder.artistTV.setTextColor(color_active);
			// Visibility is set both ways on each bind so a recycled row matches the current
			// preference.
			if (sharedPrefs.getShowAlbum()) {
				viewHolder.albumTV.setVisibility(View.VISIBLE);
				viewHolder.albumTV.setText(item.getAlbum());
				viewHolder.albumTV.setTextSize(sharedPrefs.getTextSize() - 1);
				viewHolder.albumTV.setTextColor(color_active);
			} else {
				viewHolder.albumTV.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
