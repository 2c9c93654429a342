/*
 * Holds the full song library as static state: a map from hash to song, the song list, the album
 * map, the excluded songs, and three sorted copies built on first request. setSongItems replaces
 * the list and empties the sorted copies. getAllSorted then fills and sorts the requested copy
 * once. changeSong and rmSong keep the list, the map and any built copy in step.
 */
package com.selmezo.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selmezo.database.DBHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AllSongs {
	/**
	 * Maps a song hash to its song; used by getStarList, getItemFromId and changeSong.
	 */
	public static HashMap<Long,Item> hmSongs;
	public static HashMap<String, Long> albums;
	public static List<Item> songItems;
	/**
	 * Excluded songs keyed by hash, so adding the same song twice keeps one entry.
	 */
	public static HashMap<Long,Item> excludedSongs;
	/**
	 * These sorted copies stay empty until getAllSorted asks for them; an empty copy means it is
	 * not built yet.
	 */
	private static List<Item> songItemsSortByTitle;
	private static List<Item> songItemsSortByArtist;
	private static List<Item> songItemsSortByDate;

	public static void setHmAlbum(HashMap<String, Long> set_albums){
		albums = set_albums;
	}

	public static ArrayList<Item> getStarList(int starred, Context context){
		// Each starred id is looked up in hmSongs; an id missing from the map adds null to the
		// list.
		ArrayList<Long> star_ids = DBHelper.getInstance(context).getStarsList(starred);
		ArrayList<Item> starlist = new ArrayList<Item>();
		for(Long star_id : star_ids)
			starlist.add(hmSongs.get(star_id));
		return starlist;
	}

	/**
	 * Matches folder_name anywhere in the path, so "Music" also matches "/sdcard/MyMusic/a.mp3".
	 */
	public static void addExcludedSongsFromFolder(String folder_name){
		for(Item songItem : songItems) {
			String path = songItem.file.toString();
			if (path.contains(folder_name))
				addExcludedSong(songItem);
		}
	}

	public static void rmExcludedSongsFromFolder(String folder_name){
		for(Item songItem : songItems) {
			String path = songItem.file.toString();
			if (path.contains(folder_name))
				rmExcludedSong(songItem);
		}
	}

	public static void addExcludedSong(Item songItem){
		excludedSongs.put(songItem.hash, songItem);
	}

	public static void rmExcludedSong(Item songItem){
		excludedSongs.remove(songItem.hash);
	}

	public void setExcludedSongs(HashMap<Long,Item> excludedIds) {
		excludedSongs = excludedIds;
	}

	public void rmSong(Item song){
		songItems.remove(song);
		songItemsSortByArtist.remove(song);
		songItemsSortByTitle.remove(song);
		songItemsSortByDate.remove(song);
	}

	public static void setHmSongs(HashMap<Long,Item> set_hmsong){
		hmSongs = set_hmsong;
	}

	public static Item getItemFromId(Long id) {
		return hmSongs.get(id);
	}

	/**
	 * Copies the given songs and replaces the sorted copies with new empty lists, so the next
	 * getAllSorted sorts the new songs again.
	 */
	public static void setSongItems(List<Item> set_songItems){
		songItems = new ArrayList<>();
		songItems.clear();
		songItems.addAll(set_songItems);
		songItemsSortByArtist = new ArrayList<>();
		songItemsSortByTitle = new ArrayList<>();
		songItemsSortByDate = new ArrayList<>();
		songItemsSortByArtist.clear();
		songItemsSortByTitle.clear();
		songItemsSortByDate.clear();
	}

	/**
	 * The new song takes the old one's position in each list. Sorted copies are updated only if
	 * they were already built, because empty ones are rebuilt from songItems anyway.
	 */
	public static void changeSong(Item old_song, Item new_song){
		int old_song_idx = songItems.indexOf(old_song);
		songItems.remove(old_song_idx);
		songItems.add(old_song_idx,new_song);

		hmSongs.remove(old_song.hash);
		hmSongs.put(new_song.hash,new_song);

		if(songItemsSortByTitle != null && songItemsSortByTitle.size() != 0){
			int old_song_idx_title = songItemsSortByTitle.indexOf(old_song);
			songItemsSortByTitle.remove(old_song_idx_title);
			songItemsSortByTitle.add(old_song_idx_title, new_song);
		}

		if(songItemsSortByArtist != null && songItemsSortByArtist.size() != 0) {
			int old_song_idx_artist = songItemsSortByArtist.indexOf(old_song);
			songItemsSortByArtist.remove(old_song_idx_artist);
			songItemsSortByArtist.add(old_song_idx_artist, new_song);
		}

		if(songItemsSortByDate != null && songItemsSortByDate.size() != 0) {
			int old_song_idx_date = songItemsSortByDate.indexOf(old_song);
			songItemsSortByDate.remove(old_song_idx_date);
			songItemsSortByDate.add(old_song_idx_date, new_song);
		}
	}

	/**
	 * 0 sorts by title, 1 by artist, and any other value by date. The returned list is the shared
	 * cache itself.
	 */
	public List<Item> getAllSorted(int sortCriteria){
		if(sortCriteria == 0)
			return getSongItemsSortByTitle();
		else if(sortCriteria == 1)
			return getSongItemsSortByArtist();
		else
			return getSongItemsSortByDate();
	}

	public List<Item> getSongItems(){
		return songItems;
	}


	private List<Item> getSongItemsSortByTitle(){

		// Sorts only when the copy is empty, then reuses it until setSongItems resets it.
		if(songItemsSortByTitle == null || songItemsSortByTitle.size() == 0) {
			songItemsSortByTitle.addAll(songItems);
			Collections.sort(songItemsSortByTitle, new SongTitleComparator());
		}
		return songItemsSortByTitle;
	}

	private static class SongTitleComparator implements Comparator<Item>
	{
		@SuppressLint("DefaultLocale")
		public int compare(Item s1, Item s2) {

			// SECONDARY strength treats accented letters as different but ignores case.
			Collator coll = Collator.getInstance(Locale.GERMAN);
			coll.setStrength(Collator.SECONDARY);

			return coll.compare(s1.getTitle().toLowerCase(Locale.getDefault()), s2.getTitle().toLowerCase(Locale.getDefault()));
		}
	}

	private List<Item> getSongItemsSortByArtist(){

		if(songItemsSortByArtist == null || songItemsSortByArtist.size() == 0) {
			songItemsSortByArtist.addAll(songItems);
			Collections.sort(songItemsSortByArtist, new SongArtistComparator());
		}
		return songItemsSortByArtist;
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

	private List<Item> getSongItemsSortByDate(){

		if(songItemsSortByDate == null || songItemsSortByDate.size() == 0) {
			songItemsSortByDate.addAll(songItems);
			Collections.sort(songItemsSortByDate, new SongDateComparator());
		}
		return songItemsSortByDate;
	}

	private static class SongDateComparator implements Comparator<Item>
	{
		@SuppressLint("DefaultLocale")
		public int compare(Item s1, Item s2) {

			Long x = s1.file.lastModified();
			Long y = s2.file.lastModified();

			// Newest modification time comes first.
			return y.compareTo(x);
		}
	}
}
