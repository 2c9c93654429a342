/*
 * Binds quoted folder path strings to list rows that show the folder's last path segment, the raw
 * stored string and a tinted checkbox. Whether a row looks ticked is read by position from the
 * static array ExcludeFolders.checked, so that array must be at least as long as the list and in
 * the same order. Rows are recycled through a ViewHolder kept in the view tag, and every bind
 * reapplies margins, UtilityClass drawable theming and the preferred song text colour.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.settings.main.ExcludeFolders;
import com.selmezo.wittex.R;

import java.util.List;

/**
 * Shows folders with a checkbox whose state comes from {@link
 * com.selmezo.settings.main.ExcludeFolders}.
 * The stored string has a " at the start and the end, which is stripped for the folder name.
 */
public class ExcludeFolderAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final LayoutInflater inflater;
    private final List<String> data;
    /**
     * Read on every bind and in setCheckBox, so a changed text colour shows the next time a row is
     * drawn.
     */
    private final SharedPref sharedPrefs;

    public ExcludeFolderAdapter(Activity context, List<String> data) {
        // getView inflates a different layout itself, so this id is not the one used for rows
        // drawn by getView.
        super(context, R.layout.listitem_string_with_number, data);
        this.data = data;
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
            convertView = inflater.inflate(R.layout.listitem_excludefolder_checkbox, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.text_row);
            viewHolder.path = convertView.findViewById(R.id.text_path);
            viewHolder.check = convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        } else { // skip inflation and retrieval of subviews
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Margins are set on every bind, recycled or not, giving a left margin of 20 pixels; the
        // casts require both text views to sit in LinearLayouts.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.text.getLayoutParams();
        layoutParams1.setMargins(20, 0, 0, 0);
        viewHolder.text.setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.path.getLayoutParams();
        layoutParams2.setMargins(20, 0, 0, 0);
        viewHolder.path.setLayoutParams(layoutParams2);

        UtilityClass.setDrawableView((ViewGroup) convertView, context);
        // Shows only what follows the last slash, so /sdcard/Music shows Music; with no slash
        // lastIndexOf gives -1 and the whole name is shown.
        viewHolder.text.setText(folderCleaned.substring(folderCleaned.lastIndexOf("/") + 1));
        // The path line shows the stored string as is, quotes included.
        viewHolder.path.setText(path);
        // The checked look comes from the shared array by position, not from the adapter's data.
        setCheckBox(ExcludeFolders.checked[position], viewHolder.check);
        viewHolder.text.setTextColor(sharedPrefs.getSongTextColor());
        viewHolder.path.setTextColor(sharedPrefs.getSongTextColor());
        return convertView;
    }

    /**
     * Chooses the on or off drawable from the flag, then applies a colour matrix whose first four
     * columns are zero, so the output colour comes only from the offset column built from the
     * preference colour.
     */
    private void setCheckBox(boolean checked, CheckBox check) {
        Drawable drawable;
        if (checked) {
            drawable = UtilityClass.getDrawable(R.drawable.check_on, context);
        } else {
            drawable = UtilityClass.getDrawable(R.drawable.check_off, context);
        }
        int color = sharedPrefs.getSongTextColor();
        // paints the drawable in the song text colour, keeping its alpha
        float[] colorMatrix = {
                0, 0, 0, 0, (0xff0000 & color) / 65535,
                0, 0, 0, 0, (0xff00 & color) / 255,
                0, 0, 0, 0, 0xff & color,
                0, 0, 0, 1, 0};
        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // Only the button drawable is set; the CheckBox's own checked state is not touched here,
        // so the tick a user sees comes from the drawable alone.
        check.setButtonDrawable(drawable);
    }

    /**
     * Caches the three subviews on first inflation so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView text;
        public TextView path;
        public CheckBox check;
    }
}
