/*
 * Lists the stored color design templates and lets the user preview, delete or apply each one. On
 * first run onCreate seeds the database with the built-in designs from ColorTemplates, then loads
 * the template names into the static list that backs the list adapter. The three inner click
 * handlers each find the template's title from the tapped row and act on DBHelper: preview passes
 * the colors to DesignPreview, delete removes the template from the database and the list, and
 * apply copies its colors into SharedPref and repaints this screen with setColors.
 */
package com.selmezo.settings.design;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.ItemAdapterTemplate;
import com.selmezo.wittex.R;

import java.util.List;

public class Templates extends Activity {

	private LinearLayout ll_header, ll_main;
	private ListView lv;
	private View line;
	private TextView tv_title, tv_sub;
	private SharedPref shp;
	private Context context;
	/**
	 * Stored in onCreate so that setColors can hand it to UtilityClass.setStatusBar.
	 */
	private static Window window;
	
	/**
	 * Static so the delete handler can remove the same entries the adapter was built from; it
	 * holds whatever DBHelper.getDesignNames returned.
	 */
	private static List<String> list;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_template);
		context = this;
		shp = new SharedPref(this);
		window = getWindow();
		
		lv = (ListView) findViewById(R.id.sett_template_lv);
		ll_header = (LinearLayout) findViewById(R.id.header);
		ll_main = (LinearLayout) findViewById(R.id.ll);
		line = (View) findViewById(R.id.line);
		tv_title = (TextView) findViewById(R.id.sett_template_title);
		tv_sub = (TextView) findViewById(R.id.sett_template_sub);
		
        final DBHelper db = DBHelper.getInstance(this);
        final ColorTemplates design = new ColorTemplates(context);
        // The built-in designs are written once and the flag stops later launches from adding them
        // again. Both seeding flags are set here, so the second set of designs is also counted as
        // present after this first insert.
        if (!shp.getDesignsAddedToDb()){
        	db.addDesignTemplate(getResources().getString(R.string.standard_black), design.blackDesign);
        	db.addDesignTemplate(getResources().getString(R.string.white), design.whiteDesign);
        	db.addDesignTemplate(getResources().getString(R.string.blue), design.blueDesign);
        	db.addDesignTemplate(getResources().getString(R.string.orange), design.orangeDesign);
        	db.addDesignTemplate(getResources().getString(R.string.purple), design.purpleDesign);
        	db.addDesignTemplate(getResources().getString(R.string.green), design.greenDesign);
        	db.addDesignTemplate(getResources().getString(R.string.blue_orange), design.blue_orangeDesign);
        	shp.setDesignsAddedToDb(true);
        	shp.setDesigns2AddedToDb(true);
        }
        
        // Names are read after seeding, so on a first run the list already holds the seven
        // built-in designs.
        list = db.getDesignNames();
        lv.setAdapter(new ItemAdapterTemplate(this, list, 
						        		new dt_showPreviewClickHandler(), 
						        		new dt_deleteClickHandler(), 
						        		new dt_applyClickHandler()));
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so colors changed by an applied template or
		// another settings screen show when the user comes back.
		setColors();
		super.onResume();
	}
	
	private void setColors() {
		UtilityClass.setStatusBar(context, window);
		ll_header.setBackgroundColor(shp.getColorMain());
		ll_main.setBackgroundColor(shp.getColorMain());
		tv_title.setTextColor(shp.getTextColorSub());
		tv_sub.setTextColor(shp.getTextColorSub());
		line.setBackgroundColor(shp.getColorLine());
		lv.setBackgroundColor(shp.getSongColorInactive());
		lv.setDivider(new ColorDrawable(shp.getColorLine()));
		// The divider drawable has no size of its own, so the height is set explicitly; here it is
		// one pixel.
		lv.setDividerHeight(1);
	}
	
	public class dt_showPreviewClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The title is read from the row, two parents above the clicked view, which must be a
			// RelativeLayout holding preview_item_title; a change to the row layout nesting breaks
			// this cast.
			final String title = ((TextView) ((RelativeLayout)v.getParent().getParent()).findViewById(R.id.preview_item_title)).getText().toString();
			final DBHelper db = DBHelper.getInstance(context);

			List<Integer> intColorList = db.getColorsFromTemplate(title);
			// Intent extras take a primitive int[], so the boxed list is unboxed element by
			// element; a null entry would throw here.
			Integer[] intArray = intColorList.toArray(new Integer[intColorList.size()]);
			int[] colors = new int[intArray.length];
			for (int i = 0; i < intArray.length; i++){
				 colors[i] = intArray[i];
			}
			
			Intent callDesignPrev_int = new Intent(context, DesignPreview.class);
			callDesignPrev_int.putExtra("colors", colors);
			context.startActivity(callDesignPrev_int);
		}
	}
	
	public class dt_deleteClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final Dialog dg_delete_pl = new Dialog(context, R.style.CustomDialogTheme);
			dg_delete_pl.requestWindowFeature(Window.FEATURE_NO_TITLE);
			UtilityClass.setDialogBorder(dg_delete_pl.getWindow(), context);
			dg_delete_pl.setContentView(R.layout.dialog_yes_no);
			// The template is found by its displayed name, so names are used as keys both for the
			// database call and for the list lookup.
			final String title = ((TextView) ((RelativeLayout)v.getParent().getParent()).findViewById(R.id.preview_item_title)).getText().toString();
			// The position is taken when the dialog opens and reused on confirm; indexOf gives the
			// first entry with this name.
			final int pos = list.indexOf(title);
			final Helper helper = new Helper(context);
			
			dg_delete_pl.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
			((TextView)dg_delete_pl.findViewById(R.id.dg_yesNo_title)).setTextColor(shp.getSongTextColor());
			((TextView)dg_delete_pl.findViewById(R.id.dg_yesNo_text_sub)).setTextColor(shp.getSongTextColor());
			((TextView)dg_delete_pl.findViewById(R.id.dg_yesNo_width)).setWidth(helper.getDialogWidth());
			TextView dg_yesNo_title = (TextView)dg_delete_pl.findViewById(R.id.dg_yesNo_title);
			dg_yesNo_title.setText(String.format(context.getString(R.string.rly_delete_template), title));
			Button dg_yesNo_yes = (Button)dg_delete_pl.findViewById(R.id.dg_yesNo_yes);
			Button dg_yesNo_no = (Button)dg_delete_pl.findViewById(R.id.dg_yesNo_no);
			
			dg_yesNo_title.setTextColor(shp.getSongTextColor());
			dg_delete_pl.findViewById(R.id.line0).setBackgroundColor(shp.getColorLine());
			dg_delete_pl.findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
			dg_delete_pl.findViewById(R.id.dg_yesNo_text_sub).setVisibility(View.GONE);
			UtilityClass.setButtonColor(dg_yesNo_yes, context);
			UtilityClass.setButtonColor(dg_yesNo_no, context);
			
			dg_yesNo_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DBHelper db = DBHelper.getInstance(context);
					db.removeDesignTemplate(title);
					// Removing from the shared list and then notifying the adapter redraws the
					// rows without reloading names from the database.
					list.remove(pos);
					((ItemAdapterTemplate)lv.getAdapter()).notifyDataSetChanged();
					dg_delete_pl.dismiss();
				}
			});
			
			dg_yesNo_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dg_delete_pl.dismiss();
				}
			});
			dg_delete_pl.show();
		}
	}

	public class dt_applyClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final Dialog dialog_apply = new Dialog(context, R.style.CustomDialogTheme);
			dialog_apply.requestWindowFeature(Window.FEATURE_NO_TITLE);
			UtilityClass.setDialogBorder(dialog_apply.getWindow(), context);
			dialog_apply.setContentView(R.layout.dialog_yes_no);
			final String title = ((TextView) ((RelativeLayout)v.getParent().getParent()).findViewById(R.id.preview_item_title)).getText().toString();
			final Helper helper = new Helper(context);
			
			dialog_apply.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
			((TextView)dialog_apply.findViewById(R.id.dg_yesNo_title)).setTextColor(shp.getSongTextColor());
			((TextView)dialog_apply.findViewById(R.id.dg_yesNo_text_sub)).setTextColor(shp.getSongTextColor());
			((TextView)dialog_apply.findViewById(R.id.dg_yesNo_width)).setWidth(helper.getDialogWidth());
			TextView dg_yesNo_title = (TextView)dialog_apply.findViewById(R.id.dg_yesNo_title);
			// The format string receives the template title as its only argument.
			dg_yesNo_title.setText(String.format(context.getString(R.string.rly_apply_template), title));
			Button dg_yesNo_yes = (Button)dialog_apply.findViewById(R.id.dg_yesNo_yes);
			Button dg_yesNo_no = (Button)dialog_apply.findViewById(R.id.dg_yesNo_no);
			
			dg_yesNo_title.setTextColor(shp.getSongTextColor());
			dialog_apply.findViewById(R.id.line0).setBackgroundColor(shp.getColorLine());
			dialog_apply.findViewById(R.id.line1).setBackgroundColor(shp.getColorLine());
			dialog_apply.findViewById(R.id.dg_yesNo_text_sub).setVisibility(View.GONE);
			UtilityClass.setButtonColor(dg_yesNo_yes, context);
			UtilityClass.setButtonColor(dg_yesNo_no, context);
			
			dg_yesNo_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DBHelper db = DBHelper.getInstance(context);
					List<Integer> intColorList = db.getColorsFromTemplate(title);
					// Positions in the stored color list map to fixed preferences: 0 song, 1
					// inactive song, 2 main, 3 button, 4 inactive button, 5 seekbar, 6 song text,
					// 7 line, 8 sub text, 9 scrollbar, 10 shuffle/repeat on, 11 active song. At
					// least ten entries are needed or get throws.
					shp.setSongColor(intColorList.get(0));
					shp.setSongColorInactive(intColorList.get(1));
					shp.setColorMain(intColorList.get(2));
					shp.setButtonColor(intColorList.get(3));
					shp.setButtonColorInactive(intColorList.get(4));
					shp.setSeekbarColor(intColorList.get(5));
					shp.setSongTextColor(intColorList.get(6));
					shp.setColorLine(intColorList.get(7));
					shp.setTextColorSub(intColorList.get(8));
					shp.setColorScrollbar(intColorList.get(9));
					// Older templates lack the last two colors; fall back to button and text color
					if (intColorList.size() > 10){
						shp.setShuffleRepeatOn(intColorList.get(10));
						shp.setActiveSongColor(intColorList.get(11));
					} else {
						shp.setShuffleRepeatOn(intColorList.get(3));
						shp.setActiveSongColor(intColorList.get(6));
					}
					dialog_apply.dismiss();

					final Helper helper = new Helper(context);
					// Called after the preferences are written so the header, list background and
					// dividers of this screen pick up the new colors at once.
					setColors();
					((ItemAdapterTemplate)lv.getAdapter()).notifyDataSetChanged();
					helper.ToastMaster(context.getString(R.string.template_applied, title));
				}
			});
			
			dg_yesNo_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_apply.dismiss();
				}
			});
			dialog_apply.show();
		}
	}	
}
