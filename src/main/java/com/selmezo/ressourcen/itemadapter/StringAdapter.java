/*
 * Shows a list of strings, one TextView per row, colored and spaced to the current design. getView
 * follows the view holder pattern: it inflates and tags a row only when none is recycled, then on
 * every call sets the text, a 20 pixel left margin, the background and the song text color.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.List;

public class StringAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final SharedPref shp;
    private List<String> data = null;


    public StringAdapter(Context context, List<String> data) {
        super(context, R.layout.listitem_string, data);
        this.context = context;
        this.data = data;
        shp = new SharedPref(context);
    }


    @NonNull
    @Override
    public View getView(int position, View row, @NonNull ViewGroup parent) {
        StringHolder holder;
        if (row == null) {
            // The context is cast to Activity to reach its inflater, so building this adapter with
            // a non-Activity context fails with a ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.listitem_string, parent, false);
            holder = new StringHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.text_row);
            row.setTag(holder);
        } else
            holder = (StringHolder) row.getTag();

        holder.txtTitle.setText(data.get(position));

        // Abstand
        LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) holder.txtTitle.getLayoutParams();
        rp.setMargins(20, 0, 0, 0);
        holder.txtTitle.setLayoutParams(rp);

        UtilityClass.setDrawableView(row, context);

        holder.txtTitle.setTextColor(shp.getSongTextColor());

        return row;
    }


    private static class StringHolder {
        TextView txtTitle;

    }


}
