/*
 * Runs the configuration screen shown when a 4x1 widget is placed: a pager of preview fragments
 * over the system wallpaper, one picker button per color, and save and cancel buttons. Every
 * accepted color goes through a private setter that stores it in its slot of the values array and
 * passes it with the pager to WidgetConfigMain. Swiping records the page index in widget_id and
 * reapplies all stored colors. Saving copies that index into values, stores the array through
 * DBHelper, returns RESULT_OK with the widget id and refreshes all widgets before closing.
 */
package com.selmezo.widget.w_4x1;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.selmezo.colorpicker.ColorPickerDialog;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.UtilityClass;
import com.selmezo.widget.WidgetConfigMain;
import com.selmezo.widget.WidgetProviderMain;
import com.selmezo.wittex.R;

public class WidgetConfiguration4x1 extends FragmentActivity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; whatever
	 * it holds is copied into values[9] and used for the update and the result on save.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	// Array di colori relativo al widget corrente, da salvare
	private int[] values = new int[12];
	private Context context;
	/**
	 * Assigned before any setter runs, because every setter passes it to WidgetConfigMain.
	 */
	private ViewPager mViewPager;
	private WidgetConfigMain wcm;
	/**
	 * Index of the preview page last selected; it starts at 0, matching the first page, and only
	 * changes in onPageSelected, so saving without swiping records variant 0.
	 */
	private int widget_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_configuration4x1);
		context = this;
		wcm = new WidgetConfigMain(this);

		final CollectionPagerAdapter4x1 mCollectionPagerAdapter = new CollectionPagerAdapter4x1(
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.inflate);
		mViewPager.setAdapter(mCollectionPagerAdapter);
		final TextView tv_number = (TextView) findViewById(R.id.swipe_sub);
		// Shows the counter starting from page 1; the listener below keeps it in step with swipes.
		tv_number.setText(getString(R.string.min_max, 1, mCollectionPagerAdapter.getCount()));
		
		// quando si scorre tra un widget e l'altro aggiorno il testo che mi indica quale current widget sto guardando		
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// Pager positions start at 0, so position 2 is displayed as 3 of the total; all stored
			// colors are reapplied first so the newly selected page shows the choices made so far,
			// then the index is kept for saving.
			public void onPageSelected(int position) {
				setAllColors();
				tv_number.setText(getString(R.string.min_max,
						position + 1,
						mCollectionPagerAdapter.getCount()));
				
				widget_id = position;
			}
		});

		

		// seleziona lo sfondo dal sistema e lo assegna come sfondo alla
		// configurazione
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(WidgetConfiguration4x1.this);
		Drawable wallpaperDrawable = wallpaperManager.getDrawable();
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.widget_configuration_main);
		// setBackground exists only from API 16, so older releases fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			lay.setBackgroundDrawable(wallpaperDrawable);
		} else {
			lay.setBackground(wallpaperDrawable);
		}

		// Ottieni l'id del widget da aggiornare
		final Bundle extras = getIntent().getExtras();
		// Without extras, or without the key, the id keeps its invalid default.
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// DA MODIFICARE SE SI AGGIUNGE ALTRO !!
		// [0] = bgcolor top,
		// [1] = bgcolor bot,
		// [2] = play color,
		// [3] = activebut off color,
		// [4] = inactive butt off color,
		// [5] = songcount color del mio widget,
		// [6] = colore testo titolo brano,
		// [7] = colore testo per artista,
		// [8] = identificativo del widget,
		// [9] = appwidgetid
		// [10], [11] = sempre 0

		// definisco i colori di base
		values[0] = UtilityClass.getColor(R.color.widget_top, context);
		values[1] = UtilityClass.getColor(R.color.ics_blue, context);
		values[2] = UtilityClass.getColor(R.color.white, context);
		// parseColor reads six-digit strings as fully opaque, so both default button colors have
		// alpha 0xFF.
		values[3] = Color.parseColor("#FFFFFF");
		values[4] = Color.parseColor("#BDBDBD");
		values[5] = UtilityClass.getColor(R.color.white, context);
		values[6] = UtilityClass.getColor(R.color.white,context);
		values[7] = UtilityClass.getColor(R.color.white, context);
		values[8] = 0;
		// Copied here once, after the extras were read, so the saved record carries the widget id.
		values[9] = mAppWidgetId;
		values[10] = 0;
		values[11] = 0;

		// Sends the default button colors to the previews through the same setters the pickers
		// use; mViewPager must already be set, and the slots are rewritten with the same values.
		setColorActiveButtons(values[3]);
		setColorInactiveButtons(values[4]);

		// applico i colori di sfondo alla parte alta e ai bottoni
		LinearLayout top = (LinearLayout) findViewById(R.id.widget_top);
		// Both layouts are looked up with null checks, so a layout file without them is tolerated;
		// their colors come straight from resources, not from values.
		if (top != null)
			top.setBackgroundColor(UtilityClass.getColor(R.color.widget_top,
					context));
		LinearLayout layb = (LinearLayout) findViewById(R.id.layout_buttons);
		if (layb != null)
			layb.setBackgroundColor(UtilityClass
					.getColor(R.color.ics_blue, context));

		((Button) findViewById(R.id.widget_config_top_color)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Each picker opens on the color currently stored in its slot, so
						// reopening it starts from the last accepted choice; onOk routes through
						// the matching setter, and onCancel leaves the slot unchanged.
						new ColorPickerDialog(context, values[0],
								getResources().getString(
										R.string.wdg_background_top), true,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setBgColorTop(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {
									}
								}).show();
					}
				});

		((Button) findViewById(R.id.widget_config_bot_color)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickerDialog(context, values[1],
								getResources().getString(
										R.string.wdg_background_bot), true,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setBgColorBot(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {

									}

								}).show();
					}
				});

		((Button) findViewById(R.id.widget_config_artist)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickerDialog(
								context,
								values[7],
								getResources().getString(R.string.artist), true,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setColorArtist(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {

									}

								}).show();
					}
				});

		((Button) findViewById(R.id.widget_config_songcount)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickerDialog(context, values[5],
								getResources().getString(R.string.wdg_song_count), true,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setColorSongCount(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {

									}
								}).show();
					}
				});

		((Button) findViewById(R.id.widget_config_title)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickerDialog(
								context,
								values[6],
								getResources().getString(R.string.title), true,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setColorTitle(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {

									}

								}).show();
					}
				});
		
		((Button) findViewById(R.id.widget_config_play_butt)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The three button pickers pass false where the background and text
						// pickers pass true.
						new ColorPickerDialog(
								context,
								values[2],
								getResources().getString(R.string.wdg_play_pause),
								false,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setColorPlay(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {

									}
								}).show();
					}
				});

		((Button) findViewById(R.id.widget_config_active_butt)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickerDialog(
								context,
								values[3],
								getResources().getString(R.string.wdg_active_buttons),
								false,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setColorActiveButtons(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {

									}

								}).show();
					}
				});

		((Button) findViewById(R.id.widget_config_inactive_butt)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new ColorPickerDialog(context, values[4],
								getResources().getString(
										R.string.wdg_inactive_buttons), false,
								new ColorPickerDialog.OnColorPickerListener() {

									@Override
									public void onOk(ColorPickerDialog dialog,
											int color) {
										setColorInactiveButtons(color);
									}

									@Override
									public void onCancel(
											ColorPickerDialog dialog) {

									}

								}).show();
					}
				});

		((Button) findViewById(R.id.widget_config_save)).setOnClickListener(
				new View.OnClickListener() {
					// Order matters here: the result is set before finish, values[8] is filled
					// before the array is stored, and refreshWidgets runs only after the database
					// write.
					public void onClick(View v) {
						// aggiorno il widget con il colore di sfondo scelto
						Intent intent2 = new Intent(getBaseContext(), WidgetConfiguration4x1.class)
								.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
						AppWidgetManager manager = AppWidgetManager.getInstance(getBaseContext());
						// The immediate update always uses the widget4x1_id0 layout and sets only
						// the top background from values[0], whatever page was selected.
						RemoteViews views = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget4x1_id0);
						views.setInt(R.id.widget_top, "setBackgroundColor", values[0]);
						manager.updateAppWidget(mAppWidgetId, views);

						// rende definitiva la nostra scelta e anche il widget
						// se va
						Intent resultValue = new Intent();
						resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
						// An app widget host keeps a newly added widget only when its
						// configuration activity returns RESULT_OK with the widget id.
						setResult(RESULT_OK, resultValue);
						
						// salvo nella variabile il numero del widget come id
						values[8] = widget_id;
						
						// salvo i colori sul database
						DBHelper.getInstance(context).addWidget(values);
						
						// aggiorno tutti i widget a schermo
						WidgetProviderMain.refreshWidgets(context);
						finish();
					}
				});

		((Button) findViewById(R.id.widget_config_cancel)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Closing without setResult leaves the default RESULT_CANCELED, so the
						// host drops a widget that was being added.
						finish();
					}
				});
	}

	/**
	 * Reapplies all eight stored colors by passing each slot to its own setter, so values itself
	 * ends up unchanged; slots 8 to 11 are not colors and are skipped.
	 */
	private void setAllColors() {
		setColorActiveButtons(values[3]);
		setColorInactiveButtons(values[4]);
		setColorSongCount(values[5]);
		setColorArtist(values[7]);
		setBgColorTop(values[0]);
		setColorTitle(values[6]);
		setColorPlay(values[2]);
		setBgColorBot(values[1]);
	}

	/**
	 * Each setter writes its own slot first and then hands the color and the pager to
	 * WidgetConfigMain, so values always holds what the previews were last given; this one owns
	 * slot 3, the active buttons.
	 */
	private void setColorActiveButtons(int value) {
		values[3] = value;
		wcm.setColorActiveButtons(value, mViewPager);
	}

	/**
	 * Slot 4, inactive buttons; also applied once in onCreate with the gray default.
	 */
	private void setColorInactiveButtons(int value) {
		values[4] = value;
		wcm.setColorInactiveButtons(value, mViewPager);
	}

	/**
	 * Slot 5, the song count color; changed only by its picker and by setAllColors.
	 */
	private void setColorSongCount(int value) {
		values[5] = value;
		wcm.setColorSongCount(value, mViewPager);
	}

	/**
	 * Slot 7, the artist text, which comes after the title slot even though its button is wired
	 * earlier.
	 */
	private void setColorArtist(int value) {
		values[7] = value;
		wcm.setColorArtist(value, mViewPager);
	}

	/**
	 * Slot 0, top background; it is also the only slot the save button pushes straight to the
	 * placed widget.
	 */
	private void setBgColorTop(int value) {
		values[0] = value;
		wcm.setBgColorTop(value, mViewPager);
	}

	/**
	 * Slot 6, the title text color.
	 */
	private void setColorTitle(int value) {
		values[6] = value;
		wcm.setColorTitle(value, mViewPager);
	}

	/**
	 * Slot 2, the play control; its picker passes false like the other button pickers.
	 */
	private void setColorPlay(int value) {
		values[2] = value;
		wcm.setColorPlay(value, mViewPager);
	}

	/**
	 * Slot 1, bottom background, applied last in setAllColors.
	 */
	private void setBgColorBot(int value) {
		values[1] = value;
		wcm.setBgColorBot(value, mViewPager);
	}
}
