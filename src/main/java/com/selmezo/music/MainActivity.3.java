package com.selmezo.music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.FastscrollThemedListView;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.navDrawer.BaseActivity;
import com.selmezo.ressourcen.ClearableEditText;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.ressourcen.itemadapter.ItemAdapter;
import com.selmezo.wittex.R;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
{

	public static int INDEX;

	public ItemAdapter iadapter;
	private Uri mUri;

	private static SeekbarUpdateThread seekbarUpdateThread;
	private LayoutInflater inflater;
	public static MySeekBar seek_bar;
	private TextView tv_songCount;
	private TextView sleep_time;
	private TextView seek_max;
	private TextView seek_min;
	private LinearLayout LL_TITLE;
	private TextView TV_TITLE;
	private TextView TV_SUB;
	private RelativeLayout rl_search;
	private boolean headerSearch;
	private EditText filter;
	private Context c;
	private Helper h;
	private boolean mBounded;
	private SharedPref shp;
	private Drawable drw_main_play, drw_main_pause, drw_main_fwrd, drw_main_back;
	private Drawable drw_main_re_off, drw_main_re_on, drw_main_sh_off, drw_main_sh_on;
	private static FastscrollThemedListView lv;
	private View mainView, loadView, blackView;
	private Button mRewindButton, mSkipButton, mShuffleButton, mRepeatButton;
	private boolean setBackgroundColor;
	private MainActivity mainActivity;
	private AllSongs allSongs;

	@Override
	public void onCreate(Bundle itemList)
	{
		super.onCreate(itemList);

		Intent intent = getIntent();

		// Without an intent the activity finishes and none of the fields below are initialised.
		if(intent == null) this.finish();
		else
		{
			mUri = intent.getData();

			registerReceiver(onBroadcast, new IntentFilter("DONE_FETCHING"));
			registerReceiver(onBroadcast, new IntentFilter("NO_MUSIC"));

			if(!UtilityClass.isMyServiceRunning(BackgroundService.class, this.getApplicationContext()))
			{
				Intent bgIntent = new Intent(this, BackgroundService.class);
				startService(bgIntent);
			}

			c = this;
			mainActivity = this;
			allSongs = new AllSongs();

			drw_main_play = UtilityClass.getDrawable(R.drawable.btn_play, c);
			drw_main_pause = UtilityClass.getDrawable(R.drawable.btn_main_pause, c);
			drw_main_fwrd = UtilityClass.getDrawable(R.drawable.btn_main_forw, c);
			drw_main_back = UtilityClass.getDrawable(R.drawable.btn_main_back, c);
			// mutate gives each copy its own state. The on and off drawables come from the same
			// resource, and here they get different color filters.
			drw_main_re_off = UtilityClass.getDrawable(R.drawable.btn_main_repeat, c).mutate();
			drw_main_re_on = UtilityClass.getDrawable(R.drawable.btn_main_repeat, c).mutate();
			drw_main_sh_off = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, c).mutate();
			drw_main_sh_on = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, c).mutate();

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			shp = new SharedPref(c);
			h = new Helper(c);
			mBounded = false;
			headerSearch = false;

			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mainView = inflater.inflate(R.layout.main, null, false);
			loadView = inflater.inflate(R.layout.loading, null, false);
			blackView = inflater.inflate(R.layout.just_black, null, false);
			mDrawer.addView(mainView, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// This must match the request code used when the permission was asked for.
		if(requestCode == 133789)
		{
			// Only the first permission result is checked. A denial shows a message on the black
			// view, and a grant moves on to the loading view.
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED)
				((TextView) findViewById(R.id.black_txt)).setText(getString(R.string.perm_not_granted));
			else
			{
				showLoadingView();
			}
		}
		else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void updateDrawer() {
		Intent intent = new Intent("UPDATE_RIGHT");
		c.sendBroadcast(intent);
	}


	private void initLayoutContent() {

		// When the music list is not found, the loading or black view is showing instead. All
		// three views are removed and the main view is put back at the front. Removing a view that
		// is not attached has no effect.
		if(findViewById(R.id.music_list) == null) {
			mDrawer.removeView(loadView);
			mDrawer.removeView(mainView);
			mDrawer.removeView(blackView);
			mDrawer.addView(mainView, 0);
		}

		seek_bar = (MySeekBar) findViewById(R.id.seekBar);
		seek_bar.setOnSeekBarChangeListener(seekBarChanged);

		seek_min = (TextView) findViewById(R.id.seek_min);
		seek_max = (TextView) findViewById(R.id.seek_max);

		initMainButtons();

		lv = (FastscrollThemedListView) findViewById(R.id.music_list);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemClickListener(mOnItemClickListener);
		lv.setOnItemLongClickListener(mOnItemLongClickListener);
		lv.setOnScrollListener(mOnScrollListener);
		Drawable d = new ColorDrawable(Color.TRANSPARENT);
		lv.setSelector(d);
	}

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> a, View v, int position, long id)
		{
			playOnClick(position);
		}
	};

	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Row backgrounds are re-applied on every scroll callback.
			handleSongBackground();
		}
	};

	private String stripHtml(String item)
	{
		return Html.fromHtml(item).toString();
	}

	private void setSongCount(int min_count, int max_count)
	{
		try
		{
			tv_songCount.setText(String.format(
					mainActivity.getString(R.string.min_max),
					min_count, max_count));
		}
		catch(NullPointerException e){}
	}

	public static void refreshSongList()
	{
		// Does nothing until the list and its adapter exist.
		if(lv != null && lv.getAdapter() != null)
		{
			((ItemAdapter) lv.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Sets the position in the ActiveSongList and updates the song count.
	 */
	public void setIndex(int index) {
		INDEX = index;
		// The count is shown 1-based: index 4 in a list of 10 reads 5 and 10.
		setSongCount(INDEX + 1, ActiveSongList.getCount());
	}

	public final class SeekbarUpdateThread extends Thread
	{
		public void run()
		{
			// The loop never exits; it polls every 500 ms and only updates while the service is
			// prepared and playing. Any exception in a tick is swallowed and the loop continues.
			while(true)
			{
				try
				{
					Thread.sleep(500);
					if(MusicService.prepared)
					{
						if(MusicService.isPlaying())
						{
							seek_bar.setMax(MusicService.MAX);
							seek_bar.setProgress(MusicService.getCurrentPos());
							setSeekText(UtilityClass.timeConverter(MusicService.getCurrentPos(), MusicService.MAX),
									UtilityClass.timeConverter(MusicService.MAX, MusicService.MAX));
						}
					}
				}catch(Exception e) {}

				synchronized(this)
				{
					// The pause flag is checked only after a tick, so one more update can run
					// after pause(). A paused thread blocks here until proceed() wakes it.
					while(fPause)
						try
						{
							this.wait();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
				}
			}
		}

		boolean fPause = false;

		public void pause()
		{
			fPause = true;
		}

		public void proceed()
		{
			fPause = false;
			// notifyAll requires holding this thread's monitor, so callers must wrap proceed in
			// synchronized(thread), or IllegalMonitorStateException is thrown.
			this.notifyAll();
		}
	}

	private void setSearchContent(String query)
	{
		// Matching is case-insensitive on title or artist. A null or empty query restores the full
		// sorted list and clears the saved search.
		if(query != null && query.length() != 0)
		{
			query = query.toLowerCase();
			List<Item> list = allSongs.getAllSorted(shp.getSortBy());
			List<Item> tmp = new ArrayList<>();
			int count = 0;
			for(Item music : list)
			{
				if(music.getTitle().toLowerCase().contains(query) || music.getArtist().toLowerCase().contains(query))
				{
					// count always equals tmp.size(), so this appends and keeps the sorted order
					// of the full list.
					tmp.add(count, music);
					count++;
				}
			}
			shp.setHeaderSearch(query);
			iadapter.addAll(tmp);
			ActiveSongList.setActiveSongs(tmp, c);
		}
		else
		{
			List<Item> list = allSongs.getAllSorted(shp.getSortBy());
			ActiveSongList.setActiveSongs(list, c);
			shp.setHeaderSearch(null);
		}
		// When the saved song is not in the new list the index is -1, so the count shows 0 of n.
		setIndex(searchSong());
		shp.setSongIndex(INDEX);
		refreshSongList();
		setFocus(INDEX, false, false);
	}

	@Override
	public boolean onSearchRequested()
	{
		menuClickedSearch(false);
		// Returning false tells the system that no search UI was launched; the in-app search
		// header is used instead.
		return false;
	}

	/**
	 * Searches the ActiveSongList for the song whose ID is saved in the SharedPreferences.
	 * @return
	 * 		The index of that song in the ActiveSongList, 0 if it is not in the list but is the
	 * 		one playing, or -1 if it is not found
	 */
	private int searchSong()
	{
		int index = -1;
		if(shp == null) shp = new SharedPref(this);
		try {
			// A song missing from the list but equal to the playing item maps to index 0. A
			// missing list, map or playing item ends in the catch and yields -1.
			index = ActiveSongList.activeSongs.indexOf(AllSongs.hmSongs.get(shp.getSongId()));
			if(index == -1)
				if(MusicService.playingItem.hash == shp.getSongId()) index = 0;

		} catch(Exception e) {
			index = -1; //Return no song found
		}

		return index;
	}

	private void setMusicServiceIndex(int i)
	{
		Intent intent = new Intent("com.selmezo.music.action.ACTION_INDEX");
		intent.putExtra("INDEX", i);
		intent.setClass(this, MusicService.class);
		startService(intent);
	}

	/**
	 * Handles the content of the Header
	 *
	 * @param search
	 *            - search field
	 * @param title
	 *            - title of the header
	 * @param info
	 *            - subtitle of the header
	 */
	private void setHeader(boolean search, String title, String info)
	{
		if(rl_search == null) initHeader();
		if(search)
		{
			findViewById(R.id.main_search_ll).setVisibility(View.VISIBLE);
			LL_TITLE.setVisibility(View.GONE);
			TV_TITLE.setVisibility(View.GONE);
			TV_SUB.setVisibility(View.GONE);
		}
		else
		{
			initHeader();
			findViewById(R.id.main_search_ll).setVisibility(View.GONE);
			LL_TITLE.setVisibility(View.VISIBLE);
			TV_TITLE.setVisibility(View.VISIBLE);
			TV_SUB.setVisibility(View.VISIBLE);
			TV_TITLE.setText(title);
			TV_SUB.setText(info);
			TV_TITLE.setTextColor(shp.getTextColorSub());
			TV_SUB.setTextColor(shp.getTextColorSub());
		}
	}

	private void initHeader()
	{
		rl_search = (RelativeLayout) findViewById(R.id.header_inflate);
		LL_TITLE = (LinearLayout) findViewById(R.id.header_title);
		TV_TITLE = (TextView) findViewById(R.id.pl_title);
		TV_SUB = (TextView) findViewById(R.id.main_sub);

		// From here on the header has been initialised.
		headerSearch = true;
		filter = ((ClearableEditText) findViewById(R.id.main_search));

		setHeaderSearchColors();

		filter.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				setSearchContent(s.toString());
			}
		});
		tv_songCount = (TextView) findViewById(R.id.song_count);
		sleep_time = (TextView) findViewById(R.id.sleep_time);
		setColors();
		rl_search.setBackgroundColor(shp.getColorMain());
		hideSleep();
	}

	private void setHeaderSearchColors()
	{
		if(h == null) h = new Helper(c);
		filter.setTextColor(shp.getTextColorSub());
		filter.setHintTextColor(Helper.adjustAlpha(
				shp.getTextColorSub(), 99));

		//Set clearTextButton color
		int tmp = shp.getTextColorSub();
		// The matrix ignores the drawable's own RGB and writes a fixed color, keeping only its
		// alpha. The offsets use integer division before becoming floats; for 0x336699 they give
		// red 3342336/65535 = 51, green 26112/255 = 102 and blue 153.
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		Drawable d = UtilityClass.getDrawable(R.drawable.clear_edittext, c);

		if(d != null) d.setColorFilter(filter);
	}

	private void setColors()
	{
		UtilityClass.setStatusBar(c, getWindow());
		setButtonColor();
		setButtonColorInactive();
		setBGColor();

		if(seek_bar == null)
		{
			seek_bar = (MySeekBar) findViewById(R.id.seekBar);
			seek_bar.setOnSeekBarChangeListener(seekBarChanged);
		}

		seek_bar.post(new Runnable() {
			public void run() {
				setSeekbar();
			}
		});

		//Set FastScroller Colors
		Drawable thumb = UtilityClass.getDrawable(R.drawable.thumb, c);
		int tmp = shp.getColorScrollbar();
		// Same fixed-color matrix as the header: only the thumb's alpha survives, and the RGB
		// comes from the scrollbar color.
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		if(thumb != null) thumb.setColorFilter(filter);
		UtilityClass.setFastScrollThumbImage(lv, thumb);
	}

	private void setSeekbar()
	{
		if(shp == null) shp = new SharedPref(c);
		int tmp = shp.getSeekbarColor();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);


		if(seek_bar == null)
		{
			seek_bar = (MySeekBar) findViewById(R.id.seekBar);
			seek_bar.setOnSeekBarChangeListener(seekBarChanged);
		}

		Drawable dr = seek_bar.getSeekBarThumb().mutate();
		dr.setColorFilter(filter);
		seek_bar.setThumb(dr);
		seek_bar.getProgressDrawable().setColorFilter(shp.getSeekbarColor(), PorterDuff.Mode.SRC_IN);
	}

	private void setButtonColor()
	{
		int tmp = shp.getButtonColor();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		drw_main_play.setColorFilter(filter);
		drw_main_pause.setColorFilter(filter);
		drw_main_fwrd.setColorFilter(filter);
		drw_main_back.setColorFilter(filter);

		setShuffleRepeatOnColorFilter();

		refreshButtons();
	}

	private void setShuffleRepeatOnColorFilter() {
		int tmp = shp.getShuffleRepeatOn();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		drw_main_sh_on.setColorFilter(filter);
		drw_main_re_on.setColorFilter(filter);
	}

	private void setButtonColorInactive()
	{
		int tmp = shp.getButtonColorInactive();
		float[] colorMatrix = {
				0, 0, 0, 0, (tmp & 0xff0000) / 65535,
				0, 0, 0, 0, (0xff00 & tmp) / 255,
				0, 0, 0, 0, tmp & 0xff,
				0, 0, 0, 1, 0
		};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		drw_main_sh_off.setColorFilter(filter);
		drw_main_re_off.setColorFilter(filter);
	}

	private void setBGColor()
	{
		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.main_layout);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
		TextView seek_min = (TextView) findViewById(R.id.seek_min);
		TextView seek_max = (TextView) findViewById(R.id.seek_max);
		SeekBar seek = (SeekBar) findViewById(R.id.seekBar);
		View top = findViewById(R.id.line_top);
		View bottom = findViewById(R.id.line_bottom);

		try
		{
			// line_right may be absent from the layout; the missing view is skipped.
			View right = findViewById(R.id.line_right);
			right.setBackgroundColor(shp.getColorLine());
		}
		catch(NullPointerException e)
		{
		}
		header.getRootView().setBackgroundColor(shp.getColorMain());
		rl_main.setBackgroundColor(shp.getColorMain());

		header.setBackgroundColor(shp.getColorMain());

		seek.setBackgroundColor(shp.getColorMain());
		footer.setBackgroundColor(shp.getColorMain());
		seek_min.setBackgroundColor(shp.getColorMain());
		seek_max.setBackgroundColor(shp.getColorMain());

		lv.setBackgroundColor(shp.getSongColorInactive());
		lv.setDivider(new ColorDrawable(shp.getColorLine()));
		// Must follow setDivider, which resets the divider height from the drawable's intrinsic
		// height.
		lv.setDividerHeight(1);

		top.setBackgroundColor(shp.getColorLine());
		bottom.setBackgroundColor(shp.getColorLine());

		seek_min.setTextColor(shp.getTextColorSub());
		seek_max.setTextColor(shp.getTextColorSub());
		tv_songCount.setTextColor(shp.getTextColorSub());
		if(sleep_time != null) sleep_time.setTextColor(shp.getTextColorSub());
	}

	private void refreshButtons()
	{
		UtilityClass.setBackGround(mSkipButton, drw_main_fwrd);
		UtilityClass.setBackGround(mRewindButton, drw_main_back);

		if(shp == null) shp = new SharedPref(c);

		if(shp.getShuffle()) UtilityClass.setBackGround(mShuffleButton, drw_main_sh_on);
		else UtilityClass.setBackGround(mShuffleButton, drw_main_sh_off);

		if(shp.getRepeat()) UtilityClass.setBackGround(mRepeatButton, drw_main_re_on);
		else UtilityClass.setBackGround(mRepeatButton, drw_main_re_off);
	}

	@Override
	protected void onResume()
	{
		Intent intent = getIntent();
		if(intent == null)
		{
			this.finish();
			return;
		}

		mUri = intent.getData();
		// The data URI is honoured only once, while the OPENED extra is present. The extra is
		// removed so a later resume does not fetch again.
		if(!intent.hasExtra("OPENED")) mUri = null;
		else getIntent().removeExtra("OPENED");

		registerReceiver(onBroadcast, new IntentFilter("DONE_FETCHING"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		boolean update = prefs.getBoolean("FetchNewList", false);

		// The list is fetched again when no songs are loaded, when a refetch was flagged, or when
		// a URI was opened. Otherwise the cached lists are reused.
		if(ActiveSongList.activeSongs == null
				|| AllSongs.hmSongs == null
				|| ActiveSongList.activeSongs.size() == 0
				|| update
				|| mUri != null)
		{
			if(update)
			{
				// The flag is cleared before fetching, so a flagged refetch happens only once.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("FetchNewList", false);
				editor.apply();
			}
			fetchMusic();
		}
		else onPost();

		if(intent.hasExtra("EXTRA"))
		{
			if(intent.getStringExtra("EXTRA").equals("MENU_HOME")) menuClickedHome();
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// The active list is saved to the database off the UI thread. The list is read when the
		// thread runs, not when onPause is called.
		new Thread(new Runnable()
		{
			public void run()
			{
				DBHelper.getInstance(c).setActiveList(ActiveSongList.activeSongs);
			}
		}).start();

		if(seekbarUpdateThread != null)
		{
			synchronized(seekbarUpdateThread)
			{
				seekbarUpdateThread.pause();
			}
		}

		try
		{
			((ViewGroup) findViewById(R.id.inflate).getParent()).removeView(findViewById(R.id.header_inflate));

		}
		catch(NullPointerException e)
		{
		}

		try
		{
			// The receiver may already be unregistered, so the IllegalArgumentException is
			// expected and ignored.
			unregisterReceiver(onBroadcast);
		}
		catch(IllegalArgumentException e)
		{
			// Receiver was not registered
		}
		super.onPause();
	}

}
