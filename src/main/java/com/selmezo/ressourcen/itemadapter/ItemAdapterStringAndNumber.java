/*
 * Shows one string per row with a number beside it. The constructor chosen sets the number source:
 * a map keyed by the row string, or a list read by position that must be at least as long as the
 * data. The hash flag records which constructor ran, and the other source stays null, so getView
 * reads only the one that was given.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.HashMap;
import java.util.List;

public class ItemAdapterStringAndNumber extends ArrayAdapter<String> {
    private final Activity context;
    private final List<String> data;
    private final SharedPref sharedPrefs;

    private List<Integer> numbers;
    private HashMap<String, Integer> numbersHash;
    /**
     * True only after the map constructor; the list constructor leaves it false.
     */
    private boolean hash = false;

    public ItemAdapterStringAndNumber(Activity context, List<String> data, HashMap<String, Integer> numbersHashMap) {
        super(context, R.layout.listitem_string_with_number, data);
        this.data = data;
        // Selects map lookup in getView.
        hash = true;
        this.numbersHash = numbersHashMap;
        this.context = context;
        sharedPrefs = new SharedPref(context);
    }

    public ItemAdapterStringAndNumber(Activity context, List<String> data, List<Integer> numbers) {
        super(context, R.layout.listitem_string_with_number, data);
        this.data = data;
        // Read by position, so it must stay aligned with data.
        this.numbers = numbers;
        this.context = context;
        sharedPrefs = new SharedPref(context);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) { // a view has not already been created
            LayoutInflater layoutInflater = context.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.listitem_string_with_number, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.text_row);
            viewHolder.number = convertView.findViewById(R.id.text_number);
            convertView.setTag(viewHolder);
        } else { // skip inflation and retrieval of subviews
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UtilityClass.setDrawableView((ViewGroup) convertView, context);

        viewHolder.text.setText(data.get(position));
        if (hash) {
            // Keyed by the row text, so duplicate strings show the same number.
            viewHolder.number.setText(context.getString(R.string.int_to_string, numbersHash.get(data.get(position))));
        } else {
            // Indexed by position; a shorter list throws for later rows.
            viewHolder.number.setText(context.getString(R.string.int_to_string, numbers.get(position)));
        }
        viewHolder.text.setTextColor(sharedPrefs.getSongTextColor());
        viewHolder.number.setTextColor(sharedPrefs.getSongTextColor());
        // The number gets a right margin and the text a left margin of 20 pixels; both casts
        // require a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.number.getLayoutParams();
        layoutParams.setMargins(0, 0, 20, 0);
        viewHolder.number.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewHolder.text.getLayoutParams();
        layoutParams1.setMargins(20, 0, 0, 0);
        viewHolder.text.setLayoutParams(layoutParams1);
        return convertView;
    }

    private static class ViewHolder {
        public TextView text;
        public TextView number;
    }
}
