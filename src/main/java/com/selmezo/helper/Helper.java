/*
 * Wraps song-library queries, star ratings, exclusions and tag edits around the in-memory song
 * list in AllSongs and the DBHelper singleton. The folder, artist and album filters each scan
 * AllSongs' items, skipping null entries. The playlist query first waits on a worker thread for
 * ids. Exclusion and tag-edit methods write to the database and then update the static AllSongs
 * (and ActiveSongList) state, so the in-memory view matches what is stored. Small UI helpers cover
 * toasts, dialog width, alpha scaling and equalizer detection.
 */
package com.selmezo.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.selmezo.database.DBHelper;
import com.selmezo.database.Thread_GetIdsFromPlaylist;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.List;

public class Helper
{
	/**
	 * Read by the folder, artist and album filters to get the current song list.
	 */
	private final AllSongs allSongs = new AllSongs();
	private final Context context;
	/**
	 * Assigned only by the exclusion methods; the other methods fetch the singleton into a local.
	 */
	private DBHelper db;
	
	public Helper (Context mContext)
	{
		this.context = mContext;
	}
	
	public boolean isSongExcluded (final Item item)
	{
		// A null item counts as excluded, so callers can drop failed lookups with one check.
		// Matching is against the map's values, so it relies on Item equality rather than an id
		// key.
		return item == null || AllSongs.excludedSongs.containsValue(item);
	}
	
	public static boolean isEQSupported()
	{
		boolean isSupported = false;
		// Returns true if any descriptor has the equalizer type UUID. Below JELLY_BEAN_MR2 the
		// check is skipped for every descriptor, so the result there is false.
		AudioEffect.Descriptor[] effects = Equalizer.queryEffects();
		
		for(AudioEffect.Descriptor effect : effects)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				if(AudioEffect.EFFECT_TYPE_EQUALIZER.equals(effect.uuid))
				{
					isSupported = true;
				}
			}
		}
		
		return isSupported;
	}
	
	public static int adjustAlpha (int color, float factor)
	{
		// Only alpha is scaled and RGB is kept; e.g. alpha 200 with factor 0.5 gives 100.
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}
	
	
	public String getFolderTitle ()
	{
		String path = new SharedPref(context).getFolder();
		// The stored folder is expected to end with '/'. That last character is dropped and the
		// text after the final '/' is returned, e.g. "/sdcard/Music/" gives "Music".
		path = path.substring(0, path.length() - 1);
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}
	
	public int getStars (Long id)
	{
		return DBHelper.getInstance(context).getStarCount(id);
	}
	
	public void addStars (Long id, int stars)
	{
		DBHelper.getInstance(context).addStars(id, stars);
	}
	
	public List<Item> getFolderSongs (String folder)
	{
		List<Item> songItems = allSongs.getSongItems();
		List<Item> folderItems = new ArrayList<Item>();
		
		// Strips one trailing '/' so the folder compares equal to File.getParent(), which has
		// none; e.g. "/sdcard/Music/" becomes "/sdcard/Music".
		if (folder.charAt(folder.length() - 1) == '/')
		{
			folder = folder.substring(0, folder.length() - 1);
		}
		
		for (Item i : songItems)
		{
			if (i != null)
			{
				if (i.file != null)
				{
					if (i.file.getParent().equals(folder))
					{
						folderItems.add(i);
					}
				}
			}
		}
		
		// add folder songs duplicates
		if (Duplicates.countFolder(folder + "/") > 0)
		{
			// Duplicates are looked up with the slash restored, and they are appended after the
			// regular matches.
			folderItems.addAll(Duplicates.getItems(folder + "/"));
		}
		
		return folderItems;
	}
	
	public List<Item> getArtistSongs (String artist)
	{
		List<Item> songItems = allSongs.getSongItems();
		List<Item> artistItems = new ArrayList<Item>();
		
		for (Item item : songItems)
		{
			if (item != null)
			{
				// Exact, case-sensitive match; items with no artist are never returned.
				if (item.getArtist() != null && item.getArtist().equals(artist))
				{
					artistItems.add(item);
				}
			}
		}
		return artistItems;
	}
	
	public List<Item> getArtistsFromAlbum (String artist, String album)
	{
		// The localized "all songs" album entry stands for every song by the artist.
		if (album.equals(context.getString(R.string.all_songs)))
		{
			return getArtistSongs(artist);
		}
		
		List<Item> songItems = allSongs.getSongItems();
		List<Item> albumArtists = new ArrayList<Item>();
		
		for (Item item : songItems)
		{
			if (item != null)
			{
				if (item.getArtist() != null && item.getArtist().equals(artist))
				{
					if (item.getAlbum() != null && item.getAlbum().equals(album))
					{
						albumArtists.add(item);
					}
				}
			}
		}
		
		return albumArtists;
	}
	
	public int getPlaylistCount()
	{
		return DBHelper.getInstance(context).getPlaylistCount();
	}
	
	public List<Item> getAlbumSongs (final String album)
	{
		List<Item> songItems = allSongs.getSongItems();
		List<Item> songs = new ArrayList<Item>();
		
		for (Item i : songItems)
		{
			if (i != null)
			{
				if (i.getAlbum() != null && i.getAlbum().equals(album))
				{
					songs.add(i);
				}
			}
		}
		
		return songs;
	}
	
	public void ToastMaster (String title)
	{
		Toast t = Toast.makeText(context, title, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	public int getExcludedFilesCount ()
	{
		// Until the exclude table is flagged as created, this returns 0 without querying.
		if (new SharedPref(context).getExcludeFileDbCreated())
		{
			int count = 0;
			List<Long> excludeFileList = DBHelper.getInstance(context).getExcludeFileList();
			for (final Long id : excludeFileList)
			{
				// Only stored ids that are also in the in-memory excluded map are counted.
				if (AllSongs.excludedSongs.containsKey(id))
				{
					count++;
				}
			}
			return count;
		}
		else
		{
			return 0;
		}
	}

	public void addExcludedSongs (Item item)
	{
		db = DBHelper.getInstance(context);
		// Writes the database first, then the in-memory map, so isSongExcluded and
		// getExcludedFilesCount agree.
		db.addExcludeFile(item);
		AllSongs.addExcludedSong(item);
	}
	
	public void rmExcludedSong (Item item)
	{
		db = DBHelper.getInstance(context);
		db.rmExcludeFile(item);
		AllSongs.rmExcludedSong(item);
	}
	
	public static boolean checkAlbumEdited (final String id, String album, boolean editTagsOn, Context context)
	{
		// check if the song is edited and the album differs from the new album
		
		if(!editTagsOn)
		{
			return false;
		}
		
		DBHelper db = DBHelper.getInstance(context);
		boolean foundEdit = db.doesFileExistsInDb(id);
		
		// With an edit record, the album counts as edited only if it differs from the stored new
		// album. Without one, any non-empty album counts, e.g. "" gives false and "Live" gives
		// true.
		if (foundEdit)
		{
			String newAlbum = db.getNewAlbum(id);
			if (album.equals(newAlbum))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		
		return !album.equals("");
	}
	
	public String[] checkEditTags (String filepath, String title, String artist, boolean EditTagsOn, String album)
	{
		String[] tags = new String[3]; // 0 = title, 1 = artist, 2 = album

		if(!EditTagsOn)
		{
			tags[0] = title;
			tags[1] = artist;
			tags[2] = album;
			return tags;
		}

		boolean setTags = false;
		DBHelper db = DBHelper.getInstance(context);
		// A stored edit, keyed by file path, replaces all three values; without one the given
		// values pass through unchanged.
		boolean foundEdit = db.doesFileExistsInDb(filepath);

		if (foundEdit)
		{
			tags[0] = db.getNewTitle(filepath);
			tags[1] = db.getNewArtist(filepath);
			tags[2] = db.getNewAlbum(filepath);
		}
		else
		{
			setTags = true;
		}

		if (setTags)
		{
			tags[0] = title;
			tags[1] = artist;
			tags[2] = album;
		}

		return tags;
	}
	
	public int getEditTagsCount()
	{
		return DBHelper.getInstance(context).getEditTagFileList().size();
	}
	
	public void editTag (Item newItem, Item oldItem)
	{
		ActiveSongList.changeSong(oldItem, newItem);
		AllSongs.changeSong(oldItem, newItem);

		// Keeps both old and new title, artist and album, keyed by the old item's file.
		DBHelper.getInstance(context).addEditTags(oldItem.file, newItem.getTitle(), newItem.getArtist(), oldItem
				.getTitle(), oldItem.getArtist(), oldItem.getAlbum(), newItem.getAlbum());
		// Re-sorts the active list by the saved sort order only when no playlist is stored.
		if (new SharedPref(context).getPlaylist() == null)
		{
			ActiveSongList.sortActive(new SharedPref(context).getSortBy());
		}
	}
	
	public List<Item> getPlaylistList (final String playlist)
	{
		Thread_GetIdsFromPlaylist thread = new Thread_GetIdsFromPlaylist(playlist, context);
		// Started and joined at once, so the caller blocks until the ids are loaded. An interrupt
		// is swallowed and whatever ids the thread holds are used.
		thread.start();
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
		}
		List<Long> ids = thread.getIds();
		List<Item> songs = new ArrayList<Item>();
		for (final Long id : ids)
		{
			final Item item = AllSongs.getItemFromId(id);
			if (item != null)
			{
				// Ids that no longer resolve to a loaded, non-excluded song are dropped.
				if (AllSongs.songItems.contains(item) && !isSongExcluded(item))
				{
					songs.add(item);
				}
			}
		}
		
		return songs;
	}
	
	public int getDialogWidth ()
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();

		double width = display.getWidth();
		// 70% of the default display width, truncated; e.g. 1080 gives 756.
		width = width * 0.7;
		return (int) width;
	}
	
}
