/*
 * Shows the Option rows of the file and folder choosers in a list, each with its name and an icon
 * picked by the kind of entry, colored from the saved theme. getView reuses a recycled row when
 * the list view offers one, else inflates the row layout, then fills the title and icon from the
 * Option at that position. Folder icons get a color filter built from the song text color stored
 * in SharedPref.
 */
package com.selmezo.filehandle;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.List;

class FileArrayAdapter extends ArrayAdapter<Option>{

	private final Context context;
    private final List<Option> items;
	private final SharedPref shp;

	public FileArrayAdapter(Context context, List<Option> objects) {
		super(context, R.layout.listitem_file_explorer, objects);

		this.context = context;
        items = objects;
		shp = new SharedPref(context);
	}

	/**
	 * Reads from the same list handed to the superclass, so positions match the rows the list view
	 * shows.
	 */
	public Option getItem(int i)
	{
		return items.get(i);
	}


	public View getView(int position, View convertView, ViewGroup parent)
	{
	    // assign the view we are converting to a local variable
	    View view = convertView;

	    // first check to see if the view is null. if so, we have to inflate it.
	    if (view == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflated once per new row; later calls get this row back through convertView and
	            // only refill it.
	            view = inflater.inflate(R.layout.listitem_file_explorer, null);
	    }

        Option o = items.get(position);
	    if (o != null) {
			TextView text = view.findViewById(R.id.listitem_title);
			ImageView image = view.findViewById(R.id.file_icon);

			if (text != null) {
				text.setText(o.getName());
			}

			// Order matters: the design check comes first, so any path ending in wttx gets the
			// design icon. The '..' row, which the choosers build with both the folder and root
			// flags set, must be caught by isRootFolder before isFolder.
			if (o.isWittexDesign()) {
				image.setImageDrawable(UtilityClass.getDrawable(R.drawable.file_wittex, context));
			} else if (o.isRootFolder()) {
				image.setImageDrawable(getDrawable(true));
			} else if (o.isFolder()) {
				image.setImageDrawable(getDrawable(false));
			} else {
				image.setImageDrawable(UtilityClass.getDrawable(R.drawable.file, context));
			}

			// Text color is reapplied on every bind, so a recycled row picks up a changed theme.
			text.setTextColor(shp.getSongTextColor());

			UtilityClass.setDrawableView((ViewGroup) view, context);
		}

	    return view;
	}

	// folder icon tinted with the song text color
	private Drawable getDrawable(boolean rootFolder) {
		Drawable drawable;
		if (rootFolder) {
			drawable = UtilityClass.getDrawable(R.drawable.folder, context);
		} else {
			drawable = UtilityClass.getDrawable(R.drawable.folder, context);
		}

		int color = shp.getSongTextColor();

		float r = (color & 0x00FF0000) / 65535;
		float g = (color & 0x0000FF00) / 255;
		float b = color & 0x000000FF;

		// In this 4x5 color matrix each color row has zeros in its first four columns and a
		// constant in the fifth, so every pixel's red, green and blue become r, g and b while
		// alpha passes through; the icon becomes one flat color that keeps its shape.
		float[] colorTransform = {
				0, 0, 0, 0, r,
				0, 0, 0, 0, g,
				0, 0, 0, 0, b,
				0, 0, 0, 1, 0};

		drawable.setColorFilter(new ColorMatrixColorFilter(colorTransform));

		return drawable;
	}

}
