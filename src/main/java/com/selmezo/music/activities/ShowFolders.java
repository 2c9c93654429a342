/*
 * Shows the library's song folders, leaving out excluded ones and adding paths known to
 * Duplicates, in German collation order with a song count for each, and returns a tapped folder to
 * the caller in the FOLDER extra. onCreate only wires the views and the search box. onResume
 * rebuilds the lists, counts and listeners each time the screen returns, then reapplies the
 * current search text through setSearchContent, which refills the adapter from the sorted full
 * list. A long press opens a dialog that appends the folder to the drawer.
 */
package com.selmezo.music.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Duplicates;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.MusicFetcher;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterFolder;
import com.selmezo.wittex.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShowFolders extends Activity {
	private ListView lv;
	private EditText in;
	private SharedPref shp;
	private Helper h;
	/**
	 * Full sorted folder list that every search filters from; it is never filtered itself.
	 */
	private List<String> folders;
	/**
	 * List given to the adapter; click and long-click handlers read the chosen folder from it by
	 * list position.
	 */
	private List<String> foldersDisplay;
	private ItemAdapterFolder ad;
	/**
	 * True only when the starting intent carried a BACK extra; onBackPressed reads it.
	 */
	private boolean back;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folders_main);

		context = this;

		Bundle extras = getIntent().getExtras(); 
		// Without extras the field keeps its default of false. Any non-null BACK value sets it to
		// true, whatever the text.
		if(extras != null){
			String back = extras.getString("BACK");
			if(back != null){
				this.back = true;
			}else{
				this.back = false;
			}
		}
		shp = new SharedPref(this);
		h = new Helper(this);

		lv = findViewById(R.id.lv_folders);
		in = findViewById(R.id.folder_search);
		in.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Typing before the first onResume has no adapter to filter, so it is ignored;
				// onResume applies the box text at its end anyway.
				if(ad != null){
					setSearchContent(s.toString());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		setColors();

		// A screen brought back in a new process comes before the library is loaded: it is loaded
		// here first, with its folders and duplicates.
		if(new AllSongs().getSongItems() == null){
			new MusicFetcher(getContentResolver(), getApplicationContext(), null).run();
		}
		DBHelper dbH = DBHelper.getInstance(getApplicationContext());
		List<String> songFolders = dbH.getSongFolders();

		List<String> excluded;
		// The excluded list is read only when the database reports that it exists; otherwise
		// nothing is excluded.
		if(DBHelper.getInstance(context).excludedFoldersExists()){
			excluded = new ArrayList<>(dbH.getExcludedFolderList());
		}else{
			excluded = new ArrayList<>();
		}

		foldersDisplay = new ArrayList<>();
		// Every listed folder gets a key starting at 0, so the later get() calls on these folders
		// never unbox a null.
		HashMap<String, Integer> folderMap = new HashMap<>();
		for(String s: songFolders){
			if(!excluded.contains(s)) {
				foldersDisplay.add(s);
				if(!folderMap.containsKey(s)) {
					folderMap.put(s, 0);
				}
			}
		}

		// Paths from Duplicates are appended only if they are not already in the list, so no
		// folder appears twice.
		for(String name: Duplicates.getPaths()){
			if(!foldersDisplay.contains(name)){
				foldersDisplay.add(name);
				if(!folderMap.containsKey(name)) {
					folderMap.put(name, 0);
				}
			}
		}

		// SECONDARY strength ignores case but keeps accents apart, so "music/" and "Music/" sort
		// as equal while "Musik/" and "Müsik/" differ.
		Collator collator = Collator.getInstance(Locale.GERMAN);
		collator.setStrength(Collator.SECONDARY);
		Collections.sort(foldersDisplay, collator);
		// Search refills the list from this copy, so it keeps the collated order.
		folders = new ArrayList<>(foldersDisplay);

		List<Item> songItems = new AllSongs().getSongItems();
		for(Item item: songItems) {
			// Taking the file name out of the absolute path leaves the parent with its trailing
			// slash, e.g. "/sdcard/Music/a.mp3" gives "/sdcard/Music/"; only paths present as map
			// keys are counted.
			String path = item.file.getAbsolutePath().replace(item.file.getName(), "");
			if (folderMap.containsKey(path)) {
				int amount = folderMap.get(path) + 1;
				folderMap.remove(path);
				folderMap.put(path, amount);
			}
		}

		// Adds the Duplicates count for each shown folder; each of them has a map key, so the sum
		// never starts from null.
		for(String folder: foldersDisplay){
			int amount = Duplicates.countFolder(folder);
			if(amount > 0){
				int sum = folderMap.get(folder) + amount;
				folderMap.remove(folder);
				folderMap.put(folder, sum);
			}
		}

		// The adapter gets the displayed list together with the per-folder counts.
		ad = new ItemAdapterFolder(this, foldersDisplay, folderMap);
		lv.setAdapter(ad);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the tapped folder path under FOLDER with RESULT_OK and closes the
				// screen.
				Intent result = new Intent();
				result.putExtra("FOLDER", foldersDisplay.get(position));
				setResult(RESULT_OK, result);
				finish();
			}});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
									long id){
				// Long press builds a borderless, themed dialog that offers to add this folder to
				// the drawer.
				final Dialog dialog = new Dialog(ShowFolders.this, R.style.CustomDialogTheme);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				GradientDrawable drawable = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);
				if(drawable != null){
					drawable.setStroke(1, shp.getColorLine());
				}
				dialog.getWindow().setBackgroundDrawable(drawable);
				dialog.setContentView(R.layout.dialog_content_longlick);

				TextView title = dialog.findViewById(R.id.dg_longclick_title);
				title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// A repeat limit of -1 scrolls the marquee without end; focusability lets a long
				// path scroll on its one line.
				title.setMarqueeRepeatLimit(-1);
				title.setFocusable(true);
				title.setFocusableInTouchMode(true);
				title.setLines(1);
				title.setHorizontallyScrolling(true);
				title.setWidth(h.getDialogWidth());
				title.setBackgroundColor(shp.getColorMain());
				title.setTextColor(shp.getTextColorSub());
				String folder = foldersDisplay.get(position);
				title.setText(Html.fromHtml("<i><b> " + folder + "</b></i>"));

				Drawable d = UtilityClass.getDrawable(R.drawable.drawer_r_add2, context);
				int color = shp.getSongTextColor();

				float red = (0xff0000 & color) / 65535;
				float green = (0xff00 & color) / 255;
				float blue = color & 0xff;

				// The first four columns are zero, so the icon's own RGB is dropped and replaced
				// by the constant offsets, while alpha passes through unchanged.
				float[] matrix = new float[] { 0, 0, 0, 0, red
											 , 0, 0, 0, 0, green
											 , 0, 0, 0, 0, blue
											 , 0, 0, 0, 1, 0 };

				d.setColorFilter(new ColorMatrixColorFilter(matrix));
				UtilityClass.setBackGround(dialog.findViewById(R.id.dg_add2dr_edit_iv), d);

				LinearLayout add2dr_ll = (LinearLayout) dialog.findViewById(R.id.dg_add2dr_edit_ll);
				add2dr_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Appends the folder at the index equal to the current drawer size, so it
						// becomes the last drawer entry.
						DBHelper.getInstance(context).addDrawerItem(DBHelper.getInstance(context).getDrawerSize(), 3, foldersDisplay.get(position), 0L, true);
						dialog.dismiss();
					}
				});

				UtilityClass.setDrawableView(add2dr_ll, context);

				dialog.findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
				((TextView)dialog.findViewById(R.id.dg_add2dr_edit)).setTextColor(shp.getSongTextColor());

				dialog.show();
				return true;
			}
		});

		// Reapplies the text still in the search box, so a filter survives leaving and returning
		// to the screen.
		setSearchContent(in.getText().toString());
	}

	@Override
	public void onBackPressed(){
		// With the custom back option on and a BACK extra given, back returns HOME=TRUE with
		// RESULT_OK; in every other case it behaves as normal.
		if(shp.getCustomBackOn()) {
			if (this.back) {
				Intent result = new Intent();
				result.putExtra("HOME", "TRUE");
				setResult(Activity.RESULT_OK, result);
				finish();
			} else {
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Applies the theme colours from the preferences; it runs on every resume, so changes made
	 * elsewhere show up on return.
	 */
	private void setColors() {
		UtilityClass.setStatusBar(context, getWindow());
		LinearLayout ll = findViewById(R.id.header);
		ll.setBackgroundColor(shp.getColorMain());
		findViewById(R.id.line).setBackgroundColor(shp.getColorLine());

		TextView title = findViewById(R.id.folders_title);
		title.setTextColor(shp.getTextColorSub());
		in.setTextColor(shp.getTextColorSub());
		in.setHintTextColor(Helper.adjustAlpha(shp.getTextColorSub(), 99.0F));

		ll = findViewById(R.id.ll);
		ll.setBackgroundColor(shp.getColorMain());
		lv.setBackgroundColor(shp.getSongColorInactive());

		lv.setDivider(new ColorDrawable(shp.getColorLine()));
		lv.setDividerHeight(1);
	}

	/**
	 * Keeps folders whose lowercased path contains the lowercased text, e.g. "mus" matches
	 * "/sdcard/Music/"; empty text keeps every folder.
	 */
	private void setSearchContent(String text){
		List<String> folders = new ArrayList<>();
		String fold;
		for(String s: this.folders){
			fold = s.toLowerCase();
			if(fold.contains(text.toLowerCase())){
				folders.add(s);
			}
		}
		// The adapter is cleared and refilled in order, then told to redraw, so the list matches
		// the filter.
		ad.clear();
		for(int i = 0; i < folders.size(); i++){
			ad.insert(folders.get(i), i);
		}
		((ArrayAdapter)lv.getAdapter()).notifyDataSetChanged();
	}
}
