package com.selmezo.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.navDrawer.NavDrawerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DBHelper extends SQLiteOpenHelper {

    private final Context context;
    private final SharedPref shp;
    private SQLiteDatabase db;
    //Bezeichner
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "wittex.db";

    //Playlist namens Tabelle
    private static final class PlayListNames {
        private static final String TB_NAME = "playlists";
        private static final String COL_ID = "ID";
        private static final String COL_TITLE = "PLTITLE";
    }

    //Ausgeschlossende Dateien
    private static final class ExcludeFiles {
        private static final String TB_NAME = "excludefiles";
        private static final String COL_SID = "EX_SID";
    }

    //Datei welche veränderte tags beinhalten
    private static final class EditTags {
        private static final String TBNAME = "edittags";
        private static final String COL_FILE = "ED_FILE";
        private static final String COL_NEW_TITLE = "ED_NEW_TITLE";
        private static final String COL_NEW_ARTIST = "ED_NEW_ARTIST";
        private static final String COL_OLD_TITLE = "ED_OLD_TITLE";
        private static final String COL_OLD_ARTIST = "ED_OLD_ARTIST";
        private static final String COL_NEW_ALBUM = "ED_NEW_ALBUM";
        private static final String COL_OLD_ALBUM = "ED_OLD_ALBUM";
    }

    //Equalizer
    private static final class Equalizer {
        private static final String TBNAME = "equalizer";
        private static final String COL_BAND = "EQ_BAND";
        private static final String COL_BAND_LVL = "EQ_BAND_LVL";
    }

    //Eigene Equalizer Presets
    private static final class ownEqualizer {
        private static final String TBNAME = "ownequalizer";
        private static final String COL_NAME = "EQ_NAME";
        private static final String COL_VALUES = "EQ_BAND_VALUES";
    }

    //Ausgeschlossene Ordner
    private static final class ExFolders {
        private static final String TBNAME = "excludedFolder";
        private static final String COL_FOLDER = "EXF_FOLDER";
    }

    //Alle Ordner welche durchsucht werden
    private static final class SongFolders {
        private static final String TBNAME = "songFolders";
        private static final String COL_FOLDER = "SONG_FOLDER";
    }

    //PieceMaker Protokoll
    private static final class Protocol {
        private static final String TBNAME = "protocol";
        private static final String COL_SONG = "PROT_SONG";
        private static final String COL_ARTIST = "PROT_ARTIST";
        private static final String COL_DATE = "PROT_DATE";
    }

    //Design
    private static final class Design_Content {
        private static final String COL_ACT_SONG = "DESIGN_ACT_SONG";
        private static final String COL_INACT_SONG = "DESIGN_INACT_SONG";
        private static final String COL_MAIN = "DESIGN_MAIN";
        private static final String COL_BUTTON = "DESIGN_BUTTON";
        private static final String COL_BUTTON_IN = "DESIGN_BUTTON_IN";
        private static final String COL_SEEK = "DESIGN_SEEK";
        private static final String COL_SONG_TXT = "DESIGN_SONG_TXT";
        private static final String COL_ACT_SONG_TXT = "DESIGN_ACT_SONG_TXT";
        private static final String COL_LINE = "DESIGN_LINE";
        private static final String COL_TXT_SUB = "DESIGN_SUB_TXT";
        private static final String COL_SCROLL = "DESIGN_SCROLL";
        private static final String COL_SUB_BUTT_ON = "DESIGN_SUB_BUTT_ON";
    }

    //Design Liste
    private static final class Design_List {
        private static final String TBNAME = "DESIGN_LIST";
        private static final String COL_ID = "DESIGN_LIST_ID";
        private static final String COL_TITLE = "DESIGN_LIST_TITLE";
    }

    //Playlist
    private static final class Playlist {
        private static final String COL_TITLE = "TITLE";
        private static final String COL_ARTIST = "ARTIST";
        private static final String COL_ID = "ID";
        private static final String COL_INDEX = "SONG_INDEX";
        private static final String COL_HASH_ID = "HASH_ID";
    }

    //Sterne zum Song
    private static final class Stars {
        private static final String TBNAME = "STARS_TABLE";
        private static final String COL_ID = "STARS_ID";
        private static final String COL_STARS = "STARS_COUNT";
    }

    //Aktive Liste
    private static final class ActiveSongs {

        private static final String TBNAME = "ACTIVE_SONG_TABLE";
        private static final String COL_TITLE = "ACTIVE_TITLE";
        private static final String COL_ALBUM = "ACTIVE_ALBUM";
        private static final String COL_ARTIST = "ACTIVE_ARTIST";
        private static final String COL_AID = "ACTIVE_AID";

        private static final String COL_HASH = "ACTIVE_HASH";
        private static final String COL_DUR = "ACTIVE_DURATION";
        private static final String COL_URI = "ACTIVE_URI";

        private static final String COL_FILE_PATH = "ACTIVE_FILE_PATH";
        private static final String COL_NR = "ACTIVE_NR";


    }

    //Widgets
    private static final class Widgets {
        private static final String TBNAME = "WIDGETS_TABLE3";
        private static final String COL_WIDGET_ID = "WIDGETS_ID";
        private static final String COL_PLAY_BOT = "WIDGETS_PLAY";
        private static final String COL_BG_TOP = "WIDGETS_BG_TOP";
        private static final String COL_BG_BOT = "WIDGET_BG_BOT";
        private static final String COL_INACTIVE_BUT = "WIDGET_INACTIVE_BUTTON";
        private static final String COL_ACT_BUT = "WIDGET_ACTIVE_BUTTON";
        private static final String COL_TITLE = "WIDGET_TITLE";
        private static final String COL_ARTIST = "WIDGET_ARTIST";
        private static final String COL_SONGCOUNT = "WIDGET_SONGCOUNT";
        private static final String COL_DESIGN_ID = "WIDGET_DESIGN_ID";
        private static final String COL_SIZE = "WIDGET_SIZE";
        private static final String COL_ALBUM = "WIDGET_ALBUM";
    }

    //Bassboost
    private static final class BassBoost {
        private static final String TBNAME = "BASSBOOST";
        private static final String COL_STRENGTH = "STRENGTH";
    }

    //Pieceserver Session Id
    private static final class SessionId {
        private static final String TBNAME = "SESSION_ID";
        private static final String COL_ID = "PM_ID";
    }

    //Rechts Drawer
    private static final class Drawer {
        private static final String TBNAME = "RIGHT_DRAWER";
        private static final String COL_POS = "RD_POS";
        private static final String COL_ID = "RD_ID";
        private static final String COL_NAME = "RD_NAME";
        private static final String COL_SONG_ID = "RD_SONG";
    }

    //Listen werden gespeichert und updateder anhand der Datenbank
    private static DBHelper mInstance = null;
    /**
     * Static flag shared by all callers of setActiveList.
     */
    private static boolean setActiveLock = false;
    /**
     * Static caches of excluded hashes and edited file names; an empty list means not loaded yet.
     */
    private static ArrayList<Long> excludeFiles;
    private static ArrayList<String> editTagFiles;

    public static DBHelper getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Paramatrisierer Konstruktor
     *
     * @param context Context
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        shp = new SharedPref(context);
        // The database is opened when the instance is built; methods still reassign db before most
        // uses.
        db = getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only the playlist name table is made here; every other table is created on demand with
        // CREATE TABLE IF NOT EXISTS before use.
        sqLiteDatabase.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT NOT NULL)",
                PlayListNames.TB_NAME, PlayListNames.COL_ID, PlayListNames.COL_TITLE));

    }


    /**
     * Methode erzeugt benötigte Datenbank,
     * nach der Nummer.
     *
     * @param db_number Nummer der Datenbank (siehe switch)
     */
    private void createDb(final int db_number) {
        db = getWritableDatabase();
        // Table numbers: 0 edited tags, 1 excluded files, 2 excluded folders, 3 protocol, 4 song
        // folders, 5 equalizer, 6 right drawer, 7 own presets. Only cases 0, 1, 5 and 6 record a
        // preference flag.
        switch (db_number) {
            case 0://Edit Tags
                // Column order here is file, new title, new artist, old title, old artist, old
                // album, new album. The readers depend on it: getNewTitle reads index 1,
                // getNewArtist index 2 and getNewAlbum index 6.
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY,  %s TEXT NOT NULL,  %s TEXT NOT NULL,  %s TEXT NOT NULL,  %s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT NOT NULL)",
                        EditTags.TBNAME, EditTags.COL_FILE, EditTags.COL_NEW_TITLE, EditTags.COL_NEW_ARTIST, EditTags.COL_OLD_TITLE, EditTags.COL_OLD_ARTIST, EditTags.COL_OLD_ALBUM, EditTags.COL_NEW_ALBUM));
                shp.setEditTagDbCreated();
                break;
            case 1://Exclude Files
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY)", ExcludeFiles.TB_NAME, ExcludeFiles.COL_SID));
                shp.setExcludeFileDbCreated();
                break;
            case 2://Exclude Folder
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s STRING NOT NULL)", ExFolders.TBNAME, ExFolders.COL_FOLDER));
                break;
            case 3://Protocol
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s STRING NOT NULL, %s STRING NOT NULL,%s STRING NOT NULL)",
                        Protocol.TBNAME, Protocol.COL_SONG, Protocol.COL_ARTIST, Protocol.COL_DATE));
                break;
            case 4://Song Folders
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s STRING NOT NULL)", SongFolders.TBNAME, SongFolders.COL_FOLDER));
                break;
            case 5://Equalizer
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY,  %s INTEGER NOT NULL)",
                        Equalizer.TBNAME, Equalizer.COL_BAND, Equalizer.COL_BAND_LVL));
                shp.setEqDbCreated();
                break;
            case 6://Drawer
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY,  %s INTEGER NOT NULL, %s STRING NOT NULL, %s INT NOT NULL)",
                        Drawer.TBNAME, Drawer.COL_POS, Drawer.COL_ID, Drawer.COL_NAME, Drawer.COL_SONG_ID));
                shp.setEqDbCreated();
                break;
            case 7://Eigene Equalizer Presets
                db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s STRING PRIMARY KEY,  %s STRING NOT NULL)",
                        ownEqualizer.TBNAME, ownEqualizer.COL_NAME, ownEqualizer.COL_VALUES));
                break;
        }
    }

    /**
     * Methode macht aus dem String einen möglichen
     * Tabellennamen
     *
     * @param from String der Verwandelt werde soll
     * @return String der in Datenbanken benutzt werden kann
     */
    private String string2Db(String from) {
        // Removes every space and doubles each single quote so the result can sit inside a quoted
        // table name. Example: "Rock 'n Roll" becomes "Rock''nRoll". Two names that differ only in
        // spaces map to the same table.
        return from.replaceAll(" ", "").replaceAll("'", "''");
    }


    /**
     * löscht eine tabelle in der datenbank
     *
     * @param tablename name der tabelle die gelöscht werden soll
     */
    private void dropTable(final String tablename) {
        //Bezeichner der Tabelle
        try {
            // Any error while dropping, including a missing table, is ignored.
            db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS '" + tablename + "'");
        } catch (Exception ignored) {
        }
    }

    /**
     * Methode trägt ein Element in die rechte Navgations-Drawer Liste, via Datenbank ein
     *
     * @param pos    int die Position der Liste
     * @param id     int der Drawable des Icons
     * @param name   String der Displayname des Elementes
     * @param raw_id long der Hash Wert des Liedes
     */
    public void addDrawerItem(final int pos, final int id, final String name, final long raw_id, boolean notifyDrawer) {
        createDb(6);
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Drawer.COL_POS, pos);
        values.put(Drawer.COL_ID, id);
        values.put(Drawer.COL_NAME, name);
        values.put(Drawer.COL_SONG_ID, raw_id);
        // Position is the INTEGER PRIMARY KEY, so adding an item at a position that is already
        // taken inserts nothing; insert reports the failure by returning -1 rather than throwing.
        db.insert("'" + Drawer.TBNAME + "'", null, values);
        if (notifyDrawer) {
            // The broadcast lets receivers of "UPDATE_RIGHT" refresh the right drawer.
            context.sendBroadcast(new Intent("UPDATE_RIGHT"));
        }
    }

    public List<NavDrawerItem> getDrawerItems() {
        createDb(6);
        List<NavDrawerItem> result = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Drawer.TBNAME + ";", null);
        // Returns null, not an empty list, when there are no drawer items.
        if (cursor.getCount() == 0) return null;
        if (cursor.moveToFirst()) {
            do {
                // Columns are position 0, icon id 1, name 2 and song hash 3.
                result.add(new NavDrawerItem(cursor.getInt(1), cursor.getString(2), cursor.getInt(0), 2, cursor.getInt(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    private SparseArray<NavDrawerItem> getDrawerHash() {
        createDb(6);
        SparseArray<NavDrawerItem> result = new SparseArray<>();
        // Uses the database field as left by createDb(6) just above.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Drawer.TBNAME + ";", null);
        if (cursor.moveToFirst()) {
            do {
                // Keyed by position. SparseArray iterates in ascending key order, so rmDrawerItem
                // re-adds the remaining items by position.
                result.put(cursor.getInt(0), new NavDrawerItem(cursor.getInt(1), cursor.getString(2), cursor.getInt(0), 2, cursor.getInt(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public void rmDrawerItem(int pos) {
        // The items are read before the table is dropped; addDrawerItem recreates the table
        // through createDb(6). Positions are renumbered, so getDrawerSize() stays a free position:
        // removing position 1 from 0, 1, 2 leaves 0 and 1.
        SparseArray<NavDrawerItem> hash = getDrawerHash();
        dropTable(Drawer.TBNAME);
        for (int i = 0, j = hash.size(), k = 0; i < j; i++) {
            NavDrawerItem item = hash.valueAt(i);
            if (item.getPos() != pos) {
                // Passing false suppresses a broadcast per re-added item.
                addDrawerItem(k++, item.getContent(), item.getTitle(), item.getHash(), false);
            }
        }
    }

    /**
     * Methode gibt aus der Datenbank die Anzahl der
     * Elemente der rechten Navgations-Drawer Liste
     *
     * @return int size der Liste
     */
    public int getDrawerSize() {
        // Runs the drawer query twice when items exist.
        if (getDrawerItems() == null) return 0;
        return getDrawerItems().size();
    }

    private void createSessionIdDb() {
        try {
            db = getWritableDatabase();
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER NOT NULL)", SessionId.TBNAME, SessionId.COL_ID));
        } catch (Exception ignored) {
        }
    }

    public void setSessionId(final int pm_id) {
        createSessionIdDb();
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SessionId.COL_ID, pm_id);
        // Each call adds a row; older values stay in the table.
        db.insert("'" + SessionId.TBNAME + "'", null, values);
    }

    public int getSessionId() {
        createSessionIdDb();
        int ret = -1;
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + SessionId.TBNAME + ";", null);
        if (cursor.getCount() == 0) return ret;
        // The loop keeps the value of the last row the cursor yields. -1 means no id was ever
        // stored.
        if (cursor.moveToFirst()) {
            do {
                ret = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    private void createBassBoostDb() {
        try {
            db = getWritableDatabase();
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER NOT NULL)", BassBoost.TBNAME, BassBoost.COL_STRENGTH));
        } catch (Exception ignored) {
        }
    }

    public void setBassBoost(final int strength) {
        createBassBoostDb();
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BassBoost.COL_STRENGTH, strength);
        // Each call adds a row; getBassBoost takes the last one read.
        db.insert("'" + BassBoost.TBNAME + "'", null, values);
    }

    public short getBassBoost() {
        createBassBoostDb();
        int ret = 0;
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + BassBoost.TBNAME + ";", null);
        if (cursor.getCount() == 0) return (short) ret;
        if (cursor.moveToFirst()) {
            do {
                ret = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The cast keeps only the low 16 bits: 40000 is returned as -25536. 0 means nothing was
        // stored.
        return (short) ret;
    }

    /**
     * Methode erzeugt die Datenbank für die Widgets
     */
    private void createWidgetDb() {
        db = getWritableDatabase();
        // Column order is widget id, top background, play, design id, bottom background, inactive
        // button, active button, title, artist, song count, size, album. getWidget reads by these
        // indexes.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s STRING NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL)",
                Widgets.TBNAME, Widgets.COL_WIDGET_ID, Widgets.COL_BG_TOP, Widgets.COL_PLAY_BOT, Widgets.COL_DESIGN_ID, Widgets.COL_BG_BOT, Widgets.COL_INACTIVE_BUT, Widgets.COL_ACT_BUT, Widgets.COL_TITLE, Widgets.COL_ARTIST, Widgets.COL_SONGCOUNT, Widgets.COL_SIZE, Widgets.COL_ALBUM));
    }

    /**
     * Methode fügt ein Widget hinzu
     *
     * @param d_widget int[] die Einstellungsprofile des Widgets
     */
    public void addWidget(int[] d_widget) {
        createWidgetDb();
        // Removing an existing row first keeps one row per widget id, because the table has no key
        // to reject a second row.
        if (isWidgetIdUsed(d_widget[9])) {
            removeWidget(d_widget[9]);
        }
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Layout of d_widget: 0 top background, 1 bottom background, 2 play, 3 active button, 4
        // inactive button, 5 song count, 6 title, 7 artist, 8 design id, 9 widget id, 10 size, 11
        // album. The array needs at least 12 entries. getWidget returns the same layout.
        values.put(Widgets.COL_WIDGET_ID, d_widget[9]);
        values.put(Widgets.COL_BG_TOP, d_widget[0]);
        values.put(Widgets.COL_PLAY_BOT, d_widget[2]);
        values.put(Widgets.COL_DESIGN_ID, d_widget[8]);
        values.put(Widgets.COL_BG_BOT, d_widget[1]);
        values.put(Widgets.COL_INACTIVE_BUT, d_widget[4]);
        values.put(Widgets.COL_ACT_BUT, d_widget[3]);
        values.put(Widgets.COL_TITLE, d_widget[6]);
        values.put(Widgets.COL_ARTIST, d_widget[7]);
        values.put(Widgets.COL_SONGCOUNT, d_widget[5]);
        values.put(Widgets.COL_SIZE, d_widget[10]);
        values.put(Widgets.COL_ALBUM, d_widget[11]);
        db.insert("'" + Widgets.TBNAME + "'", null, values);

    }

    /**
     * Methode überprüft ob eine Widget id schon vergeben ist
     *
     * @param id int das Widget
     * @return boolean, true wenn vergeben, sonst false
     */
    private boolean isWidgetIdUsed(final int id) {
        createWidgetDb();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Widgets.TBNAME + " WHERE " + Widgets.COL_WIDGET_ID + " = " + id + ";", null);
        int sum = cursor.getCount();
        cursor.close();
        return sum != 0;
    }

    /**
     * Methode gibt für ein bestimmtes Widget die Konfigurationsprofile zurück
     *
     * @param appWidgetId int das Widget
     * @return int-Array mit den Profilen
     */
    public int[] getWidget(int appWidgetId) {
        createWidgetDb();
        int[] ret = new int[12];
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Widgets.TBNAME + " WHERE " + Widgets.COL_WIDGET_ID + " = " + appWidgetId + ";", null);
        // If no row has this id the result stays all zeros.
        if (cursor.moveToFirst()) {
            do {
                ret[0] = cursor.getInt(1);
                ret[1] = cursor.getInt(4);
                ret[2] = cursor.getInt(2);
                ret[3] = cursor.getInt(6);
                ret[4] = cursor.getInt(5);
                ret[5] = cursor.getInt(9);
                ret[6] = cursor.getInt(7);
                ret[7] = cursor.getInt(8);
                ret[8] = cursor.getInt(3);
                ret[9] = cursor.getInt(0);
                ret[10] = cursor.getInt(10);
                ret[11] = cursor.getInt(11);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode löscht ein Widget aus der Datenbank
     *
     * @param appWidgetId int das Widget
     */
    public void removeWidget(int appWidgetId) {
        db = getWritableDatabase();
        db.execSQL("DELETE FROM " + Widgets.TBNAME + " WHERE " + Widgets.COL_WIDGET_ID + " = " + appWidgetId);
    }

    /**
     * Methode gibt ein Array von IDs für alle Widgets zurück
     *
     * @return int-Array mit den IDs der Widgets
     */
    public int[] getWidgetIds() {
        createWidgetDb();
        int count = getWidgetCount();
        // Returns null, not an empty array, when there are no widgets.
        if (count == 0) return null;
        int[] ret = new int[count];
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Widgets.TBNAME, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                ret[i++] = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode gibt die anzahl aller Widgets zurück
     *
     * @return Anzahl der Widgets
     */
    private int getWidgetCount() {
        int ret = 0;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + Widgets.TBNAME, null);
            // A missing table is reported as 0 widgets instead of an exception.
            ret = cursor.getCount();
        } catch (SQLiteException ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return ret;
    }

    /**
     * Methode erzeugt die aktive Liste
     */
    private void createActiveDb() {
        db = getWritableDatabase();
        // Column order is artist, title, album, uri, duration, file path, track number, album id,
        // hash. getActiveList reads by these indexes.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s TEXT NOT NULL, %s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s STRING NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL)",
                ActiveSongs.TBNAME, ActiveSongs.COL_ARTIST, ActiveSongs.COL_TITLE, ActiveSongs.COL_ALBUM, ActiveSongs.COL_URI, ActiveSongs.COL_DUR, ActiveSongs.COL_FILE_PATH, ActiveSongs.COL_NR, ActiveSongs.COL_AID, ActiveSongs.COL_HASH));
    }

    public void setActiveList(List<Item> liste) {
        // Callers wait while another call is rewriting the list, polling once a second. The flag
        // is cleared in the finally block once the rows are written.
        while (setActiveLock) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setActiveLock = true;
        dropTable(ActiveSongs.TBNAME);
        createActiveDb();
        try {
            db = getWritableDatabase();
            // An exception ends the loop, so items after the failing one are not stored. The table
            // was already dropped and recreated above.
            for (Item item : liste) {
                String album = item.getAlbum();
                // The album column is NOT NULL, so a missing album is stored as this fixed text
                // instead of making the insert fail.
                if (album == null) album = "Unbekanntes Album";

                ContentValues values = new ContentValues();
                values.put(ActiveSongs.COL_ARTIST, item.getArtist());
                values.put(ActiveSongs.COL_TITLE, item.getTitle());
                values.put(ActiveSongs.COL_ALBUM, album);
                values.put(ActiveSongs.COL_URI, item.uri_id);
                values.put(ActiveSongs.COL_DUR, item.duration);
                values.put(ActiveSongs.COL_FILE_PATH, item.file.getAbsolutePath());
                values.put(ActiveSongs.COL_NR, item.track_nr);
                values.put(ActiveSongs.COL_AID, item.album_id);
                values.put(ActiveSongs.COL_HASH, item.hash);
                db.insert("'" + ActiveSongs.TBNAME + "'", null, values);
            }
        } catch (Exception ignored) {

        } finally {
            setActiveLock = false;
        }
    }

    /**
     * Methode gibt die Aktive Liste aus der Datenbank zurück
     *
     * @return ArrayList der Items, null wenn leer
     */
    public ArrayList<Item> getActiveList() {
        createActiveDb();
        // Returns null, not an empty list, when the table is empty or missing.
        if (getActiveListCount() == 0) return null;
        ArrayList<Item> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + ActiveSongs.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                ret.add(new Item(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(4), new File(cursor.getString(5)), cursor.getLong(3),
                        cursor.getInt(6), cursor.getLong(7), cursor.getLong(8)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode gibt die Anzahl der in Active vergebenen Elemente wider
     *
     * @return int Anzahl der Aktiven Liste
     */
    private int getActiveListCount() {
        int ret = 0;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + ActiveSongs.TBNAME, null);
            ret = cursor.getCount();
            cursor.close();
        } catch (SQLiteException ignored) {

        }
        return ret;
    }
    /**
     * Methode fügt eine Tabelle für Siege in der Datenbank hinzu
     */
    private void createStarDb() {
        db = getWritableDatabase();
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER NOT NULL, %s TEXT NOT NULL)", Stars.TBNAME, Stars.COL_ID, Stars.COL_STARS));

    }

    /**
     * Methode fügt zu einem Lied ID Gewinne hinzu
     *
     * @param id    long . Die Hash Id des Liedes
     * @param stars int . Anzahl der Gewinne
     */
    public void addStars(final long id, final int stars) {
        createStarDb();

        // The table has no key, so the old row is removed first to keep one star count per song.
        removeStar(id);
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Stars.COL_ID, id);
        values.put(Stars.COL_STARS, stars);
        db.insert("'" + Stars.TBNAME + "'", null, values);
    }

    /**
     * Methode gibt eine List aller Id's aller Lieder zurück
     * welche mind. so viele Gewinne haben wie in stars übergeben
     *
     * @param stars int  Anzahl der Gewinne
     * @return Liste aller Id's
     */
    public ArrayList<Long> getStarsList(final int stars) {
        createStarDb();
        ArrayList<Long> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Stars.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                // Star counts are stored as TEXT and read back with getInt.
                if (cursor.getInt(1) >= stars) {
                    ret.add(cursor.getLong(0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode überprüft ob ein Song in der Star db liegt
     *
     * @param id long die Id des Songs
     * @return boolean sprich true oder false
     */
    private boolean hasStars(Long id) {
        return getStarsList().contains(id);
    }

    /**
     * Methode gibt eine List aller Id's aller Lieder zurück
     *
     * @return Liste aller Id's
     */
    public ArrayList<Long> getStarsList() {
        createStarDb();
        ArrayList<Long> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Stars.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                ret.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode Gibt die Gewinne des übergebenen Liedes zurück
     *
     * @param id long id des Liedes
     * @return int Anzahl der Gewinne
     */
    public int getStarCount(Long id) {
        // hasStars loads every id first; an unknown song returns 0 without querying by id.
        if (!hasStars(id)) return 0;
        int ret = 0;
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Stars.TBNAME + " WHERE " + Stars.COL_ID + " = " + id + ";", null);
        if (cursor.moveToFirst()) {
            do {
                ret = cursor.getInt(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * @param oldId long id des Liedes, welches geupdatet werden soll
     * @param newId long id des neuen Liedes
     */
    public void updateStar(@NonNull final long oldId, @NonNull final long newId) {
        ContentValues values = new ContentValues();
        values.put(Stars.COL_ID, newId);
        db = getWritableDatabase();
        db.update(Stars.TBNAME, values, Stars.COL_ID + " = '" + oldId + "'", null);
    }

    /**
     * Methode löscht Sterneanzahl zu einer Liedid
     *
     * @param Hash long .Id des Liedes
     */
    private void removeStar(final Long Hash) {
        db = getWritableDatabase();
        // The id is quoted as text. Because the column has INTEGER affinity, SQLite turns the
        // literal into a number before comparing, so it still matches. The same holds for
        // updateStar, updateExcluded and updatePlaylistSong.
        db.execSQL("DELETE FROM " + Stars.TBNAME + " WHERE " + Stars.COL_ID + " = '" + Hash + "'");
    }

    /**
     * Methode erzeugt Datenbank für eine Design-Liste
     */
    private void createDesignListDb() {
        db = getWritableDatabase();
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT NOT NULL)",
                Design_List.TBNAME, Design_List.COL_ID, Design_List.COL_TITLE));
    }

    /**
     * Methode erzeugt Datenbank für ein Design-Template
     *
     * @param title String
     */
    private void createDesignDb(final String title) {
        db = getWritableDatabase();
        // Callers pass a name already built by str2DesTable; string2Db then only doubles quotes.
        // Column order matches the colour array order in addDesignTemplate.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER, " +
                        " %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER )",
                "'" + string2Db(title) + "'", Design_Content.COL_ACT_SONG, Design_Content.COL_INACT_SONG, Design_Content.COL_MAIN,
                Design_Content.COL_BUTTON, Design_Content.COL_BUTTON_IN, Design_Content.COL_SEEK,
                Design_Content.COL_SONG_TXT, Design_Content.COL_LINE, Design_Content.COL_TXT_SUB, Design_Content.COL_SCROLL,
                Design_Content.COL_SUB_BUTT_ON, Design_Content.COL_ACT_SONG_TXT));


    }

    /**
     * Methode gibt eine List aller Designtemplatenamen zurück
     *
     * @return ArrayList mit den Titeln
     */
    public List<String> getDesignNames() {
        createDesignListDb();
        List<String> ret = new ArrayList<>();
        // getReadableDatabase runs on a worker thread while this thread waits. The await also
        // makes the worker's assignment to db visible before the query below uses it.
        final CountDownLatch signal = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                db = getReadableDatabase();
                signal.countDown();
            }
        }).start();
        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Cursor cursor = db.rawQuery("SELECT * FROM " + Design_List.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1) != null)
                    ret.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode gibt alle Farben eines bestimmten Templates zurück
     *
     * @param title String Name des Templates
     * @return ArrayList mit den Farben
     */
    public List<Integer> getColorsFromTemplate(String title) {
        title = str2DesTable(title);
        List<Integer> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM '" + string2Db(title) + "'", null);
        if (cursor.moveToFirst()) {
            do {
                // Values are inserted at fixed positions, so for the single row a template holds,
                // the list follows the column order of createDesignDb, which is also the order of
                // the colors array in addDesignTemplate.
                ret.add(0, cursor.getInt(0));
                ret.add(1, cursor.getInt(1));
                ret.add(2, cursor.getInt(2));
                ret.add(3, cursor.getInt(3));
                ret.add(4, cursor.getInt(4));
                ret.add(5, cursor.getInt(5));
                ret.add(6, cursor.getInt(6));
                ret.add(7, cursor.getInt(7));
                ret.add(8, cursor.getInt(8));
                ret.add(9, cursor.getInt(9));
                try {
                    // A template table with only ten colour columns makes these reads throw. Slots
                    // 10 and 11 are then filled from columns 4 and 6.
                    ret.add(10, cursor.getInt(10));
                    ret.add(11, cursor.getInt(11));
                } catch (IllegalStateException e) {
                    ret.add(10, cursor.getInt(4));
                    ret.add(11, cursor.getInt(6));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode löscht ein Design-Template aus der Datenbank
     *
     * @param title String
     */
    public void removeDesignTemplate(final String title) {
        createDesignListDb();
        // The template table is dropped before its title row is removed.
        dropTable(string2Db(str2DesTable(title)));
        db = getWritableDatabase();
        db.delete(Design_List.TBNAME, Design_List.COL_TITLE + " = ?", new String[]{title});


    }

    /**
     * Methode überprüft ob ein Title eines Design-Template schon benutzt wird
     *
     * @param title Title
     * @return boolean, true wenn genutzt, sonst false
     */
    public boolean isTemplateTitleUsed(final String title) {
        // A design table that already exists counts as used even if the title list has no such
        // entry.
        if (getAllTables().contains(str2DesTable(title))) return true;
        if (title == null) return false;
        for (String s : getDesignNames()) {
            if (s == null) continue;
            if (s.equals(title)) return true;
        }
        return false;
    }

    private ArrayList<String> getAllTables() {
        ArrayList<String> arrTblNames = new ArrayList<>();
        // Reads from whatever database was last fetched into the field; lists every table in the
        // file, not only design tables.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                arrTblNames.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }
        c.close();
        return arrTblNames;
    }

    /**
     * Methode fügt ein neues Template hinzu
     *
     * @param title  String
     * @param colors int[]
     */
    public void addDesignTemplate(final String title, final int[] colors) {
        // The table name is built once and used both to create the table and to insert its single
        // row.
        String table = str2DesTable(title);
        // An existing template is left untouched; this method never overwrites colours. colors
        // needs at least 12 entries.
        if (!isTemplateTitleUsed(title)) {
            addTemplateToList(title);
            createDesignDb(table);
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(Design_Content.COL_ACT_SONG, colors[0]);
            values.put(Design_Content.COL_INACT_SONG, colors[1]);
            values.put(Design_Content.COL_MAIN, colors[2]);
            values.put(Design_Content.COL_BUTTON, colors[3]);
            values.put(Design_Content.COL_BUTTON_IN, colors[4]);
            values.put(Design_Content.COL_SEEK, colors[5]);
            values.put(Design_Content.COL_SONG_TXT, colors[6]);
            values.put(Design_Content.COL_LINE, colors[7]);
            values.put(Design_Content.COL_TXT_SUB, colors[8]);
            values.put(Design_Content.COL_SCROLL, colors[9]);
            values.put(Design_Content.COL_SUB_BUTT_ON, colors[10]);
            values.put(Design_Content.COL_ACT_SONG_TXT, colors[11]);
            db.insert("'" + string2Db(table) + "'", null, values);
        }

    }

    /**
     * Methode fügt den Titel des Templates in die Datenbank hinzu
     *
     * @param title String Titel des Templates
     */
    private void addTemplateToList(final String title) {
        createDesignListDb();
        if (title == null) return;
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Design_List.COL_TITLE, title);
        db.insert(Design_List.TBNAME, null, values);

    }

    private String str2DesTable(String title) {
        title = title.replaceAll(" ", "");
        // Every design table name starts with this fixed prefix, spaces removed from the title. A
        // null title throws.
        return "wittexDesignTable" + "O1B3G3F7UT" + "_" + title;
    }

    /**
     * Methode fügt einen Eintrag im Protkoll ein
     *
     * @param song   String Name des Liedes
     * @param artist String name des Künstlers
     * @param date   String Wert des Datums
     */
    public void addProtocolEntry(final String song, final String artist, final String date) {
        // The size check runs before the insert. At 201 rows one entry is removed and one added,
        // so the protocol settles at 201 rows. A missing table counts as 0 rows.
        if (getProtocolSize() > 200) deleteFirstProtocolEntry();
        createDb(3);
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Protocol.COL_SONG, song);
        values.put(Protocol.COL_ARTIST, artist);
        values.put(Protocol.COL_DATE, date);
        db.insert(Protocol.TBNAME, null, values);

    }

    /**
     * Methode löscht ersten Eintag im Protokoll
     */
    private void deleteFirstProtocolEntry() {
        db = getWritableDatabase();

        Cursor c = db.query(Protocol.TBNAME, null, null, null, null, null, null);
        String firstDate = null;

        if (c.moveToFirst()) {
            firstDate = c.getString(c.getColumnIndex(Protocol.COL_DATE));
        }
        c.close();

        // Deletes every row sharing the first row's date, which can be more than one. The method
        // is only called when the table has more than 200 rows, so the first row always exists and
        // the bound value is not null.
        db.delete(Protocol.TBNAME, Protocol.COL_DATE + "=?", new String[]{firstDate});
        // Closing is safe for later callers because getWritableDatabase reopens a closed database.
        // Every method here fetches the database again before use.
        db.close();
    }

    /**
     * Methode gibt die Größe des Protokolls zurück
     */
    private int getProtocolSize() {
        int ret = 0;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + Protocol.TBNAME, null);
            ret = cursor.getCount();
            cursor.close();
        } catch (SQLiteException ignored) {

        }
        return ret;
    }

    /**
     * Methode gibt das Protokoll zurück
     *
     * @return Arraylist mit allen Einträgen
     */
    public ArrayList<String[]> getProtocol() {
        createDb(3);
        ArrayList<String[]> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Protocol.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                // Each entry is ordered date, artist, song, the reverse of the column order.
                ret.add(new String[]{cursor.getString(2), cursor.getString(1), cursor.getString(0)});
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode löscht alle Einträge im Protokoll
     */
    public void deleteProtocol() {
        dropTable(Protocol.TBNAME);
    }

    /**
     * Methode setzt die in den Einstellungen gesetzen Ordner in die Datenbank
     *
     * @param folders List Ordnernamen
     */
    public void setSongFolders(List<String> folders) {
        // Dropping and recreating replaces the whole folder list, so passing an empty list clears
        // it.
        dropTable(string2Db(SongFolders.TBNAME));
        createDb(4);
        db = getWritableDatabase();
        for (String folder : folders) {
            ContentValues values = new ContentValues();
            values.put(SongFolders.COL_FOLDER, folder);
            db.insert(SongFolders.TBNAME, null, values);
        }
    }

    /**
     * Methode erhält die gespeicherten Ordner mit Lieder
     *
     * @return Arraylist
     */
    public ArrayList<String> getSongFolders() {
        createDb(4);
        ArrayList<String> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + SongFolders.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                ret.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode fügt ein Ordner zur Liste der ausgeschlossenen hinzu.
     *
     * @param path String
     */
    public void addExcludedFolder(String path) {
        createDb(2);
        // Spaces are replaced by a marker that getExcludedFolderList turns back into spaces.
        path = path.replaceAll(" ", ".#~#.");
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ExFolders.COL_FOLDER, path);
        db.insert(ExFolders.TBNAME, null, values);
    }

    public void rmExcludedFolder(String path) {
        path = path.replaceAll(" ", ".#~#.");
        db = getWritableDatabase();
        db.execSQL("DELETE FROM " + ExFolders.TBNAME + " WHERE " + ExFolders.COL_FOLDER + " = ? ;", new String[]{path});
    }

    /**
     * Methode gibt Liste aller ausgeschlossenen Ordnerpfadnamen zurück
     *
     * @return ArrayList Liste aller Pfadnamen
     */
    public ArrayList<String> getExcludedFolderList() {
        createDb(2);
        ArrayList<String> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + ExFolders.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                // replaceAll takes a regular expression; each stored marker becomes one space.
                ret.add(cursor.getString(0).replaceAll(".#~#.", " "));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode Fragt ob ausgeschlossnende Ordner existieren
     *
     * @return ja oder nein
     */
    public boolean excludedFoldersExists() {
        createDb(2);
        // Uses the database field as left by createDb(2) just above.
        Cursor cursor = db.rawQuery("SELECT * FROM " + ExFolders.TBNAME, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Gibt eine Liste der Namen der eigenen Equalizer Presets zurück
     *
     * @return Liste mit Namen
     */
    public ArrayList<String> getOwnEqualizerPresetNames() {
        createDb(7);
        ArrayList<String> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + ownEqualizer.TBNAME + ";", null);
            if (cursor.moveToFirst()) {
                do {
                    ret.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            // A query failure returns null rather than an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Löscht ein Equalizer Preset aus der Datenbank
     *
     * @param name String Name des zu löschenden Presets
     */
    public void deleteOwnEqualizerPreset(String name) {
        createDb(7);
        db = getWritableDatabase();
        db.execSQL("DELETE FROM " + ownEqualizer.TBNAME + " WHERE " + ownEqualizer.COL_NAME + " = ? ;", new String[]{name});
    }

    /**
     * Gibt die Inforationen für ein Equalizer Preset zurück
     *
     * @param name String der Name des Presets
     * @return String mit den Informationen
     */
    public String getOwnEqualizerPreset(String name) {
        createDb(7);
        db = getReadableDatabase();
        String ret = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + ownEqualizer.TBNAME + " WHERE " + ownEqualizer.COL_NAME + " = ?; ", new String[]{name});
            if (cursor.moveToFirst()) {
                do {
                    // Returns null when no preset has this name.
                    ret = cursor.getString(1);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Fügt einen Wert in die Daten für den eigenen Equalizer ein
     *
     * @param name   String der Name des Presets
     * @param values String mit den Wert
     */
    public void addOwnEqualizerPreset(String name, String values) {
        createDb(7);
        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ownEqualizer.COL_NAME, name);
        cv.put(ownEqualizer.COL_VALUES, values);
        // The name is the primary key, so a second preset with the same name is not inserted;
        // insert signals this by returning -1.
        db.insert(ownEqualizer.TBNAME, null, cv);
    }

    /**
     * Gibt zurück ob es bereits ein Equalizer Preset unter dem Namen in der Datenbank gibt
     *
     * @param name String Name des Presets
     * @return boolean, true wenn vorhanden
     */
    public boolean doesOwnEqualizerPresetExist(String name) {
        createDb(7);
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + ownEqualizer.TBNAME + " WHERE " + ownEqualizer.COL_NAME + " = ?;", new String[]{name});
        int count = cursor.getCount();
        cursor.close();

        return count != 0;
    }

    /**
     * Methode überprüft ob ein Band schon in der Db existiert
     *
     * @param band short  Bezeichner des Bandes (UIID)
     * @return boolean true wenn existiert, sonst false
     */
    private boolean doesBandExistsInDb(short band) {
        createDb(5);
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Equalizer.TBNAME + " WHERE " + Equalizer.COL_BAND + " = " + band + ";", null);
        int sum = cursor.getCount();
        cursor.close();
        return sum != 0;
    }

    /**
     * Methode in die DB werden Einstellungen für den Equalizer
     *
     * @param band  short Bezeichner des Bandes (UIID)
     * @param level int Level
     */
    public void setEqualizerBand(short band, int level) {
        // The table is created only until the preference flag records it.
        if (!shp.getEqDbCreated()) createDb(5);
        // Band is the INTEGER PRIMARY KEY, so an existing row must go before the insert or the
        // insert would fail.
        if (doesBandExistsInDb(band)) {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM " + Equalizer.TBNAME + " WHERE " + Equalizer.COL_BAND + " = ? ;", new Integer[]{(int) band});
        }
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Equalizer.COL_BAND, band);
        values.put(Equalizer.COL_BAND_LVL, level);
        db.insert(Equalizer.TBNAME, null, values);
    }

    /**
     * Gibt den Level des übergebenen Bandes zurück
     *
     * @param band short Bezeichner des Bandes (UIID)
     * @return short Level, 0 wenn nicht vergeben
     */


    public short getBandLevel(short band) {
        // Without the creation flag no table is assumed and every band reads as 0.
        if (!shp.getEqDbCreated()) return 0;
        db = getReadableDatabase();
        short ret = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + Equalizer.TBNAME + ";", null);
            if (cursor.moveToFirst()) {
                do {
                    // Scans all rows and stops at the first band match; an unknown band or a query
                    // failure gives 0.
                    if (cursor.getShort(0) == band) {
                        ret = cursor.getShort(1);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Methode fügt geänderte Tags einer Datei in die Datenbank ein
     *
     * @param f      Datei
     * @param title  neuer Titel
     * @param artist neuer Künstler
     * @param otitle alter Titel
     * @param oartist alter Künstler
     * @param oalbum alter Album
     * @param nalbum neuer Album
     */

    public void addEditTags(File f, String title, String artist, String otitle, String oartist, String oalbum, String nalbum) {
        if (!shp.getEditTagDbCreated()) createDb(0);
        // Rows are keyed by the file name without its folder, so files of the same name in
        // different folders share one entry.
        String file = f.getName();
        // The file name is the primary key, so the old entry is deleted before inserting the new
        // one.
        if (doesFileExistsInDb(file)) {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM " + EditTags.TBNAME + " WHERE " + EditTags.COL_FILE + " = ?; ", new String[]{file});
        }
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(EditTags.COL_FILE, file);
        values.put(EditTags.COL_NEW_TITLE, title);
        values.put(EditTags.COL_NEW_ARTIST, artist);
        values.put(EditTags.COL_OLD_TITLE, otitle);
        values.put(EditTags.COL_OLD_ARTIST, oartist);
        values.put(EditTags.COL_OLD_ALBUM, oalbum);
        values.put(EditTags.COL_NEW_ALBUM, nalbum);
        db.insert(EditTags.TBNAME, null, values);

        // Keeps the static cache in step with the table; an empty cache is treated as not loaded
        // and replaced.
        if (editTagFiles == null || editTagFiles.size() == 0) {
            editTagFiles = new ArrayList<>();
        }
        editTagFiles.add(file);
    }

    /**
     * Methode überprüft ob eine Datei schon in der Db existiert
     *
     * @param file Dateiname
     * @return boolean true wenn existiert, sonst false
     */
    public boolean doesFileExistsInDb(String file) {
        return getEditTagFileList().contains(file);
    }

    /**
     * Gibt den neuen Titel des Liedes nach getaggter Änderung
     *
     * @param s String Dateiname
     * @return neuer Titel
     */
    public String getNewTitle(String s) {
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + EditTags.TBNAME + " WHERE " + EditTags.COL_FILE + " = ?; ", new String[]{s});
        // An empty string means the file has no edited tags; the same holds for getNewArtist and
        // getNewAlbum.
        String ret = "";
        if (cursor.moveToFirst()) {
            do {
                ret = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Gibt den neuen Künstler des Liedes nach getaggter Änderung
     *
     * @param s String Dateiname
     * @return neuer Künstler
     */
    public String getNewArtist(String s) {
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + EditTags.TBNAME + " WHERE " + EditTags.COL_FILE + " = ?; ", new String[]{s});
        String ret = "";
        if (cursor.moveToFirst()) {
            do {
                ret = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ret;
    }

    /**
     * Gibt den neuen Album des Liedes nach getaggter Änderung
     *
     * @param s String Dateiname
     * @return neuer Albumtitel
     */
    public String getNewAlbum(String s) {
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + EditTags.TBNAME + " WHERE " + EditTags.COL_FILE + " = ?; ", new String[]{s});
        String ret = "";
        if (cursor.moveToFirst()) {
            do {
                ret = cursor.getString(6);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ret;
    }

    /**
     * Gibt Liste aller Dateien mit geänderten Tags
     *
     * @return ArrayList<String> der Dateinamen, wo die Tags geänder wurden
     */
    public ArrayList<String> getEditTagFileList() {
        createDb(0);

        // A non-empty cache is returned as is, the same list object other callers receive. An
        // empty table is queried again on every call.
        if (editTagFiles != null && editTagFiles.size() != 0) {
            return editTagFiles;
        }
        ArrayList<String> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + EditTags.TBNAME, null);
        if (cursor.moveToFirst()) {
            do {
                ret.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The cache gets a copy, so the first caller's list and the cache are separate objects.
        editTagFiles = new ArrayList<>(ret);
        return ret;
    }

    /**
     * Methode holt sich aus dem Item HashId und
     * löscht es aus der Datenbank
     *
     * @param item Item
     */
    public void rmExcludeFile(final Item item) {
        Long hash = item.hash;
        db = getWritableDatabase();
        db.execSQL("DELETE FROM " + ExcludeFiles.TB_NAME + " WHERE " + ExcludeFiles.COL_SID + " = " + hash);

        // Removes only the first matching cache entry, mirroring the single row a primary key
        // allows.
        if (excludeFiles != null && excludeFiles.size() != 0) {
            for (int i = 0; i < excludeFiles.size(); i++) {
                if (excludeFiles.get(i).equals(hash)) {
                    excludeFiles.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Methode löscht die HashId aus der Datenbank
     *
     * @param hash long
     */
    private void rmExcludeFile(final Long hash) {
        db = getWritableDatabase();
        db.execSQL("DELETE FROM " + ExcludeFiles.TB_NAME + " WHERE " + ExcludeFiles.COL_SID + " = " + hash);
        if (excludeFiles != null && excludeFiles.size() != 0) {
            for (int i = 0; i < excludeFiles.size(); i++) {
                if (excludeFiles.get(i).equals(hash)) {
                    excludeFiles.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Methode fügt übergebenes Item in die Db ein.
     *
     * @param item Item
     */
    public void addExcludeFile(final Item item) {
        if (!shp.getExcludeFileDbCreated()) createDb(1);
        Long id = item.hash;
        // The hash is the primary key, so any existing row is removed first; this also drops one
        // matching entry from the cache before it is re-added.
        rmExcludeFile(id);
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ExcludeFiles.COL_SID, id);
        db.insert(ExcludeFiles.TB_NAME, null, values);

        if (excludeFiles == null || excludeFiles.size() == 0) {
            excludeFiles = new ArrayList<>();
        }
        excludeFiles.add(id);

    }

    /**
     * Methode ändert die Eckschlüssel der ausgeschlossnen Songs, welches benötigt
     * wird für die genaue Identifizierung der Lieder
     *
     * @param oldHash long
     * @param newHash long
     */
    public void updateExcluded(final long oldHash, final long newHash) {
        ContentValues cv = new ContentValues();
        cv.put(ExcludeFiles.COL_SID, newHash);
        db = getWritableDatabase();
        db.update(ExcludeFiles.TB_NAME, cv, ExcludeFiles.COL_SID + " = '" + oldHash + "'", null);
    }

    /**
     * Methode gibt Liste der Itemhasch zurück die Ausgeschlossen sind.
     *
     * @return ArrayList<Long>
     */
    public ArrayList<Long> getExcludeFileList() {
        createDb(1);
        // A non-empty cache is returned directly; an empty one causes a fresh query, also when the
        // table is empty.
        if (excludeFiles != null && excludeFiles.size() != 0) {
            return excludeFiles;
        }
        ArrayList<Long> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + ExcludeFiles.TB_NAME, null);
        if (cursor.moveToFirst()) {
            do {
                ret.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        excludeFiles = new ArrayList<>(ret);
        return ret;
    }

    /**
     * gibt alle gespeicherten Playlistnamen sortiert zurück
     *
     * @return alle Playlistnamen
     */
    public String[] getPlNames() {
        Helper hp = new Helper(context);
        // The array is sized from Helper's playlist count. A row with a null title is skipped and
        // leaves a null slot at the end.
        String[] s = new String[hp.getPlaylistCount()];
        // Same pattern as getDesignNames: the database is fetched on a worker thread and the await
        // guarantees the query sees it.
        final CountDownLatch signal = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                db = getReadableDatabase();
                signal.countDown();
            }
        }).start();
        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int i = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM " + PlayListNames.TB_NAME, null);
        if (cursor.moveToFirst()) {

            do {
                if (cursor.getString(1) != null)
                    s[i++] = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        try {
            // Arrays.sort throws on a null slot; the names are then returned unsorted.
            Arrays.sort(s);
        } catch (NullPointerException ignored) {
        }
        return s;
    }

    /**
     * Methode löscht eine Playlist inkl. Inhalt
     *
     * @param plname String
     */
    public void removePlaylist(final String plname) {
        // The content table is dropped first, then the name row.
        dropTable(string2Db(plname));
        db = getWritableDatabase();
        db.delete(PlayListNames.TB_NAME, PlayListNames.COL_TITLE + " = ?", new String[]{plname});
    }

    /**
     * Methode überprüft ob name einer Playlist schon vergeben wurde
     *
     * @param plname String name der Playlist
     * @return true wenn vergeben, sonst false
     */
    public boolean isPlaylistNameUsed(final String plname) {
        if (plname == null) return false;
        for (String s : getPlNames()) {
            if (s == null) continue;
            if (s.equals(plname)) return true;
        }
        return false;
    }

    /**
     * Methode überschreibt einen alten Plnamen mit
     * dem Neuen (alt wird gelöscht)
     *
     * @param oldname String
     * @param newname String
     */

    public void changePlName(final String oldname, final String newname) {
        if (newname == null) return;
        db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PlayListNames.COL_TITLE, newname);

        db.update(PlayListNames.TB_NAME, values, PlayListNames.COL_TITLE + "= ?", new String[]{oldname});

        // The name row is updated before the table is renamed; the rename runs in its own
        // transaction. SQLite table names ignore ASCII case, so a name that only differs in that
        // case or in spaces keeps its table.
        if (DatabaseUtils.longForQuery(db, "SELECT ? = ? COLLATE NOCASE", new String[]{string2Db(oldname), string2Db(newname)}) == 1) return;
        db.beginTransaction();
        db.execSQL("ALTER TABLE '" + string2Db(oldname) + "' RENAME TO '" + string2Db(newname) + "';");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Methode überschreibt einen alten Pl Eintag mit
     * dem Neuen
     *
     * @param oldname String
     * @param oldid   long
     * @param newid   long
     */

    public void updatePlaylistSong(final String oldname, final long oldid, final long newid) {
        ContentValues values = new ContentValues();
        values.put(Playlist.COL_HASH_ID, newid);
        db = getWritableDatabase();
        try {
            // A missing playlist table is ignored.
            db.update("'" + string2Db(oldname) + "'", values, Playlist.COL_HASH_ID + " = '" + oldid + "'", null);
        } catch (SQLiteException ignored) {

        }
    }


    public int getPlaylistCount() {
        int ret = 0;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + PlayListNames.TB_NAME, null);
            ret = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
            // A missing or unreadable name table counts as no playlists.
            ret = 0;
        }
        return ret;
    }


    /**
     * Methode fügt Playlist Namen in der
     * Datenbank ein
     *
     * @param plname String
     */
    public void addPlaylist(final String plname) {
        if (plname == null) return;
        db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(PlayListNames.COL_TITLE, plname);
        db.insert(PlayListNames.TB_NAME, null, values);
    }

    /**
     * Methode fügt die Tabelle für eine Playlist
     * in der Datenbank hinzu
     *
     * @param plname String
     */
    public void createPlaylistTable(final String plname) {
        db = getWritableDatabase();
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s ( %s INTEGER PRIMARY KEY,  %s TEXT NOT NULL,  %s TEXT NOT NULL,  %s INTEGER,  %s INTEGER )",
                "'" + string2Db(plname) + "'", Playlist.COL_ID, Playlist.COL_TITLE, Playlist.COL_ARTIST, Playlist.COL_INDEX, Playlist.COL_HASH_ID));

    }

    /**
     * Methode gibt alle Hash Ids der Songs einer Playlist zurück
     *
     * @param plname String
     * @return List<Long> aller Hash Ids
     */
    public List<Long> getIdsFromPlaylist(final String plname) {
        List<Long> ret = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM '" + string2Db(plname) + "'", null);
        if (cursor.moveToFirst()) {
            do {
                // Index 4 is the hash column in the order set by createPlaylistTable: id, title,
                // artist, index, hash.
                ret.add(cursor.getLong(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Methode fügt ein Song in die DB der Playlist ein
     *
     * @param plname String plname
     * @param title  String title
     * @param artist String artist
     * @param index  int Reihenfolgenindex
     * @param hash   long Hash Id des Songs
     */
    public void addSongToPlaylist(final String plname, final String title, final String artist, final int index, final long hash) {
        // The first song added to an unknown name creates both the name row and the playlist
        // table.
        if (!isPlaylistNameUsed(plname)) {
            addPlaylist(plname);
            createPlaylistTable(plname);
        }
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Playlist.COL_TITLE, title);
        values.put(Playlist.COL_ARTIST, artist);
        values.put(Playlist.COL_INDEX, index);
        values.put(Playlist.COL_HASH_ID, hash);
        db.insert("'" + string2Db(plname) + "'", null, values);
    }

    /**
     * Methode löscht Song eines bestimmten Pl
     *
     * @param plname String
     * @param id     Long
     */
    public void removeSong(String plname, final Long id) {
        db = getWritableDatabase();
        db.execSQL("DELETE FROM '" + string2Db(plname) + "' WHERE " + Playlist.COL_HASH_ID + " = " + id);
    }


    public int getSongCount(String playlist) {
        int ret = 0;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM '" + string2Db(playlist) + "'", null);
            ret = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Methode gibt die Anzahl der nicht ausgeschlossenen Songs zurück
     *
     * @param plname String
     * @return Anzahl
     */
    public int getRealSongCount(String plname) {
        Helper hp = new Helper(context);
        int ret = 0;
        for (Long l : getIdsFromPlaylist(plname)) {
            // Counts only songs Helper does not report as excluded.
            if (!hp.isSongExcluded(AllSongs.getItemFromId(l))) ret++;
        }
        return ret;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

}
