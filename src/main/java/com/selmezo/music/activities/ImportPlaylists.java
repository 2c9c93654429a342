package com.selmezo.music.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Copies the device's playlists from the media store into the app's playlists, then closes. The
 * screens that start it reload their lists on resume.
 */
public class ImportPlaylists extends Activity {

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_playlists);
        context = this;

        SharedPref sharedPref = new SharedPref(this);
        UtilityClass.setStatusBar(context, getWindow());
        // Every text of the screen gets the song text colour.
        ViewGroup root = (ViewGroup) findViewById(R.id.import_text).getParent();
        root.setBackgroundColor(sharedPref.getSongColorInactive());
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextView)
                ((TextView) root.getChildAt(i)).setTextColor(sharedPref.getSongTextColor());
        }

        new ImportAsyncTask().execute();
    }

    class ImportAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * A screen recreated on rotation imports again. execute() runs tasks one after another, so
         * that run finds every song already there.
         */
        protected Boolean doInBackground(Void... param) {
            importPlaylists();
            return true;
        }

        protected void onPostExecute(Boolean result) {
            finish();
        }
    }

    /**
     * Members are matched to loaded songs by media store id, else by file path; members that are
     * not loaded are skipped. A playlist whose name is taken gets only the songs it lacks, so
     * importing twice adds nothing.
     */
    private void importPlaylists() {
        DBHelper db = DBHelper.getInstance(context);

        HashMap<Long, Item> byId = new HashMap<>();
        HashMap<String, Item> byPath = new HashMap<>();
        Collection<Item> songs = AllSongs.hmSongs != null ? AllSongs.hmSongs.values()
                : AllSongs.songItems != null ? AllSongs.songItems : new ArrayList<Item>();
        for (Item i : songs) {
            byId.put(i.uri_id, i);
            if (i.file != null) byPath.put(i.file.getAbsolutePath(), i);
        }

        ContentResolver cr = getContentResolver();
        Cursor playlists;
        try {
            playlists = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                    null, null, MediaStore.Audio.Playlists.NAME);
        } catch (SecurityException e) {
            // no permission to read the media store
            return;
        }
        if (playlists == null) return;

        while (playlists.moveToNext()) {
            long id = playlists.getLong(0);
            String name = playlists.getString(1);
            if (name == null || name.trim().length() == 0) continue;

            if (!db.isPlaylistNameUsed(name)) {
                db.addPlaylist(name);
                db.createPlaylistTable(name);
            }
            List<Long> present = db.getIdsFromPlaylist(name);
            int index = db.getSongCount(name);

            Cursor members = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.DATA},
                    null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (members == null) continue;
            while (members.moveToNext()) {
                Item item = byId.get(members.getLong(0));
                if (item == null) item = byPath.get(members.getString(1));
                if (item == null || present.contains(item.hash)) continue;

                db.addSongToPlaylist(name, item.getTitle(), item.getArtist(), index++, item.hash);
                present.add(item.hash);
            }
            members.close();
        }
        playlists.close();
    }
}
