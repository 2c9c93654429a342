/*
 * Shows a loading screen while walking external storage on a background thread and adding songs
 * found there to the shared song library. onCreate loads the stored folder list and the excluded
 * files and folders, then starts RescanTask. getPlayList and scanDirectory recurse through every
 * directory, and addSongToList looks each file with a music extension up in MediaStore by path and
 * records new songs in the map, list and folder list. When the walk ends, onPostExecute stores the
 * results back into AllSongs and DBHelper, rebuilds the active song list and closes the activity.
 */
package com.selmezo.settings.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Rescan extends Activity{
	private Context c;
	private Helper h;
	private SharedPref shp;
	/**
	 * Root of the scan, with a trailing slash.
	 */
	final String MEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
	private TextView tv;
	private HashMap<Long,Item> hm;
	private List<Item> allIt;
	/**
	 * Stays null unless the exclude-file database was created; null skips the file exclusion
	 * check.
	 */
	private ArrayList<Long> exFiles = null;
	/**
	 * Stays null unless excluded folders exist; null skips the folder exclusion check.
	 */
	private ArrayList<String> exFolders = null;
	List<String> folders;
	private static int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		tv = findViewById(R.id.load_text);
		c = this;
		h = new Helper(c);
		shp = new SharedPref(c);
		// These are the AllSongs objects themselves, not copies, so the background scan adds
		// directly to the map and list that AllSongs holds.
		hm = AllSongs.hmSongs;
		allIt = AllSongs.songItems;
		folders =DBHelper.getInstance(c).getSongFolders();
		if(shp.getExcludeFileDbCreated()){
			exFiles =DBHelper.getInstance(c).getExcludeFileList();
		}
		if(DBHelper.getInstance(c).excludedFoldersExists()){
			exFolders =DBHelper.getInstance(c).getExcludedFolderList();
		}
		// Started last, after every list the scan reads has been loaded.
		new RescanTask().execute();
	}

	private class RescanTask extends AsyncTask<URL, Integer, Void> {

		@Override
		protected Void doInBackground(URL... params) {
			songsList = getPlayList();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Hands back the same map and list that were filled in place, then saves the folder
			// list, which may have grown.
			AllSongs.setHmSongs(hm);
			AllSongs.setSongItems(allIt);
			DBHelper.getInstance(c).setSongFolders(folders);

			// The first matching preference wins, in this order: album with artist, album,
			// playlist, artist, folder, then star rating. If none match, the active list is rebuilt
			// from the whole library, as the main screen does when it loads it.
			if (shp.getAlbum()!= null && shp.getArtist()!= null) {
				ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(),
						shp.getQueryByPref(), h.getArtistsFromAlbum(
						shp.getArtist(), shp.getAlbum()),c);
			} else if (shp.getAlbum()!= null) {
				ActiveSongList.change(3, shp.getQueryPref(),
						shp.getQueryByPref(),
						h.getAlbumSongs(shp.getAlbum()),c);
			} else if (shp.getPlaylist() != null) {
				ActiveSongList.change(-1, shp.getQueryPref(),
						shp.getQueryByPref(),
						h.getPlaylistList(shp.getPlaylist()),c);
			} else if (shp.getArtist() != null) {
				ActiveSongList.change(0, shp.getQueryPref(),
						shp.getQueryByPref(),
						h.getArtistSongs(shp.getArtist()),c);
			} else if (shp.getFolder()!= null) {
				ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(),
						shp.getQueryByPref(),
						h.getFolderSongs(shp.getFolder()),c);
			} else if (shp.getFavoriteStars() != -1){
				ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(),
						shp.getQueryByPref(),
						AllSongs.getStarList(shp.getFavoriteStars(),c),c);
			} else {
				ActiveSongList.change(shp.getSortBy(), shp.getQueryPref(),
						shp.getQueryByPref(), AllSongs.songItems, c);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					Rescan.this.finish();
				}
			});
		}
	}

	/**
	 * Lists only the root's direct children; each directory goes to scanDirectory and each file to
	 * addSongToList. listFiles returns null when the root cannot be read, and then nothing is
	 * scanned.
	 */
	public ArrayList<HashMap<String, String>> getPlayList() {
		if (MEDIA_PATH != null) {
			File home = new File(MEDIA_PATH);
			File[] listFiles = home.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				for (File file : listFiles) {
					if (file.isDirectory()) {
						scanDirectory(file);
					} else {
						addSongToList(file);
					}
				}
			}
		}
		return songsList;
	}

	/**
	 * Depth-first recursion: subdirectories are scanned before the loop moves on, and every
	 * non-directory file is handed to addSongToList.
	 */
	private void scanDirectory(File directory) {
		if (directory != null) {
			File[] listFiles = directory.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				for (File file : listFiles) {
					if (file.isDirectory()) {
						scanDirectory(file);
					} else {
						addSongToList(file);
					}
				}

			}
		}
	}

	private void addSongToList(File song) {
		// Posted for every file reached, music or not, so the count is of all files; the counter
		// increments on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				tv.setText("aLready scanned : "+count++ +" files");
			}
		});
		// The extension runs from the last dot and is lowercased, so "Track.MP3" gives ".mp3",
		// which must be in getMusicFormats; a name without a dot is skipped.
		if (song.getName().lastIndexOf(".") != -1 && UtilityClass.getMusicFormats().contains(song.getName().substring(song.getName().lastIndexOf(".")).toLowerCase())) {
			// Matches the MediaStore row whose DATA equals this file's absolute path, passed as a
			// selection argument. A file MediaStore has not indexed returns no rows and is not
			// added.
			Cursor cur = c.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
							MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.TRACK,MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.IS_MUSIC,MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TRACK,
							MediaStore.Audio.Media.ALBUM_ID},MediaStore.Audio.Media.DATA + " = ?", new String[] {song.getAbsolutePath()},"");

			if(cur!=null){
				while (cur.moveToNext()) {
					// Only rows flagged IS_MUSIC = 1 pass, as in MusicFetcher, so ringtones and
					// notification sounds stay out.
					if (cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1) {
						int cArtist = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
						int cTitle = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
						int cAlbum = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
						int cDuration = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
						int cId = cur.getColumnIndex(MediaStore.Audio.Media._ID);
						int track_nr = cur.getColumnIndex(MediaStore.Audio.Media.TRACK);
						int album_id = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						boolean edTag = false;
						// Edited tags are used only when the edit-tag database exists and holds at
						// least one entry.
						if(shp.getEditTagDbCreated() && h.getEditTagsCount()>0){
							edTag = true;
						}
						String s = cur.getString(cTitle)+ cur.getString(cArtist) + cur.getString(cAlbum);
						// The key is the hash of title, artist and album, as MusicFetcher makes it,
						// so files with the same three share one key. Only the first of them is
						// added to allIt.
						Long id = (long)s.hashCode();
						// The Item receives tags[1], tags[0], tags[2] in that order from the array
						// checkEditTags returns.
						String[] tags = h.checkEditTags(song.getName(), cur.getString(cTitle),
								cur.getString(cArtist), edTag, cur.getString(cAlbum));
						int trNr;
						// A missing track number becomes -1; a non-numeric value makes parseInt
						// throw.
						if (cur.getString(track_nr) != null) {
							trNr = Integer.parseInt(cur
									.getString(track_nr));
						} else {
							trNr = -1;
						}
						Item it = new Item(tags[1], tags[0], tags[2],cur.getLong(cDuration), song, cur.getLong(cId),
								trNr,cur.getLong(album_id),id);
						boolean excluded = false;
						if (!hm.containsKey(id)){
							// Strips the file name from the path, so
							// "/storage/emulated/0/Music/a.mp3" gives
							// "/storage/emulated/0/Music/", the form compared with exFolders and
							// stored in folders.
							String folder_path = song.getAbsolutePath().replace(song.getName(), "");
							// The folder exclusion is checked first; the per-file check by id runs
							// only when the folder is not excluded.
							if(exFolders != null && exFolders.contains(folder_path)){
								excluded = true;
							}else if (exFiles != null && exFiles.contains(id)) {
								excluded = true;
							}
							// The folder is recorded even when the song is excluded.
							if(!folders.contains(folder_path)){
								folders.add(folder_path);
							}
							// Excluded songs still go into hm so they are known by id, but they
							// never enter allIt.
							if(excluded){
								hm.put(id, it);
							}else{
								// The contains check relies on Item's equals to avoid adding the
								// same song twice.
								if(!allIt.contains(it)){
									allIt.add(it);
								}
								hm.put(id, it);

							}

						}
						// For an id already in hm, excluded stays false, so the map entry is
						// replaced with this newly built Item while allIt keeps the earlier one.
						if(!excluded){
							hm.put(id, it);

						}
					}
				}
				// Closed after all matching rows are read.
				cur.close();
			}
		}
	}

}
