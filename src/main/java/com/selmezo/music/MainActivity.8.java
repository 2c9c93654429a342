package com.selmezo.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.FastscrollThemedListView;
import com.selmezo.helper.Helper;
import com.selmezo.helper.MusicFetcher;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.ressourcen.itemadapter.ItemAdapter;
import com.selmezo.settings.design.ColorTemplates;
import com.selmezo.wittex.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
	public static MySeekBar seek_bar;
	private static SeekbarUpdateThread seekbarUpdateThread;
	public static String playTag;
	private static FastscrollThemedListView lv;
	private boolean setBackgroundColor;
	public static int INDEX;
	private static int currentFocus;
	public Button mPlayButton;
	private Context c;
	private boolean headerSearch;
	private Drawable drw_main_pause;
	private Drawable drw_main_play;
	private View mainView;
	private View loadView;
	private View blackView;
	private int ITEMS_VISIBLE;
	private DBHelper db;
	private EditText filter;
	public ItemAdapter iadapter;
	private Uri mUri;
	private MainActivity mainActivity;
	private SharedPref shp;
	private Helper h;
	private Dialog dg_choose_color;
	private int resumeIndex = -1;

	/**
	 * The dialog was built with the previous scheme, so its texts, button, line and border are
	 * recoloured after each pick.
	 */
	private void refreshSchemeDialogColor(Dialog dialog) {
		((TextView) dialog.findViewById(R.id.dg_choose_color_text_sub)).setTextColor(shp.getSongTextColor());
		((TextView) dialog.findViewById(R.id.dg_choose_color_title)).setTextColor(shp.getSongTextColor());
		UtilityClass.setButtonColor((Button) dialog.findViewById(R.id.dg_choose_color_done), c);
		dialog.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());
		UtilityClass.setLineColor(dialog.findViewById(R.id.line0), c);
		GradientDrawable drw_dialog_border = ((GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, c));
		if (drw_dialog_border != null) {
			// Stroke width is 10*2 = 20 pixels, in the scheme's line colour.
			drw_dialog_border.setStroke(10*2, shp.getColorLine());
		}
		UtilityClass.setDialogBorder(dialog.getWindow(), c);
	}

	private void onPost() {
		initLayoutContent();
		if (shp.getPlaylist() != null) {
			getApplicationContext().sendBroadcast(new Intent("SHOW_PL"));
		} else {
			getApplicationContext().sendBroadcast(new Intent("RM_PL"));
		}

		initHeader();

		lv.setFastScrollEnabled(shp.getEnableScrollbar());
		// Always-visible fast scroll is set only on API level 19.
		if (Build.VERSION.SDK_INT == 19) {
            lv.setFastScrollAlwaysVisible(shp.getEnableScrollbar());
        }

		// A new update thread is started on every call, and the static field holds only the latest
		// one.
		seekbarUpdateThread = new SeekbarUpdateThread();
		seekbarUpdateThread.start();
		seek_bar.setProgress(0);

		iadapter = new ItemAdapter(this, ActiveSongList.activeSongs, shp.getShowAlbumCover());
		lv.setAdapter(iadapter);

		// Posted so it runs after the adapter is attached and the list has laid out. Selection and
		// visible positions depend on that layout.
		lv.post(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor = false;
				setIndex(searchSong());

				// -1 means no resume position. A pending resumeIndex wins over INDEX once and is
				// then reset.
				if (resumeIndex == -1) {
					setFocus(INDEX, false, false);
				} else {
					setFocus(resumeIndex, false, false);
					resumeIndex = -1;
				}

				setInactiveColor();
				handleSongBackground();

				// INDEX is stored before the check below, so the restore compares against the song
				// just located by searchSong().
				shp.setSongIndex(INDEX);
				// Saved progress is restored only when the hash of the song at the saved index
				// equals the saved progress id. On a mismatch the seek bar stays at 0, as set
				// before posting.
				if (MusicService.state == 2 && shp.getSongIndex() != -1 && shp.getProgressId() != -1) {

					try {
						if (ActiveSongList.activeSongs.get(shp.getSongIndex()).hash == shp.getProgressId()) {
							int MAX = (int) ActiveSongList.activeSongs.get(shp.getSongIndex()).duration;
							setSeekText(UtilityClass.timeConverter(shp.getProgress(), MAX), UtilityClass.timeConverter(MAX, MAX));
							seek_bar.setMax(MAX);
							seek_bar.setProgress(shp.getProgress());
						}
					} catch (IndexOutOfBoundsException e) {

					}
				}
			}
		});

		// The count shown is 1-based: INDEX 0 shows as 1.
		setSongCount(INDEX + 1, ActiveSongList.getCount());
		if (shp == null) {
			shp = new SharedPref(c);
		}
		shp.setSongIndex(INDEX);
		refreshSongList();

		MusicService.VISIBLE = true;
		// One receiver handles every action listed below.
		registerReceiver(onBroadcast, new IntentFilter("BUTTON_PLAY"));
		registerReceiver(onBroadcast, new IntentFilter("BUTTON_PAUSE"));
		registerReceiver(onBroadcast, new IntentFilter("SEEKBAR_START"));
		registerReceiver(onBroadcast, new IntentFilter("HIDE_SLEEP"));
		registerReceiver(onBroadcast, new IntentFilter("FINISH"));
		registerReceiver(onBroadcast, new IntentFilter("SET_FOCUS"));
		registerReceiver(onBroadcast, new IntentFilter("SET_SLEEP"));
		registerReceiver(onBroadcast, new IntentFilter("SHUFFLE"));
		registerReceiver(onBroadcast, new IntentFilter("REPEAT"));
		registerReceiver(onBroadcast, new IntentFilter("SLEEP_ON"));
		registerReceiver(onBroadcast, new IntentFilter("HANDLE_SHUFFLE"));
		registerReceiver(onBroadcast, new IntentFilter("HANDLE_REPEAT"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_HOME"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_PL"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_ALBUM"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_ARTIST"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_FAV"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_FOLDER"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SLEEP"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SORT"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SEARCH"));
		registerReceiver(onBroadcast, new IntentFilter("EQUALIZER"));
		registerReceiver(onBroadcast, new IntentFilter("MENU_SETT"));
		registerReceiver(onBroadcast, new IntentFilter("EDIT_PL"));
		registerReceiver(onBroadcast, new IntentFilter("RIGHT_DRAWER"));
		registerReceiver(onBroadcast, new IntentFilter("ADAPTER_CLEAR"));

		// proceed() calls notifyAll(), so the monitor of the same thread object must be held here.
		if (seekbarUpdateThread != null) {
			synchronized (seekbarUpdateThread) {
				seekbarUpdateThread.proceed();
			}
		}

		Intent mServiceIntent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates the service if it is not running yet.
		bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		setBackgroundColor = false;


		handleShuffle(false);
		handleRepeat(false);


		// The default header is used only when no filter of any kind is stored.
		if ((shp.getQueryPref() == null) && (shp.getPlaylist() == null) && (shp.getAlbum() == null) &&
				(shp.getArtist() == null) && (shp.getFavoriteStars() == -1) && (shp.getFolder() == null)) {
			setHeader(true, null, null);
		}

		// Only the first stored filter in this order is applied: playlist, artist with album,
		// album, artist, folder, favourite stars, search query.
		if (shp.getPlaylist() != null) {

			db = DBHelper.getInstance(c);
			// A stored playlist is shown only if that name still exists in the database.
			if (db.isPlaylistNameUsed(shp.getPlaylist())) {
				setContent(1, shp.getPlaylist(), -1);
			}
		} else if (shp.getArtist() != null && shp.getAlbum() != null) {

			// The label joins both values, e.g. artist "A" and album "B" give "A : B".
			setContent(5, shp.getArtist() + " : " + shp.getAlbum(), -1);
		} else if (shp.getAlbum() != null) {

			setContent(0, shp.getAlbum(), -1);
		} else if (shp.getArtist() != null) {

			setContent(2, shp.getArtist(), -1);
		} else if (shp.getFolder() != null) {

			setContent(3, shp.getFolder(), -1);
		} else if (shp.getFavoriteStars() != -1) {

			setContent(4, "" + shp.getFavoriteStars(), shp.getFavoriteStars());
		} else if (shp.getQueryPref() != null) {

			setHeader(false, shp.getQueryPref(), getString(R.string.search));
		}

		// playTag names the action the button's current icon stands for: the pause icon goes with
		// "play" and the play icon with "pause".
		if (MusicService.state == 0) {
			UtilityClass.setBackGround(mPlayButton, drw_main_pause);
			playTag = "play";
		} else if (shp.getSavedPreferences() == 1 || !shp.getClosedCorrect()) {
			UtilityClass.setBackGround(mPlayButton, drw_main_play);
			playTag = "pause";
		} else {
			UtilityClass.setBackGround(mPlayButton, drw_main_pause);
			playTag = "play";
		}

		if (headerSearch && shp.getHeaderSearch() != null) {
			setSearchContent(shp.getHeaderSearch());
			filter.setText(shp.getHeaderSearch());
		}

		// Reset on every start of the screen.
		shp.setClosedCorrect(false);

		final View topLayout = findViewById(R.id.top_layout);
		// Keeps the scheme dialog from being built a second time while it is already showing.
		final boolean IS_DIALOG_SHOWN = dg_choose_color != null && dg_choose_color.isShowing();

		// First start: show the instruction overlay and let the user pick a colour scheme
		if (!shp.getDisplayInit() && !IS_DIALOG_SHOWN) {

			topLayout.setVisibility(View.VISIBLE);
			final ImageView instructionClose = (ImageView) findViewById(R.id.instruction_close);
			instructionClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					topLayout.setVisibility(View.INVISIBLE);
					shp.setDisplayInit();
				}
			});
			dg_choose_color = new Dialog(this, R.style.CustomDialogTheme);
			dg_choose_color.requestWindowFeature(Window.FEATURE_NO_TITLE);
			UtilityClass.setDialogBorder(dg_choose_color.getWindow(), c);
	        dg_choose_color.setContentView(R.layout.dialog_choose_color);
			dg_choose_color.findViewById(R.id.ll).setBackgroundColor(shp.getSongColorInactive());

			Button done = (Button)dg_choose_color.findViewById(R.id.dg_choose_color_done);
			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dg_choose_color.dismiss();
				}
			});

			((TextView) dg_choose_color.findViewById(R.id.dg_choose_color_width)).setWidth(h.getDialogWidth());
			((TextView) dg_choose_color.findViewById(R.id.dg_choose_color_text_sub)).setTextColor(shp.getSongTextColor());
			((TextView) dg_choose_color.findViewById(R.id.dg_choose_color_title)).setTextColor(shp.getSongTextColor());
			UtilityClass.setLineColor(dg_choose_color.findViewById(R.id.line0), c);
			UtilityClass.setButtonColor((Button) dg_choose_color.findViewById(R.id.dg_choose_color_done), c);
			((CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color1)).setBorderColor(shp.getColorLine());

			final CircleImageView button_black = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color1);
			final CircleImageView button_white = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color2);
			final CircleImageView button_blue = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color3);
			final CircleImageView button_orange = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color4);
			final CircleImageView button_purple = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color5);
			final CircleImageView button_green = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color6);
			final CircleImageView button_blue_orange = (CircleImageView) dg_choose_color.findViewById(R.id.dg_choose_color_color7);
			final ArrayList<CircleImageView> cvs = new ArrayList<>();
			cvs.add(button_black);
			cvs.add(button_white);
			cvs.add(button_blue);
			cvs.add(button_orange);
			cvs.add(button_purple);
			cvs.add(button_green);
			cvs.add(button_blue_orange);
			final ColorTemplates ct = new ColorTemplates(c);
			button_black.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.blackDesign);
					setColorSchemeButtonsBorder(cvs);
					button_black.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_white.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.whiteDesign);
					setColorSchemeButtonsBorder(cvs);
					button_white.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_blue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.blueDesign);
					setColorSchemeButtonsBorder(cvs);
					button_blue.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_orange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.orangeDesign);
					setColorSchemeButtonsBorder(cvs);
					button_orange.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_purple.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.purpleDesign);
					setColorSchemeButtonsBorder(cvs);
					button_purple.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_green.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.greenDesign);
					setColorSchemeButtonsBorder(cvs);
					button_green.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			button_blue_orange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setColorScheme(ct.blue_orangeDesign);
					setColorSchemeButtonsBorder(cvs);
					button_blue_orange.setBorderColor(UtilityClass.getColor(R.color.red, c));
					refreshSchemeDialogColor(dg_choose_color);
				}
			});
			// Initially every circle gets the line colour and black is marked in red as the
			// selected scheme.
			setColorSchemeButtonsBorder(cvs);
			button_black.setBorderColor(UtilityClass.getColor(R.color.red, c));

        	if (!dg_choose_color.isShowing()) {
				dg_choose_color.show();
			}
		}

	}

	/**
	 * Resets every circle to the line colour so only the one clicked afterwards is marked.
	 */
	private void setColorSchemeButtonsBorder(ArrayList<CircleImageView> cvs) {
		for (CircleImageView cv : cvs) {
			cv.setBorderColor(shp.getColorLine());
		}
	}

	/**
	 * Re-applies the scheme stored in preferences to header, colours, list and buttons, then
	 * broadcasts REFRESH for other listeners.
	 */
	private void refreshColorScheme() {

		initHeader();
		setColors();
		setInactiveColor();
		handleSongBackground();
		refreshSongList();
		refreshButtons();
		getApplicationContext().sendBroadcast(new Intent("REFRESH"));

	}

	/**
	 * colorScheme needs at least 12 entries. Each index maps to a fixed preference, from 0 (song
	 * colour) to 11 (active song colour).
	 */
	private void setColorScheme(int[] colorScheme) {
		shp.setSongColor(colorScheme[0]);
		shp.setSongColorInactive(colorScheme[1]);
		shp.setColorMain(colorScheme[2]);
		shp.setButtonColor(colorScheme[3]);
		shp.setButtonColorInactive(colorScheme[4]);
		shp.setSeekbarColor(colorScheme[5]);
		shp.setSongTextColor(colorScheme[6]);
		shp.setColorLine(colorScheme[7]);
		shp.setTextColorSub(colorScheme[8]);
		shp.setColorScrollbar(colorScheme[9]);
		shp.setShuffleRepeatOn(colorScheme[10]);
		shp.setActiveSongColor(colorScheme[11]);
		refreshColorScheme();
	}

	private void fetchMusic() {
		// Orientation is fixed to portrait before fetching.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (UtilityClass.checkPermissions(mainActivity)) {
				showLoadingView();
			} else {
				// Without granted permissions only the black view is shown and no fetch starts.
				mDrawer.removeView(mainView);
				mDrawer.removeView(loadView);
				mDrawer.removeView(blackView);
				mDrawer.addView(blackView);
			}
		} else {
			showLoadingView();
		}
	}
	/**
	 * All three views are removed before one is added back. A view that already has a parent would
	 * make addView throw, and the list keeps only one of them.
	 */
	private void showLoadingView() {
		mDrawer.removeView(mainView);
		mDrawer.removeView(loadView);
		mDrawer.removeView(blackView);
		mDrawer.addView(loadView, 0);

		TextView loadSub = (TextView) findViewById(R.id.load_text);
		loadSub.setText(c.getString(R.string.pd_dg_onCr_sub_fetch));

		new MusicFetcherAsync().execute();
	}
	private class MusicFetcherAsync extends AsyncTask<URL, Integer, Void> {
		@Override
		protected Void doInBackground(URL... url) {
			MusicFetcher musicFetcher = new MusicFetcher(
					getApplicationContext().getContentResolver(),
					getApplicationContext(),
					mUri);
			musicFetcher.run();
			// Cleared after the fetch so a later fetch does not reuse the same uri.
			mUri = null;
			return null;
		}
	}
	class SetFocusAsync extends AsyncTask<Integer, String, Boolean> {
		final boolean showAll;
		int selectPos;
		int pos;
		SetFocusAsync(int p, boolean showAll) {
			this.pos = p;
			this.showAll = showAll;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(Integer... params) {
			currentFocus = pos;
			try {
				// The last visible row counts as out of view (>=) and triggers a scroll. With rows
				// 10..19 visible, diff = 10, and ITEMS_VISIBLE keeps the largest count seen.
				if (pos < lv.getFirstVisiblePosition() || pos >= lv.getLastVisiblePosition()) {
					int diff = (lv.getLastVisiblePosition() - lv.getFirstVisiblePosition()) + 1;
					if (diff > ITEMS_VISIBLE) {
						ITEMS_VISIBLE = diff;
					}
					selectPos = pos;
					return true;
				}
			}catch (NullPointerException e) {

			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				lv.clearFocus();
				// Selection is posted after clearFocus() so it applies on the next UI pass.
				lv.post(new Runnable() {
					@Override
					public void run() {
						lv.setSelection(selectPos);
					}
				});
			}
			handleSongBackground();
		}
	}
	public final class SeekbarUpdateThread extends Thread {
		boolean fPause = false;
		@Override
		public void run() {
			// The loop never ends. Any exception in the update step is swallowed so that polling
			// continues.
			while (true) {
				try {
					Thread.sleep(500);
					if (MusicService.prepared && MusicService.isPlaying()) {
						seek_bar.setMax(MusicService.MAX);
						seek_bar.setProgress(MusicService.getCurrentPos());

						setSeekText(UtilityClass.timeConverter(MusicService.getCurrentPos(), MusicService.MAX), UtilityClass.timeConverter(MusicService.MAX, MusicService.MAX));
					}
				} catch (Exception e) {
					//do nothing
				}
				// The pause flag is checked once per 500 ms tick. wait() releases the monitor, so
				// proceed() can take it and wake the loop.
				synchronized (this) {
					while(fPause) {
						try {
							wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		public void pause() {
			fPause = true;
		}
		/**
		 * Must be called while holding this thread's monitor, because notifyAll() throws
		 * IllegalMonitorStateException otherwise. Clearing the flag before notifying lets the
		 * woken loop exit its wait.
		 */
		public void proceed() {
			fPause = false;
			notifyAll();
		}
	}
}
