package com.selmezo.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for Android's media store, which Robolectric lacks: a ContentProvider for authority
 * "media" over an in-memory SQLite database. It answers query (projection, selection, args, sort
 * order), insert, update and delete for the URIs the app uses:
 * .../audio/media[/id], .../audio/albums[/id], .../audio/playlists[/id] and
 * .../audio/playlists/id/members (rows joined with their songs), for both "external" and
 * "internal" volumes. Register it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, duration INTEGER, track TEXT, _data TEXT, mime_type TEXT,"
                + " _size INTEGER, date_added INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW members_songs AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order,"
                + " a.title, a.artist, a.album, a.album_id, a.duration, a._data FROM members m JOIN audio a"
                + " ON a._id = m.audio_id");
        return true;
    }

    /** The table a URI names, and the row id it ends with (or -1). */
    private static Object[] target(Uri uri) {
        List<String> s = uri.getPathSegments();
        int i = s.indexOf("audio");
        String kind = s.get(i + 1);
        if (kind.equals("playlists") && s.size() > i + 3 && s.get(i + 3).equals("members")) {
            long pl = Long.parseLong(s.get(i + 2));
            long id = s.size() > i + 4 ? Long.parseLong(s.get(i + 4)) : -1;
            return new Object[]{"members", id, pl};
        }
        long id = s.size() > i + 2 ? Long.parseLong(s.get(i + 2)) : -1;
        return new Object[]{kind.equals("media") ? "audio" : kind, id, -1L};
    }

    /** The selection narrowed to the URI's row and, for members, to the URI's playlist. */
    private static String where(Object[] t, String selection) {
        String w = selection == null ? "1" : "(" + selection + ")";
        if ((long) t[1] != -1) w += " AND _id = " + t[1];
        if ((long) t[2] != -1) w += " AND playlist_id = " + t[2];
        return w;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] t = target(uri);
        String table = t[0].equals("members") ? "members_songs" : (String) t[0];
        return db.query(table, projection, where(t, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Object[] t = target(uri);
        if ((long) t[2] != -1) values.put("playlist_id", (long) t[2]);
        long id = db.insert((String) t[0], null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] t = target(uri);
        return db.update((String) t[0], values, where(t, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] t = target(uri);
        return db.delete((String) t[0], where(t, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
