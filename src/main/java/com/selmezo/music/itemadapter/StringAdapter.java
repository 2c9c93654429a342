/*
 * Lists plain strings, one TextView per row from listitem_string, reusing recycled rows through a
 * tag-held holder. Each call sets the text, a 20-pixel left margin, the row background and the
 * text colour from SharedPref. The context passed in must be an Activity, since getView casts it
 * to get a LayoutInflater.
 */
package com.selmezo.music.itemadapter;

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
    /**
     * The same list handed to ArrayAdapter, so changes made through the adapter show up here too.
     */
    private List<String> data = null;
    private final SharedPref shp;
    
    private static class StringHolder{
    	TextView txtTitle;
    }
 
    public StringAdapter(Context context, List<String> data) {
        super(context, R.layout.listitem_string, data);
        this.context = context;
        this.data = data;
        shp = new SharedPref(context);
    }
 
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        StringHolder holder;
 
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing parent with attachToRoot false keeps the layout root's params without adding
            // the row to the list itself.
            row = inflater.inflate(R.layout.listitem_string, parent, false);
 
            holder = new StringHolder();
            holder.txtTitle = row.findViewById(R.id.text_row);
 
            row.setTag(holder);
        }else{
        	holder = (StringHolder) row.getTag(); 
        }

        // Text is set on every call so a recycled row shows the string for its new position.
        holder.txtTitle.setText(data.get(position));
        
        // The TextView's parent must be a LinearLayout, or this cast throws.
        LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) holder.txtTitle
				.getLayoutParams();
		lpTitle.setMargins(20, 0, 0, 0);
		holder.txtTitle.setLayoutParams(lpTitle);
		
        UtilityClass.setDrawableView(row, context);
        holder.txtTitle.setTextColor(shp.getSongTextColor());
 
        return row;
    }
}
