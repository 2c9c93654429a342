/*
 * Feeds strings to a spinner through ArrayAdapter, using spinner_item as the layout for both the
 * closed spinner and its drop-down rows. Both view methods let ArrayAdapter build or reuse the row
 * and put the text into spinner_text, then pass the row through setColors.
 */
package com.selmezo.ressourcen;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.ArrayList;

/**
 * Spinner adapter over the caller's own list, so changes to that list show after
 * notifyDataSetChanged. Rows use the design colours of the other lists.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final SharedPref shp;

    public CustomArrayAdapter(Activity context, ArrayList<String> data) {
        super(context, R.layout.spinner_item, R.id.spinner_text, data);
        setDropDownViewResource(R.layout.spinner_item);
        this.context = context;
        shp = new SharedPref(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return setColors(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setColors(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Runs on reused rows too, so every row gets the current row drawable and song text colour
     * from SharedPref, not the ones it had when first inflated.
     */
    private View setColors(View row) {
        UtilityClass.setDrawableView(row, context);
        ((TextView) row.findViewById(R.id.spinner_text)).setTextColor(shp.getSongTextColor());
        return row;
    }
}
