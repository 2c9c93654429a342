/*
 * Shows template names as rows, each with a title and three image buttons (eye, delete, okay
 * icons) wired to the show, delete and apply listeners supplied by the caller. getView inflates
 * listitem_template only when no row is recycled, attaches the listeners at that moment and keeps
 * the title TextView in a tag-held holder. On every call it then re-applies the title colour, the
 * tinted button icons and button colours, the row background and the title margin. The same three
 * listener objects serve every row, so they receive only the clicked button view, not the row
 * position.
 */
package com.selmezo.music.itemadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.List;

public class ItemAdapterTemplate extends ArrayAdapter<String> {
	private final Activity context;
	/**
	 * Shared by all rows; set once in the constructor and attached to each newly inflated row.
	 */
	private View.OnClickListener show,delete, apply;
	private SharedPref shp;

	private static class ViewHolderTemplateAdapter {
		TextView titleTV;
	}

	private List<String> objects;

	public ItemAdapterTemplate(Activity context, List<String> objects,View.OnClickListener show,View.OnClickListener delete,View.OnClickListener apply) {
		super(context, R.layout.listitem_template, objects);
		this.objects = objects;
		this.context = context;
		this.shp = new SharedPref(context);
		this.show = show;
		this.delete = delete;
		this.apply = apply;
	}
	
	@NonNull
    @Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
		View v = convertView;
		ViewHolderTemplateAdapter viewHolder;
		// Read before the recycling check; a null entry leaves the title text as it was but still
		// gets styled.
		final String s = objects.get(position);

		if (v == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			v = inflater.inflate(R.layout.listitem_template, null);

			viewHolder = new ViewHolderTemplateAdapter();
			viewHolder.titleTV = v.findViewById(R.id.preview_item_title);

			// Listeners are attached only on inflation; a recycled row already carries them, as
			// they never change.
			v.findViewById(R.id.template_list_item_show).setOnClickListener(show);
			v.findViewById(R.id.template_list_item_delete).setOnClickListener(delete);
			v.findViewById(R.id.template_list_item_apply).setOnClickListener(apply);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderTemplateAdapter) v.getTag();
		}
		
		if (s != null) {
			viewHolder.titleTV.setText(s);
		}
		viewHolder.titleTV.setTextColor(shp.getSongTextColor());
		// Called on every getView, so three drawables are loaded and tinted for each row shown,
		// recycled or not.
		applyColorButtons(v,context);
		UtilityClass.setDrawableView((ViewGroup) v, context);

		// The title sits inside a RelativeLayout here, unlike the buttons, whose params are cast
		// to LinearLayout.LayoutParams.
		RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) viewHolder.titleTV
				.getLayoutParams();
		lpTitle.setMargins(20, 0, 0, 0);
		viewHolder.titleTV.setLayoutParams(lpTitle);

		return v;
	}

	/**
	 * Finds the three buttons in the row, gives each a tinted copy of its icon from
	 * setDrawableColor, then applies setButtonColor to all three. Only the show button gets a
	 * 20-pixel right margin; delete and apply keep their layout margins.
	 */
	private void applyColorButtons(View v, Context c) {
		ImageButton show = v.findViewById(R.id.template_list_item_show);
		ImageButton delete = v.findViewById(R.id.template_list_item_delete);
		ImageButton apply = v.findViewById(R.id.template_list_item_apply);

		// The same two variables are reused for the eye, delete and okay icons in turn; each
		// result is set on its button before being overwritten.
		Drawable myIcon = UtilityClass.getDrawable(R.drawable.eye, c);
		Drawable colorizedIcon = UtilityClass.setDrawableColor(myIcon, c);
		show.setImageDrawable(colorizedIcon);

		myIcon = UtilityClass.getDrawable(R.drawable.delete, c);
		colorizedIcon = UtilityClass.setDrawableColor(myIcon, c);
		delete.setImageDrawable(colorizedIcon);

		myIcon = UtilityClass.getDrawable(R.drawable.okay, c);
		colorizedIcon = UtilityClass.setDrawableColor(myIcon, c);
		apply.setImageDrawable(colorizedIcon);

		UtilityClass.setButtonColor(show, c);
		UtilityClass.setButtonColor(delete, c);
		UtilityClass.setButtonColor(apply, c);

		LinearLayout.LayoutParams lpShow = (LinearLayout.LayoutParams) show
				.getLayoutParams();
		lpShow.setMargins(0, 0, 20, 0);
		show.setLayoutParams(lpShow);
	}
}
