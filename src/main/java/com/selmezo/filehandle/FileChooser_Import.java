/*
 * Lets the user browse external storage and import a saved design file as a new design template.
 * fill lists one folder, with subfolders first, then files, each group sorted by name ignoring
 * case, and a '..' row on top. Opening a folder pushes the folder being left onto dirStack, and
 * the back key pops it. Picking a .wttx file reads twelve semicolon-separated integers, stores
 * them under a file-derived title that is not yet in use, and reports the result in a toast.
 */
package com.selmezo.filehandle;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class FileChooser_Import extends ListActivity{

	private TextView tv_dir;
	private File currentDir;
	private FileArrayAdapter adapter;
	private Button butt_cancel;
	
	/**
	 * History of folders left behind, used by onBackPressed to step back one level at a time.
	 */
	private Stack<File> dirStack = new Stack<>();
	
	private Helper h;
	private SharedPref shp;
    private Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filechooser);

		context = this;
		shp = new SharedPref(this);
		
		tv_dir = findViewById(R.id.filechooser_sub);
		// Browsing starts at the external storage root.
		currentDir = Environment.getExternalStorageDirectory();
		fill(currentDir);
		h = new Helper(this);
		butt_cancel = findViewById(R.id.filechooser_cancel);
		butt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                finish();
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        // Colors are applied on every resume, not just on create, so theme changes made elsewhere
        // show when the user returns.
        setColors();
    }

    private void setColors() {
        UtilityClass.setStatusBar(context,getWindow());
        ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(shp.getColorMain());
        findViewById(R.id.line).setBackgroundColor(shp.getColorLine());
        findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
        ((TextView) findViewById(R.id.filechooser_title)).setTextColor(shp.getTextColorSub());
        ((TextView) findViewById(R.id.filechooser_sub)).setTextColor(shp.getTextColorSub());
        getListView().setBackgroundColor(shp.getSongColorInactive());
        getListView().setDivider(new ColorDrawable(shp.getColorLine()));
        getListView().setDividerHeight(1);
        UtilityClass.setButtonColor(butt_cancel,context);
        ((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(shp.getColorMain());
    }


	private void fill(File f)
	{
		// For an unreadable folder listFiles returns null; the loop below then throws, the catch
		// swallows it, and only the '..' row is listed.
		File[]dirs = f.listFiles();
		
		tv_dir.setText(f.getAbsolutePath());
		
		List<Option> dir = new ArrayList<>();
		List<Option> fls = new ArrayList<>();
		try{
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
		}catch(Exception ignored)
		{
		    
		}    
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// A folder named "storage" gets no '..' row.
		if(!f.getName().equals("storage")) {
            dir.add(0, new Option("..", f.getParent(), true, true));
		}
		adapter = new FileArrayAdapter(FileChooser_Import.this,dir);
		this.setListAdapter(adapter);
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Option o = adapter.getItem(position);
		// Both real folders and the '..' row carry the folder flag, so either one pushes the
		// current folder and lists the chosen path.
		if (o.isFolder()) {
            dirStack.push(currentDir);
			currentDir = new File(o.getPath());
			fill(currentDir);
		} else if (o.isRootFolder()) {
			currentDir = dirStack.pop();
			fill(currentDir);
		} else {
			// Any row that is not a folder is treated as a file pick.
			onFileClick(o);
		}
	}

    private void onFileClick(Option o)  {
		if (o.isWittexDesign()) {
			Helper h = new Helper(context);
			String save_str;
            // Twelve slots, one per color field that the exporter writes.
            int[] save_col = new int[12];
            FileInputStream fIn = null;
            try {
                fIn = new FileInputStream(new File(o.getPath()));
            } catch (FileNotFoundException e) {
                h.ToastMaster(getResources().getString(R.string.wrong_format));
                return;
            }

			// The text comes back with "\n" after each line, so a file holding "1;2;...;12;"
			// leaves just "\n" after the twelfth field; that remainder is ignored.
			save_str = convertStreamToString(fIn);
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Each pass parses the text before the next ";" and then drops it. With fewer than 12
			// fields, indexOf returns -1, substring throws, and the import stops with a toast; so
			// does a field that is no number.
			for (int i = 0; i < 12; i++) {
                try {
                    save_col[i] = Integer.parseInt(save_str.substring(0, save_str.indexOf(";")));
                } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                    h.ToastMaster(getResources().getString(R.string.wrong_format));
                    return;
                }
                try {
                    save_str = save_str.substring(save_str.indexOf(";") + 1);
                } catch (StringIndexOutOfBoundsException e) {
                    break;
                }
            }

            DBHelper db;
            db = DBHelper.getInstance(context);
            // The title is the file name cut before ".wttx", so "Dark.wttx" gives "Dark".
            String temp_title = o.getName().substring(0, o.getName().indexOf(".wttx"));
            String title = temp_title;
            int int_title = 2;
            // When the title is taken, a number is appended, starting at 2: with "Dark" and "Dark
            // 2" both in use, the template is saved as "Dark 3".
            while (db.isTemplateTitleUsed(title)) {
                title = temp_title + " " + int_title;
                int_title++;
            }
            db.addDesignTemplate(title, save_col);
            h.ToastMaster(getString(R.string.design_saved, title));
		} else {
			h.ToastMaster(getResources().getString(R.string.that_is_no_design));
		}
	}
    
    // reads the stream line by line, each line followed by "\n"
    private String convertStreamToString(InputStream is){
    		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	    StringBuilder sb = new StringBuilder();

    	    String line;
    	    try {
    	        while ((line = reader.readLine()) != null) {
    	            sb.append(line).append("\n");
    	        }
    	        reader.close();
    	    } catch (IOException e) {
    	        e.printStackTrace();
    	    }
    	    return  sb.toString();
        }

    public void onBackPressed() {
        // With no history left, back closes the chooser; otherwise it shows the previous folder
        // again.
        if (dirStack.size() == 0) {
            finish();
        } else {
            currentDir = dirStack.pop();
            fill(currentDir);
        }
    }
}
