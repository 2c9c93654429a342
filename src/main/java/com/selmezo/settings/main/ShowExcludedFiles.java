/*
 * Lists the songs found both in AllSongs.excludedSongs and in the database's exclude list, and
 * lets the user tap one to take it off that list. A tap removes the row from the adapter at once
 * and hands the song to AddRemoveSongs, while the database removal runs on its own thread.
 * excludeBool records that at least one song was tapped, and onBackPressed reports this to
 * Settings_Main.
 */
package com.selmezo.settings.main;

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
import com.selmezo.helper.AddRemoveSongs;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterSub;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowExcludedFiles extends Activity {

	private ListView lv;
	private ItemAdapterSub iadapter;
	private Helper helper;
	private boolean excludeBool;
	private Context context;
	private SharedPref sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_excluded_files);

		helper = new Helper(this);

		excludeBool = false;

		sharedPrefs = new SharedPref(this);

		context = this;

		lv = (ListView) findViewById(R.id.excluded_files_lv);

		final List<Item> rowItems = new ArrayList<Item>();

		// Exclusion list from the database; a song from the in-memory map is shown only when its
		// hash appears here, so an entry found in just one of the two sources is left out.
		final List exclFiles = DBHelper.getInstance(context).getExcludeFileList();

		for (Map.Entry<Long, Item> entry : AllSongs.excludedSongs.entrySet()) {
			final Item row_item = entry.getValue();

			if (exclFiles.contains(row_item.hash)) {
				rowItems.add(row_item);
			}

		}

		// Rows come from rowItems; later removals go through the adapter, which then refreshes the
		// list.
		iadapter = new ItemAdapterSub(this, R.layout.listitem_main, rowItems);

		lv.setAdapter(iadapter);

		lv.setOnItemClickListener(mOnItemClickListener);

	}

	@Override
	public void onResume() {
		super.onResume();

		setColors();
	}

	private void setColors() {

		UtilityClass.setStatusBar(context, getWindow());

		((LinearLayout) findViewById(R.id.header)).setBackgroundColor(sharedPrefs.getColorMain());
		findViewById(R.id.line).setBackgroundColor(sharedPrefs.getColorLine());
		((TextView) findViewById(R.id.excluded_files_title)).setTextColor(sharedPrefs.getTextColorSub());
		((TextView) findViewById(R.id.textView2)).setTextColor(sharedPrefs.getTextColorSub());
		((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(sharedPrefs.getColorMain());
		// The list area uses the inactive song color, with one-pixel dividers in the line color.
		lv.setBackgroundColor(sharedPrefs.getSongColorInactive());
		lv.setDivider(new ColorDrawable(sharedPrefs.getColorLine()));
		lv.setDividerHeight(1);

	}

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read from the adapter by position before it is removed from it below.
			final Item item = iadapter.getItem(position);
			// The database removal runs on a worker thread; excludeBool is set here, on the UI
			// thread that reads it. The row leaves the adapter at once, and the song goes to
			// AddRemoveSongs on the UI thread without waiting for the thread.
			excludeBool = true;
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					helper.rmExcludedSong(item);
				}
			});
			t.start();
			iadapter.remove(item);
			iadapter.notifyDataSetChanged();
			new AddRemoveSongs(getApplicationContext()).add(item);

		}
	};

	// Come back to Settings Main Screen
	@Override
	public void onBackPressed() {

		// Always answers RESULT_OK. "EXCL_CLICK" is set to "yes" once a song was tapped;
		// Settings_Main reads this key.
		Intent in = new Intent();
		if (excludeBool) {
			in.putExtra("EXCL_CLICK", "yes");
		}
		setResult(Activity.RESULT_OK, in);
		finish();

	}
}
