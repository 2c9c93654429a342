/*
 * Exports a design, either the colors currently in use or a stored template, as a .wttx file in a
 * folder the user picks. onCreate gathers the twelve color values from SharedPref or from
 * DBHelper, depending on the "exportDesign" extra. The user then browses folders, with history
 * kept in dirStack. The done button is shown only for writable folders, and pressing it writes the
 * values into the current folder and closes the activity on success.
 */
package com.selmezo.filehandle;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class FolderChooser_Export extends ListActivity{

	private TextView tv_dir;
	private File currentDir;
	private FileArrayAdapter adapter;
	private Button butt_done;
	
	private Stack<File> dirStack = new Stack<File>();
	
	private Helper h;
	private SharedPref shp;
	private List<Integer> list;
	private String design;
    private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folderchooser);

		context = this;
		shp = new SharedPref(this);
		
		// The extra is either the marker "activeDesign" or a template name, and it also becomes
		// the base of the file name.
		design = getIntent().getStringExtra("exportDesign");
		if (design.equals("activeDesign")) {
			// Index order here is the order the values are written to the file; the importer reads
			// them back in the same order into its twelve-int array.
			list = new ArrayList<>();
			list.add(0, shp.getSongColor());
			list.add(1, shp.getSongColorInactive());
			list.add(2, shp.getColorMain());
			list.add(3, shp.getButtonColor());
			list.add(4, shp.getButtonColorInactive());
			list.add(5, shp.getSeekbarColor());
			list.add(6, shp.getSongTextColor());
			list.add(7, shp.getColorLine());
			list.add(8, shp.getTextColorSub());
			list.add(9, shp.getColorScrollbar());
			list.add(10, shp.getShuffleRepeatOn());
			list.add(11, shp.getActiveSongColor());
		} else {
			DBHelper db = DBHelper.getInstance(this);
			list = db.getColorsFromTemplate(design);
		}
		h = new Helper(this);
		butt_done = findViewById(R.id.folderchooser_select);
		tv_dir = (TextView)findViewById(R.id.folderchooser_sub);
		// From Android N on, browsing starts at external storage; below that it starts at
		// "/storage/", which gets no '..' row.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			currentDir = Environment.getExternalStorageDirectory();
		} else {
			currentDir = new File("/storage/");
		}
		fill(currentDir);
		UtilityClass.setButtonColor(butt_done,context);
		butt_done.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A file that could not be written is not reported as saved, and the folder stays open.
				String saved = saveFile(list, currentDir.getAbsolutePath());
				if (saved != null) {
					h.ToastMaster(getString(R.string.design_successfully_saved, saved));
					finish();
				}
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        setColors();
    }

	private void setColors() {
		UtilityClass.setStatusBar(context,getWindow());
		((LinearLayout) findViewById(R.id.header)).setBackgroundColor(shp.getColorMain());
		findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
		findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
		((TextView) findViewById(R.id.folderchooser_title)).setTextColor(shp.getTextColorSub());
		((TextView) findViewById(R.id.folderchooser_sub)).setTextColor(shp.getTextColorSub());
		UtilityClass.setButtonColor(butt_done,context);
		UtilityClass.setDrawableView((LinearLayout) findViewById(R.id.ll),context);
		getListView().setBackgroundColor(shp.getSongColorInactive());
		getListView().setDivider(new ColorDrawable(shp.getColorLine()));
		getListView().setDividerHeight(1);
	}

	private void fill(File f)
	{

		// Saving is offered only where the app can write; the button's visibility is refreshed on
		// every folder change.
		if(!f.canWrite()){
			butt_done.setVisibility(View.GONE);
		}
		else
		{
			butt_done.setVisibility(View.VISIBLE);
		}
		
		File[]dirs = f.listFiles();
		tv_dir.setText(f.getAbsolutePath());
		
		List<Option> dir = new ArrayList<Option>();
		List<Option> fls = new ArrayList<Option>();
		// listFiles() returns null for folders that cannot be read
		if (dirs != null) {
			for(File ff: dirs)
			{ 
			   if(ff.isDirectory())
			   	{
                         dir.add(new Option(ff.getName() + "/", ff.getAbsolutePath(), true, false));
			   	}
				else
				   	{
                        fls.add(new Option(ff.getName(), ff.getAbsolutePath(), false, false));
				   	}
			}
		}
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		if(!f.getName().equals("storage")) {
            dir.add(0, new Option("..", f.getParent(), true, true));
		}
		adapter = new FileArrayAdapter(FolderChooser_Export.this,dir);
		this.setListAdapter(adapter);
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Option o = adapter.getItem(position);
		// File rows have no branch here, so tapping a file does nothing.
		if (o.isFolder()) {
            dirStack.push(currentDir);
			currentDir = new File(o.getPath());
			fill(currentDir);
		} else if (o.isRootFolder()) {
			currentDir = dirStack.pop();
			fill(currentDir);
		}
	}


	public void onBackPressed() {
		if (dirStack.size() == 0) {
			finish();
		} else {
			currentDir = dirStack.pop();
			fill(currentDir);
		}
	}

	private String saveFile(List<Integer> list, String path) {
		String save_str = "";
		// Spaces are removed and slashes become underscores, so "My Design/2" becomes
		// "MyDesign_2.wttx".
		String title = design.replaceAll(" ", "").replaceAll("/", "_") + ".wttx";
		File file = new File(path, title);
		int int_title = 1;

		// When that name exists, a counter starting at 1 is appended with no space, giving
		// "MyDesign_21.wttx", then "MyDesign_22.wttx", until a free name is found.
		while (file.exists()) {
			title = design.replaceAll(" ", "").replaceAll("/", "_") + int_title + ".wttx";
			file = new File(path, title);
			int_title++;
		}
		
		// Every value is followed by ";", the last one included, so [1, 2] gives "1;2;".
		for (Integer i : list) {
			save_str += i + ";";
		}

		try {
		    FileOutputStream f = new FileOutputStream(file);
		    f.write(save_str.getBytes());
		    f.close();
		} catch (Exception e) { e.printStackTrace(); return null; }
		return file.getAbsolutePath();
	}
}
