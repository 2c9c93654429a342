/*
 * Background thread that scans the external media store for music, filters the rows and publishes
 * the result. run() keeps only rows with a supported extension whose file exists and is non-empty,
 * skips the app's own ringtone copies and groups the rest by a title+artist+album hash. For each
 * hash the first row goes into the song map, and also into either the visible list or the excluded
 * map; later rows with that hash go into a duplicates map keyed by folder. Results go to AllSongs,
 * Duplicates and DBHelper. Stored ids are then migrated to the new hashes once, and DONE_FETCHING
 * is broadcast. The constructor only prepares state and a default image file; start() runs the
 * scan.
 */
package com.selmezo.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.selmezo.database.DBHelper;
import com.selmezo.wittex.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MusicFetcher extends Thread {
    private ContentResolver mContentResolver;
    private List<Item> allIt;
    private Context context;
    private SharedPref sharedPref;
    private Helper helper;
    /**
     * Stays -1 unless a scanned row's path equals mUri's path; it then holds that row's hash.
     */
    private long selected;
    private AllSongs allSongs;
    private Uri mUri;
    /**
     * Static, so the item matched to mUri stays readable after the thread ends; it is only
     * overwritten when a later scan matches again.
     */
    public static Item openedItem;
    /**
     * Maps the hashCode of title+artist to the newer title+artist+album hash, for the one-time id
     * migration at the end of run().
     */
    private LongSparseArray<Long> idsRef;

    //columns queried from the media store (id, artist, title, data == path, ...)
    public static final String[] projection = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM
    };

    public MusicFetcher(ContentResolver mContentResolver, Context ctxt, Uri uri) {
        allIt = new ArrayList<>();
        selected = -1L;
        idsRef = new LongSparseArray<>();
        this.mContentResolver = mContentResolver;
        this.context = ctxt;
        sharedPref = new SharedPref(ctxt);
        helper = new Helper(ctxt);
        allSongs = new AllSongs();
        mUri = uri;

        // The default image is written into the app's files directory only when the file is
        // absent, so it is created once per install.
        File file = new File(ctxt.getFilesDir(), "Wittex-Default.jpg");

        if(!file.exists()) {
            Bitmap icon = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.album);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        HashMap<Long, Item> hmSongItems = new HashMap<>();
        HashMap<Long, Item> excluded = new HashMap<>();
        HashMap<String, ArrayList<Item>> duplicates = new HashMap<>();
        HashMap<String, Long> hmAlbum = new HashMap<>();

        Uri u = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Rows not flagged as music are left out, including the ringtone copy Ringtone registers
        // with IS_MUSIC false.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1";
        Cursor cursor = mContentResolver.query(u, projection, selection, null, null);

        if (cursor == null) {
            // query failed, hanlde error.
            Log.e("MusicRetriever", "Failed to retrieve music: cursor is null :-(");
            return;
        }
        // With an empty result only NO_MUSIC is broadcast; nothing is published and DONE_FETCHING
        // is not sent.
        if (!cursor.moveToFirst()) {
            // empty media store
            Log.e("MusicRetriever", "Failed to move cursor to first row (no query results).");
            cursor.close();
            context.sendBroadcast(new Intent("NO_MUSIC"));
            return;
        }

        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int dataColumn =  cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        int trackColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
        int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        DBHelper dbh = DBHelper.getInstance(context);

        List<String> folderList = new ArrayList<>();

        // isEdit is true only when the edit-tag database exists and holds at least one entry; it
        // gates the lookups in checkEditTags and checkAlbumEdited.
        boolean isEdit = false;
        if(sharedPref.getEditTagDbCreated()) {
            if(helper.getEditTagsCount() > 0) {
                isEdit = true;
            }
        }

        // Stays null when the exclusion database was never created, and a null list skips the
        // per-file check below.
        ArrayList<Long> excludedFiles = null;
        if(sharedPref.getExcludeFileDbCreated()) {
            excludedFiles = dbh.getExcludeFileList();
        }

        ArrayList<String> excludedFolders = null;
        if(DBHelper.getInstance(context).excludedFoldersExists()) {
            excludedFolders  = dbh.getExcludedFolderList();
        }

        // collect each song

        do {
            String uriName = cursor.getString(dataColumn);
            if(uriName != null) {

                Uri thisUri = Uri.parse(cursor.getString(dataColumn));
                //check for not supported formats
                String str = thisUri.toString();
                // The extension is taken from the last dot and lowercased, so "/Music/Song.MP3" is
                // tested as ".mp3"; a path with no dot is skipped.
                if(!str.contains(".") || !UtilityClass.getMusicFormats().contains(str.substring(str.lastIndexOf(".")).toLowerCase())) {
                    continue;
                }
                File file = new File(thisUri.toString());

                if(!file.exists() || file.length() == 0) {
                    continue;
                }

                boolean isExcludeFolder = false;
                // Removing the file name from the absolute path leaves the folder with a trailing
                // separator, e.g. "/sdcard/Music/a.mp3" gives "/sdcard/Music/". Excluded-folder
                // entries and duplicate keys use this form.
                String currPath = file.getAbsolutePath().replace(file.getName(), "");

                if(excludedFolders != null) {
                    if (excludedFolders.contains(currPath)) {
                        isExcludeFolder = true;
                    }
                }

                String tempHash = cursor.getString(titleColumn) + cursor.getString(artistColumn);
                // Concatenation turns a null column into the text "null". For title "A", artist
                // "B" and album "C", "AB".hashCode() is 2081 and "ABC".hashCode() is 2081*31+67 =
                // 64578.
                long hash = (cursor.getString(titleColumn) + cursor.getString(artistColumn) + cursor.getString(albumColumn)).hashCode();
                idsRef.put(tempHash.hashCode(), hash);
                String[] tags = helper.checkEditTags(file.getName(), cursor.getString(titleColumn), cursor.getString(artistColumn), isEdit, cursor.getString(albumColumn));
                Long albumId = cursor.getLong(albumIdColumn);

                // The first album id seen for an album name is kept; albums reported as edited are
                // never recorded.
                if(!hmAlbum.containsKey(cursor.getString(albumColumn))) {
                    if(!Helper.checkAlbumEdited(file.getName(), cursor.getString(albumColumn), isEdit, context)) {
                        hmAlbum.put(cursor.getString(albumColumn), albumId);
                    }
                }

                // -1 marks a row without a track number.
                int trackNr = -1;
                if(cursor.getString(trackColumn) != null) {
                    trackNr = Integer.parseInt(cursor.getString(trackColumn));
                }

                // checkEditTags' result is reordered here: element 1 becomes the artist, 0 the
                // title and 2 the album.
                Item item = new Item(tags[1], tags[0], tags[2], cursor.getLong(durationColumn), file, cursor.getLong(idColumn), trackNr, albumId, hash);

                boolean itemAddToExcludeList = false;

                if (isExcludeFolder) {
                    itemAddToExcludeList = true;
                }
                if (excludedFiles != null) {
                    if (excludedFiles.contains(hash)) {
                        itemAddToExcludeList = true;
                    }
                }
                if (mUri != null) {
                    String mPath = mUri.getPath();
                    if (mPath.equals(str)) {
                        selected = hash;
                        openedItem = item;
                    }
                }

                // Files named like Ringtone's "wittex_rt" copy are ignored completely, so they
                // count neither as songs nor as duplicates nor as folders.
                if(!file.toString().contains("wittex_rt")) {
                    //populate song folders
                    if(!hmSongItems.containsKey(hash)) {
                        if (!folderList.contains(currPath)) {
                            folderList.add(currPath);
                        }
                        if(itemAddToExcludeList) {
                            hmSongItems.put(hash, item);
                            excluded.put(hash, item);
                        } else {
                            allIt.add(item);
                            hmSongItems.put(hash, item);
                        }
                    } else {
                        // The first copy of a hash is never in these lists; only the later rows
                        // are grouped here by their own folder.
                        if(duplicates.containsKey(currPath)) { //contains PATH
                            ArrayList<Item> list = duplicates.get(currPath);
                            duplicates.remove(currPath);
                            list.add(item);
                            duplicates.put(currPath, list);
                        } else {
                            duplicates.put(currPath, new ArrayList<>(Arrays.asList(new Item[]{item})));
                        }
                    }
                }
            }
        } while (cursor.moveToNext());

        cursor.close();

        // Publishing happens only after the cursor is fully read, so readers never see a partly
        // filled list.
        AllSongs.setHmSongs(hmSongItems);
        AllSongs.setSongItems(allIt);
        allSongs.setExcludedSongs(excluded);
        dbh.setSongFolders(folderList);
        AllSongs.setHmAlbum(hmAlbum);
        Duplicates.setDuplicatePaths(duplicates);

        // Runs once: playlist, star and exclusion ids stored under the old title+artist key are
        // rewritten to the new hash. Ids whose track is absent from this scan stay unchanged even
        // though the flag is then set.
        if(!sharedPref.getHashesUpdated()) {
            for (String pl : dbh.getPlNames()) {
                List<Long> ids = DBHelper.getInstance(context).getIdsFromPlaylist(pl);
                for (Long id : ids) {
                    if(idsRef.indexOfKey(id) >= 0) {
                        dbh.updatePlaylistSong(pl, id, idsRef.get(id));
                    }
                }
            }

            List<Long> stars = DBHelper.getInstance(context).getStarsList();
            for (Long id : stars) {
                if(idsRef.indexOfKey(id) >= 0)
                    dbh.updateStar(id, idsRef.get(id));
            }

            List<Long> excludedHashes = DBHelper.getInstance(context).getExcludeFileList();
            for (Long id : excludedHashes) {
                if(idsRef.indexOfKey(id) >= 0)
                    dbh.updateExcluded(id, idsRef.get(id));
            }
            sharedPref.setHashesUpdated();
        }

        // Listeners get SELECTED (the hash) and URI only when a row matched the opened URI.
        Intent intent = new Intent("DONE_FETCHING");

        if(selected != -1) {
            intent.putExtra("SELECTED", selected);
            intent.putExtra("URI", mUri);
        }

        context.sendBroadcast(intent);
    }
}
