/*
 * Keeps the song list the app shows and plays as static state: activeSongs, a shuffled copy of it,
 * and a saved sorted order to go back to when shuffle is turned off. change builds activeSongs
 * from a full sorted list by filtering, then sorting, then shuffling again if shuffle is on.
 * getSong and getShuffleSong look up a play position in the plain or the shuffled order. An index
 * past the end falls back to the first song, stores index 0 and broadcasts SET_FOCUS. Methods that
 * replace the list broadcast ADAPTER_CLEAR before changing it.
 */
package com.selmezo.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selmezo.music.MainActivity;
import com.selmezo.widget.WidgetProviderMain;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.droidparts.Injector;

public class ActiveSongList {

	/**
	 * The list that the UI and playback index into. It stays null until setActiveSongs or change
	 * first runs, and only getCount and getSong check for null.
	 */
	public static List<Item> activeSongs;
	/**
	 * A random order of activeSongs read by getShuffleSong. It is rebuilt by changeShuffle and
	 * setActiveSongs, and created on first use otherwise.
	 */
	private static List<Item> shuffledSongs;
	/**
	 * The sorted order saved when shuffle is turned on, copied back into activeSongs when it is
	 * turned off.
	 */
	private static List<Item> backupSongs;

	/*
	 * if a new list is shuffled, the complete sorted list is stored to be shuffled.
	 * If this is turned of the sorted list is copied into the main list again.
	 */
	public static void changeShuffle(boolean shuffle, Context context){
		// The order is saved only when turning shuffle on, while activeSongs still holds the
		// sorted list; turning it off must not overwrite the backup with the shuffled order.
		if(shuffle){
			backupSongs = new ArrayList<Item>();
			backupSongs.addAll(activeSongs);
		}

		shuffledSongs = new ArrayList<Item>();
		shuffledSongs.addAll(activeSongs);
		Collections.shuffle(shuffledSongs);

		// NOTE: disable the listAdapter for redraw
		try{
			// The adapter is cleared before activeSongs is emptied, so the list view does not draw
			// a list that is being changed. A NullPointerException here is ignored so the reorder
			// still happens.
			Injector.getApplicationContext().sendBroadcast(new Intent("ADAPTER_CLEAR"));
			MainActivity.refreshSongList();
		}catch(java.lang.NullPointerException e){}

		// activeSongs is refilled in place, so every reference to this list sees the new order.
		activeSongs.clear();
		if(shuffle){
			activeSongs.addAll(shuffledSongs);
		}else {
			// With no saved order, one is rebuilt from the shuffled songs using the stored sort
			// setting: 0 sorts by title, 1 by artist, and any other value by date.
			if(backupSongs == null){
				backupSongs = new ArrayList<Item>();
				backupSongs.addAll(shuffledSongs);
				int sort_by = new SharedPref(context).getSortBy();
				if(sort_by == 0)
					Collections.sort(backupSongs, new SongTitleComparator());
				else if(sort_by == 1)
					Collections.sort(backupSongs, new SongArtistComparator());
				else
					Collections.sort(backupSongs, new SongDateComparator());
			}
			activeSongs.addAll(backupSongs);
		}
	}

	/**
	 * Returns the song at play position index in the shuffled order.
	 */
	public static Item getShuffleSong(int index, Context context){
		if(shuffledSongs == null){
			shuffledSongs = new ArrayList<Item>(activeSongs);
			Collections.shuffle(shuffledSongs);
		}
		// A song chosen with "play next" (ShuffleNextSong) takes this place of the order, once.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is removed before the search, so it is used once even when no song has that
		// hash.
		if(sp.contains("ShuffleNextSong") && index >= 0 && index < shuffledSongs.size()){
			long next = sp.getLong("ShuffleNextSong", 0);
			sp.edit().remove("ShuffleNextSong").apply();
			for(Item item : shuffledSongs)
				if(item.hash == next){
					// Example: shuffled [A,B,C,D], index 1, and the stored hash is D's; removing D
					// gives [A,B,C], and inserting at 1 gives [A,D,B,C], so D is returned. The
					// break is required because the for-each loop would throw
					// ConcurrentModificationException after the list changes.
					shuffledSongs.remove(item);
					shuffledSongs.add(index, item);
					break;
				}
		}
		try{
			return shuffledSongs.get(index);
		}catch(IndexOutOfBoundsException e){
			// return first song from the active list
			// NOTE: set songindex to first song
			new SharedPref(context).setSongIndex(0);
			// NOTE: set focus
			Intent focus_intent = new Intent("SET_FOCUS");
			focus_intent.putExtra("INDEX", 0);
			context.sendBroadcast(focus_intent);

			// Falls back to the first song of the unshuffled list; this throws if activeSongs is
			// empty.
			return activeSongs.get(0);
		}
	}

	/**
	 * Removes by equality from all three lists, so neither shuffle nor turning shuffle off brings
	 * the song back.
	 */
	public static void rmSong(Item song){
		activeSongs.remove(song);
		if(backupSongs != null)
			backupSongs.remove(song);
		if(shuffledSongs != null)
			shuffledSongs.remove(song);
	}

	/**
	 * Returns null for a null or empty list or index -1. Any other index out of range, such as 5
	 * in a list of 3 or -2, gives the first song, stores index 0 and asks the UI to focus it.
	 */
	public static Item getSong(int index, Context context){
		Item song = null;

		if(activeSongs != null && activeSongs.size() != 0 && index != -1) {
			try{
				song = activeSongs.get(index);
			}catch(IndexOutOfBoundsException e){
				// return first song from list
				// NOTE: set songindex to first song
				new SharedPref(context).setSongIndex(0);
				// NOTE: set focus
				Intent focus_intent = new Intent("SET_FOCUS");
				focus_intent.putExtra("INDEX", 0);
				context.sendBroadcast(focus_intent);

				song = activeSongs.get(0);
			}
		}
		return song;
	}

	public static int getCount(){
		int count;
		if(activeSongs != null && activeSongs.size() != 0)
			count = activeSongs.size();
		else 
			count = 0;
		return count;
	}

	/**
	 * Copies the contents of filteredSongList into activeSongs. The caller's list is not kept and
	 * can be reused afterwards.
	 */
	public static void setActiveSongs(List<Item> filteredSongList, Context context){
		// NOTE: disable the listAdapter for redraw
		try{
			Injector.getApplicationContext().sendBroadcast(new Intent("ADAPTER_CLEAR"));
			MainActivity.refreshSongList();
		}catch(java.lang.NullPointerException e){}

		if(activeSongs == null)
			activeSongs = new ArrayList<Item>();
		else 
			activeSongs.clear();

		activeSongs.addAll(filteredSongList);
		// Widgets are refreshed on a separate thread, so this call does not wait for them.
		new Thread(new Runnable() {
			public void run() {
				WidgetProviderMain.refreshWidgets(context);
			}
		}).start();
		// The shuffled copy is rebuilt, and a stored order is replaced by the new list, so turning
		// shuffle off keeps these songs.
		shuffledSongs = new ArrayList<Item>(activeSongs);
		Collections.shuffle(shuffledSongs);
		if(backupSongs != null)
			backupSongs = new ArrayList<Item>(activeSongs);
	}

	/**
	 * old_song must be in the list: indexOf would give -1 and remove(-1) would throw. The new song
	 * takes the old one's position.
	 */
	static void changeSong(Item old_song, Item new_song){
		int old_song_idx = activeSongs.indexOf(old_song);
		activeSongs.remove(old_song_idx);
		activeSongs.add(old_song_idx, new_song);
	}

	/**
	 * search_criteria picks the field to match: 0 title, 1 artist, 2 album, and 3 or more matches
	 * title or artist. Example: filter "Ab" with criteria 1 keeps artist "ABBA", since "abba"
	 * contains "ab".
	 */
	public static void change(int sort_criteria, String filter, int search_criteria, List<Item> allSongsSorted, Context context){
		// NOTE: disable the listAdapter for redraw
		try{
			// Unlike the other methods, this step ignores any RuntimeException, not only
			// NullPointerException.
			Injector.getApplicationContext().sendBroadcast(new Intent("ADAPTER_CLEAR"));
		}catch(java.lang.RuntimeException e){}

		if(activeSongs == null)
			activeSongs = new ArrayList<Item>();
		else 
			activeSongs.clear();

		// FILTER
		if(filter != null)
			filter = filter.toLowerCase(Locale.getDefault());
		// 
		// copy list with filtered elements into local songlist
		if(filter != null){
			for(Item item : allSongsSorted){
				if(search_criteria < 3) {
					String field = "";
					if (search_criteria == 0)
						field = item.getTitle().toLowerCase(Locale.getDefault());
					else if (search_criteria == 1)
						field = item.getArtist().toLowerCase(Locale.getDefault());
					else
						field = item.getAlbum().toLowerCase(Locale.getDefault());

					if(field.contains(filter))
						activeSongs.add(item);
				}else {
					String song_title = item.getTitle().toLowerCase(Locale.getDefault());
					String song_artist = item.getArtist().toLowerCase(Locale.getDefault());
					if(song_title.contains(filter) || song_artist.contains(filter))
						activeSongs.add(item);
				}
			}
		}else
			activeSongs.addAll(allSongsSorted);

		// SORT
		if(sort_criteria == -1){
		}else if(sort_criteria == 0){
			sortTitle(activeSongs);
		}else if(sort_criteria == 1){
			sortArtist(activeSongs);
		}else if(sort_criteria == 2){
			sortDate(activeSongs);
		}else if(sort_criteria == 3){
			sortAlbumTracks(activeSongs);
		}

		// repeat shuffle if it's enabled
		if(new SharedPref(context).getShuffle())
			changeShuffle(true, context);

		MainActivity.refreshSongList();
	}

	/**
	 * Sorts activeSongs in place with the same codes as change, but without clearing the adapter
	 * or shuffling again.
	 */
	public static void sortActive(int sort_criteria){
		if(sort_criteria == 0){
			sortTitle(activeSongs);
		}else if(sort_criteria == 1){
			sortArtist(activeSongs);
		}else if(sort_criteria == 2){
			sortDate(activeSongs);
		}else if(sort_criteria == 3){
			sortAlbumTracks(activeSongs);
		}
	}

	private static void sortTitle(List<Item> songs){
		Collections.sort(songs, new SongTitleComparator());
	}
	private static class SongTitleComparator implements Comparator<Item>
	{
		@SuppressLint("DefaultLocale")
		public int compare(Item s1, Item s2) {

			// A null song or title sorts first; two of them count as equal.
			if ((s1 == null || s1.getTitle() == null) && (s2 == null || s2.getTitle() == null))
				return 0;
			else if (s1 == null || s1.getTitle() == null)
				return -1;
			else if (s2 == null || s2.getTitle() == null)
				return 1;

			// SECONDARY strength treats accented letters as different but ignores case
			// differences, and the titles are also lowercased first.
			Collator coll = Collator.getInstance(Locale.GERMAN);
			coll.setStrength(Collator.SECONDARY);

			return coll.compare(s1.getTitle().toLowerCase(Locale.getDefault()), s2.getTitle().toLowerCase(Locale.getDefault()));
		}
	}

	private static void sortArtist(List<Item> songs){
		Collections.sort(songs, new SongArtistComparator());
	}
	private static class SongArtistComparator implements Comparator<Item>
	{
		@SuppressLint("DefaultLocale")
		public int compare(Item s1, Item s2) {

			Collator coll = Collator.getInstance(Locale.GERMAN);
			coll.setStrength(Collator.SECONDARY);

			return coll.compare(s1.getArtist().toLowerCase(Locale.getDefault()), s2.getArtist().toLowerCase(Locale.getDefault()));
		}
	}

	private static void sortDate(List<Item> songs){
		Collections.sort(songs, new SongDateComparator());
	}
	private static class SongDateComparator implements Comparator<Item>
	{
		@SuppressLint("DefaultLocale")
		public int compare(Item s1, Item s2) {

			Long x = 0L;
			// A missing file counts as time 0, so its song sorts after any song with a real
			// timestamp.
			try{
				x = s1.file.lastModified();
			}catch(NullPointerException e){}
			Long y = 0L;
			try{
				y = s2.file.lastModified();
			}catch(NullPointerException e){}

			// Comparing y to x puts the newest first: with x=100 and y=200 the result is positive,
			// so s1 sorts after s2.
			return y.compareTo(x);
		}
	}

	private static void sortAlbumTracks(List<Item> songs){
		Collections.sort(songs, new SongAlbumTrackComparator());
	}
	private static class SongAlbumTrackComparator implements Comparator<Item>
	{
		@SuppressLint("DefaultLocale")
		public int compare(Item s1, Item s2) {

			// Sorts by track number in ascending order.
			return Integer.valueOf(s1.track_nr).compareTo(s2.track_nr);
		}
	}

	/**
	 * Returns the matches from activeSongs in their current order as a new list, using the same
	 * field codes as change. filter must not be null. idx always equals the size, so each add
	 * appends.
	 */
	public static List<Item> searchSong(String filter, int filter_type){

		List<Item> songs = new ArrayList<Item>();
		int idx = 0;

		// FILTER
		filter = filter.toLowerCase(Locale.getDefault());

		for(Item item : activeSongs) {
			if(filter_type < 3) {
				String field = "";
				if (filter_type == 0)
					field = item.getTitle().toLowerCase(Locale.getDefault());
				else if (filter_type == 1)
					field = item.getArtist().toLowerCase(Locale.getDefault());
				else
					field = item.getAlbum().toLowerCase(Locale.getDefault());

				if (field.contains(filter)) {
					songs.add(idx, item); idx++;
				}
			} else {
				String song_title = item.getTitle().toLowerCase(Locale.getDefault());
				String song_artist = item.getArtist().toLowerCase(Locale.getDefault());
				if (song_title.contains(filter) || song_artist.contains(filter)) {
					songs.add(idx, item); idx++;
				}
			}
		}

		return songs;
	}
}
