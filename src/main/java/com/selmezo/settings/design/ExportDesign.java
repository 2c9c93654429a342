/*
 * Lists the saved design names from the database with a "current design" entry on top, and opens
 * the export folder chooser for the tapped entry. Row 0 sends the marker "activeDesign" as the
 * "exportDesign" extra; any other row sends its name from the adapter. Screen colors come from the
 * stored preferences on each resume, not from a design.
 */
package com.selmezo.settings.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.filehandle.FolderChooser_Export;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.StringAdapter;
import com.selmezo.wittex.R;

import java.util.List;

public class ExportDesign extends Activity {

    private Context context;
    private SharedPref sharedPrefs;

    private ListView lv;
    private StringAdapter mArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_design_export);
        context = this;
        sharedPrefs = new SharedPref(this);

        lv = findViewById(R.id.sett_design_export_lv);
        // The returned list is changed in place below, so it must be mutable; inserting at 0
        // shifts each stored name down one slot, so adapter positions 1 and up map to saved
        // designs.
        List<String> designNames = DBHelper.getInstance(this).getDesignNames();
        designNames.add(0, context.getResources().getString(R.string.current_design));

        mArrayAdapter = new StringAdapter(this, designNames);
        lv.setAdapter(mArrayAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> a, final View v, final int pos, final long id) {
                // Position 0 is the inserted entry, so it is sent as a fixed marker rather than
                // its localized label.
                if (pos == 0) {
                    Intent i = new Intent(context, FolderChooser_Export.class);
                    i.putExtra("exportDesign", "activeDesign");
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, FolderChooser_Export.class);
                    i.putExtra("exportDesign", mArrayAdapter.getItem(pos));
                    context.startActivity(i);
                }
            }
        });
    }

    /**
     * Repainting on each resume lets preference changes made elsewhere show when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        setColors();
    }

    private void setColors() {
        UtilityClass.setStatusBar(context, getWindow());
        LinearLayout ll = findViewById(R.id.header);
        ll.setBackgroundColor(sharedPrefs.getColorMain());
        findViewById(R.id.line).setBackgroundColor(sharedPrefs.getColorLine());

        ((TextView) findViewById(R.id.sett_design_export_title)).setTextColor(sharedPrefs.getTextColorSub());
        ((TextView) findViewById(R.id.sett_design_export_sub)).setTextColor(sharedPrefs.getTextColorSub());

        ll = findViewById(R.id.ll);
        ll.setBackgroundColor(sharedPrefs.getColorMain());

        // The list uses the inactive song color as its background and the line color for 1-pixel
        // dividers.
        lv.setBackgroundColor(sharedPrefs.getSongColorInactive());
        lv.setDivider(new ColorDrawable(sharedPrefs.getColorLine()));
        lv.setDividerHeight(1);
    }
}
