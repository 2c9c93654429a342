/*
 * Shows the songs of one named playlist in a drag-sort list so the user can reorder them, and
 * writes the new order back to the database when the user leaves with back. onCreate reads the
 * playlist name from the intent extra "NAME", loads its items through Helper and binds them to an
 * ItemAdapterSub. initContent then sets the title and hooks the drop listener, which moves items
 * inside the adapter and marks that something changed. onBackPressed rewrites the stored playlist
 * from the adapter order only after at least one drop. Colours come from SharedPref and are
 * applied again on every resume and after a configuration change.
 */
package com.selmezo.changeOrder;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterSub;
import com.selmezo.wittex.R;

import java.util.List;

public class ChangeOrderActivity extends ListActivity {
	private String PLNAME;
	private ItemAdapterSub iadapter = null;
	private Context context;
	/**
	 * Item count at load time, used as the loop bound when saving; a drop only moves items, so the
	 * adapter size stays equal to it.
	 */
	private int count;

	/**
	 * Set by any drop, even one where from equals to, and it is the only thing that decides
	 * whether the playlist is rewritten on back.
	 */
	private boolean changesDone;
	private SharedPref sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_order_main);
		sharedPrefs = new SharedPref(this);

		changesDone = false;

		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("NAME")) {
			PLNAME = extras.getString("NAME");
		}

		List<Item> items = new Helper(context).getPlaylistList(PLNAME);
		count = items.size();

		iadapter = new ItemAdapterSub(this, R.layout.listitem_handle_left, items);

		setListAdapter(iadapter);

		initContent();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so colours changed in the settings while this screen was in the
		// background show when it comes back.
		setColors();
		super.onResume();
	}

	private void setColors() {
		UtilityClass.setStatusBar(this.context, getWindow());

		Drawable drawable = UtilityClass.getDrawable(R.drawable.drag, this.context);

		int color = sharedPrefs.getSongTextColor();
		float colorScaleRed = (color & 0x00FF0000) / 65535;
		float colorScaleGreen = (color & 0x0000FF00) / 255;
		float colorScaleBlue = color & 0x000000FF;

		// In this 4x5 matrix every colour column is zero and the three scales sit in the translate
		// column, so each drawn pixel of the drag handle gets the same RGB whatever its own
		// colour, while the fourth row keeps its alpha.
		float[] colorMatrix = new float[] { 0, 0, 0, 0,
				colorScaleRed, 0, 0, 0, 0, colorScaleGreen, 0, 0, 0, 0,
				colorScaleBlue, 0, 0, 0, 1, 0 };

		drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

		((LinearLayout) this.findViewById(R.id.header)).setBackgroundColor(sharedPrefs.getColorMain());
		findViewById(R.id.line).setBackgroundColor(sharedPrefs.getColorLine());

		((TextView) this.findViewById(R.id.pl_title))
				.setTextColor(sharedPrefs.getTextColorSub());
		((TextView) this.findViewById(R.id.pl_sub)).setTextColor(sharedPrefs.getTextColorSub());

		((RelativeLayout) this.findViewById(R.id.rl)).setBackgroundColor(sharedPrefs.getColorMain());

		ListView list = getListView();
		list.setBackgroundColor(sharedPrefs.getSongColorInactive());
		list.setDivider(new ColorDrawable(sharedPrefs.getColorLine()));
		list.setDividerHeight(1);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflating the layout again replaces the views, so the colors, the title and the drop
		// listener have to be applied again; ListActivity sets the adapter on the new list itself.
		setContentView(R.layout.change_order_main);
		setColors();
		initContent();
	}

	private void initContent() {

		((TextView) this.findViewById(R.id.pl_title)).setText(PLNAME);

		DragSortListView lv = (DragSortListView) getListView();
		lv.setDropListener(onDrop);
	}

	private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			changesDone = true;
			// Removing and then inserting at to puts the item at index to of the list without it;
			// for example from 0 to 2 on [A,B,C] gives [B,C] and then [B,C,A].
			Item item = iadapter.getItem(from);

			iadapter.notifyDataSetChanged();
			iadapter.remove(item);
			iadapter.insert(item, to);

		}
	};

	@Override
	public void onBackPressed() {
		if (changesDone) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			// The whole playlist is dropped and every song is re-added with its adapter index as
			// the position, so the stored order becomes the on-screen order, for example [B,C,A]
			// is stored as B at 0, C at 1 and A at 2.
			dbHelper.removePlaylist(PLNAME);

			Item item;
			for (int i = 0; i < this.count; i++) {
				item = iadapter.getItem(i);
				dbHelper.addSongToPlaylist(PLNAME, item.getTitle(), item.getArtist(), i, item.hash);
			}
		}
		// Reached on both paths; the activity finishes itself instead of calling the superclass
		// back handling.
		finish();
	}
}
