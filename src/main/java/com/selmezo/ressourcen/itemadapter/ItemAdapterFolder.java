/*
 * Lists folders, each row showing the folder's last path segment, the raw stored string and a
 * count looked up in numbersHash by that stored string. Rows are recycled through a ViewHolder,
 * and every bind reapplies UtilityClass drawable theming, the preferred text colour and margins.
 * The map's keys must match the list strings exactly, quotes included.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.HashMap;
import java.util.List;

/** The stored string has a " at the start and the end, which is stripped for the folder name.
  */
public class ItemAdapterFolder extends ArrayAdapter<String> {
    private final Activity context;
    private final LayoutInflater inflater;
    private final List<String> data;
    private final SharedPref sharedPrefs;

    /**
     * Keyed by the stored string with its quotes, not by the cleaned folder name.
     */
    private HashMap<String, Integer> numbersHash;

    public ItemAdapterFolder(Activity context, List<String> data, HashMap<String, Integer> numbersHashMap) {
        super(context, R.layout.listitem_folder, data);
        this.data = data;
        this.numbersHash = numbersHashMap;
        this.context = context;
        sharedPrefs = new SharedPref(context);
        inflater = context.getLayoutInflater();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        String path = data.get(position);
        // Drops the first and last character, so "\"/sdcard/Music\"" becomes /sdcard/Music; a
        // string shorter than two characters makes substring throw.
        String folderCleaned = path.substring(1, path.length() - 1);

        ViewHolder viewHolder;
        if (convertView == null) { // a view has not already been created
            convertView = inflater.inflate(R.layout.listitem_folder, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.text_row);
            viewHolder.number = convertView.findViewById(R.id.text_number);
            viewHolder.path = convertView.findViewById(R.id.text_path);
            convertView.setTag(viewHolder);
        } else { // skip inflation and retrieval of subviews
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UtilityClass.setDrawableView((ViewGroup) convertView, context);
        // Shows only what follows the last slash, so /sdcard/Music shows Music; with no slash the
        // whole name is shown.
        viewHolder.text.setText(folderCleaned.substring(folderCleaned.lastIndexOf("/") + 1));
        viewHolder.path.setText(path);
        // Looks the count up with the raw stored string, so a key without quotes would not match.
        viewHolder.number.setText(context.getString(R.string.int_to_string, numbersHash.get(data.get(position))));
        viewHolder.text.setTextColor(sharedPrefs.getSongTextColor());
        viewHolder.number.setTextColor(sharedPrefs.getSongTextColor());
        viewHolder.path.setTextColor(sharedPrefs.getSongTextColor());

        // Text and path get a left margin of 20 pixels inside LinearLayouts; the number gets a
        // right margin of 20 inside a RelativeLayout, and each cast requires that parent type.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.text.getLayoutParams();
        layoutParams1.setMargins(20, 0, 0, 0);
        viewHolder.text.setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.path.getLayoutParams();
        layoutParams2.setMargins(20, 0, 0, 0);
        viewHolder.path.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.number.getLayoutParams();
        layoutParams.setMargins(0, 0, 20, 0);
        viewHolder.number.setLayoutParams(layoutParams);

        return convertView;
    }

    private static class ViewHolder {
        public TextView text;
        public TextView number;
        public TextView path;
    }
}
