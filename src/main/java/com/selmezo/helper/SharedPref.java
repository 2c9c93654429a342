/*
 * Wraps the app's default SharedPreferences in typed getter and setter pairs, one fixed string key
 * per setting, covering playback position, display options, colors, sizes and one-time setup
 * markers. Every call looks up the default preferences again through the stored Context, so an
 * instance caches no values and any number of instances see the same data. Setters go through an
 * Editor and apply(), which updates the in-memory map at once and writes to disk in the
 * background. Getters return a fixed or resource-derived default while a key is absent. A getter
 * and its setter must agree on both the key string and the value type, because reading a key with
 * the wrong typed getter throws ClassCastException.
 */
package com.selmezo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.selmezo.wittex.R;

/**
 * Each method is a thin read or write of a single key, so the class is cheap to create wherever a
 * Context is at hand, and two instances never disagree.
 */
public class SharedPref{
    /**
     * Used for every preferences lookup, and in a few getters also for resolving color and boolean
     * resources; it is kept for the whole lifetime of the instance.
     */
    private final Context context;
    
    /**
     * Nothing is checked here; a null context only shows up later, when a method first uses it.
     */
    public SharedPref(Context context) {
        this.context = context;
    }

    /**
     * The -1 default lets callers tell an absent "mySongId" from a stored id, as long as no stored
     * id is -1 itself.
     */
    public long getProgressId() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("mySongId", -1);
    }

    /**
     * As with getProgressId, -1 marks a missing "myProgress"; if the key holds a non-int, getInt
     * throws ClassCastException.
     */
    public int getProgress() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("myProgress", -1);
    }

    /**** Methods for the SharedPreferences ****/
    public void setHashesUpdated() {
        // One-way marker: this class only ever writes true for "hashesUpdated", so after the first
        // call getHashesUpdated keeps returning true across restarts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("hashesUpdated",true);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install reads as not yet updated until setHashesUpdated has
     * run.
     */
    public boolean getHashesUpdated() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("hashesUpdated", false);
    }

    /**
     * Stores the mode as a raw int with no range check; any value passed in comes back unchanged
     * from getHeadsetButtonMode.
     */
    public void setHeadsetButtonMode(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("headsetButtonMode",i);
        editor.apply();
    }

    /**
     * Falls back to 0 when nothing has been saved, which reads the same as an explicitly saved 0.
     */
    public int getHeadsetButtonMode() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("headsetButtonMode", 0);
    }

    /**
     * Writes the key "instructionShowed" rather than a key named after the method; getDisplayInit
     * reads the same key, so the two must be changed together.
     */
    public void setDisplayInit() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("instructionShowed",true);
        editor.apply();
    }

    public boolean getDisplayInit() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("instructionShowed", false);
    }

    /**
     * Another write-once true flag, stored under "updatedSongsIds" and read back by
     * getUpdateLongsDone with a false default.
     */
    public void setUpdateLongsDone() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("updatedSongsIds",true);
        editor.apply();
    }

    public boolean getUpdateLongsDone() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("updatedSongsIds", false);
    }

    /**
     * Unlike the one-way markers above, this stores whichever boolean is passed, so the option can
     * be switched off again.
     */
    public void setCustomBackOn(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("customBack",b);
        editor.apply();
    }

    public boolean getCustomBackOn() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("customBack", false);
    }

    /**
     * Stores any int as given; the getter's platform-dependent default only applies until this has
     * been called once.
     */
    public void setNotifColorButtonsInactive_ON(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("NotifColorButtonsInactive_ON",i);
        editor.apply();
    }

    public int getNotifColorButtonsInactive_ON() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The default depends on the running platform: black (#000000) on API 21 and above, white
        // (#FFFFFF) below. A stored value overrides both.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return sharedPref.getInt("NotifColorButtonsInactive_ON", Color.parseColor("#000000"));
        else
            return sharedPref.getInt("NotifColorButtonsInactive_ON", Color.parseColor("#FFFFFF"));
    }

    public void setNotifColorIconHeadset(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("NotifColorIconHeadset",i);
        editor.apply();
    }

    /**
     * Both candidate defaults are parsed on every call, although only one is used, picked by the
     * SDK check below.
     */
    public int getNotifColorIconHeadset() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        int wMusikDarkBlue = Color.parseColor("#1a287c");
        int androidBlue = Color.parseColor("#088bf0");

        // API 21 or higher falls back to #1a287c, older releases to #088bf0; once a color has been
        // saved, the SDK level no longer matters.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return sharedPref.getInt("NotifColorIconHeadset", wMusikDarkBlue);
        else
            return sharedPref.getInt("NotifColorIconHeadset", androidBlue);
    }

    public void setNotifColorIconW(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("NotifColorIconW",i);
        editor.apply();
    }

    public int getNotifColorIconW() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        int black = Color.parseColor("#000000");
        int white = Color.parseColor("#FFFFFF");

        // Same API 21 split as the other notification colors: black by default on 21 and above,
        // white below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return sharedPref.getInt("NotifColorIconW", black);
        else
            return sharedPref.getInt("NotifColorIconW", white);
    }

    public void setNotifColorButtonsInactive(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("NotifColorButtonsInactive",i);
        editor.apply();
    }

    public int getNotifColorButtonsInactive() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Gray #787878 by default on every SDK level; unlike the neighbouring notification colors,
        // there is no API 21 split here.
        return sharedPref.getInt("NotifColorButtonsInactive", Color.parseColor("#787878"));
    }

    /**
     * Accepts any ARGB int, including 0, which is fully transparent; nothing checks the alpha
     * channel.
     */
    public void setNotifColorButtons(int integer) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("NotifColorButtons",integer);
        editor.apply();
    }

    public int getNotifColorButtons() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // if build # is 21 or higher
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            // #000000 is Lollipop Black for Buttons
            return sharedPref.getInt("NotifColorButtons", Color.parseColor("#000000"));
        else
            // otherwise it is #ffffff = white for <21
            return sharedPref.getInt("NotifColorButtons", Color.parseColor("#FFFFFF"));
    }

    public void setNotifColorText(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("NotifColorText",i);
        editor.apply();
    }

    public int getNotifColorText() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Text defaults are the inverse of getNotifColorBackground (black text on a white
        // background for API 21 and above, white on black below), so the default text contrasts
        // with the default background on both branches.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return sharedPref.getInt("NotifColorText", Color.parseColor("#000000"));
        else
            return sharedPref.getInt("NotifColorText", Color.parseColor("#FFFFFF"));
    }

    public void setNotifColorBackground(int i) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // The stored int is read back unchanged by getNotifColorBackground, whichever SDK level
        // the device runs.
        editor.putInt("NotifColorBackground", i);
        editor.apply();
    }

    public int getNotifColorBackground() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // If build # is 21 (Android Lollipop) or higher, the notification background color should be White (FFFFFF)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return sharedPref.getInt("NotifColorBackground", Color.parseColor("#FFFFFF"));
        else
            // otherwise it is #000000 (Black) for <21
            return sharedPref.getInt("NotifColorBackground", Color.parseColor("#000000"));
    }

    /**
     * Stores the boolean as passed; getStatusBarColored returns false until this has been called.
     */
    public void setStatusBarColored(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("StatusBarColored", b);
        editor.apply();
    }

    public boolean getStatusBarColored() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("StatusBarColored", false);
    }

    public void setHeaderImageHeight(int i) {
        // A zero argument is ignored and the previous value stays. For example,
        // setHeaderImageHeight(0) after setHeaderImageHeight(240) still reads 240, and before any
        // save it reads the default 100. Negative values are not filtered and are stored as given.
        if(i!=0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            editor.putInt("HeaderImageHeight", i);
            editor.apply();
        }
    }

    public int getHeaderImageHeight() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt("HeaderImageHeight",  100);
    }

    public void setHeaderImageWidth(int i) {
        // Same zero guard as the height. The width default is 720, so on a fresh install the pair
        // reads 720 wide by 100 high.
        if(i!=0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            editor.putInt("HeaderImageWidth", i);
            editor.apply();
        }
    }

    public int getHeaderImageWidth() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt("HeaderImageWidth", 720);
    }

    /**
     * Always writes true under "FetchNewList"; there is no parameter, so this method cannot clear
     * the flag.
     */
    public void setFetchNewList() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("FetchNewList", true);
        editor.apply();
    }

    /**
     * Shares the key "ShowNotificationOnExit" with getNoNotificationOnExit, so the boolean passed
     * in comes back as-is, with false when unset.
     */
    public void setNoNotificationOnExit(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("ShowNotificationOnExit", b);
        editor.apply();
    }

    public boolean getNoNotificationOnExit() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("ShowNotificationOnExit", false);
    }

    /**
     * Stored as passed; getPauseOnHeadsetDisc returns false until a value has been saved.
     */
    public void setPauseOnHeadsetDisc(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("PauseOnHeadsetDisc", b);
        editor.apply();
    }

    public boolean getPauseOnHeadsetDisc() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("PauseOnHeadsetDisc", false);
    }

    public void setEqualizerDisabled(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("equalizerDisabled", b);
        editor.apply();
    }

    /**
     * Defaults to false, so the equalizer counts as enabled until setEqualizerDisabled(true) has
     * run.
     */
    public boolean getEqualizerDisabled() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("equalizerDisabled", false);
    }

    /**
     * Stored under "playOnHeadsetConnection", which getPlayOnHeadset reads with a false default.
     */
    public void setPlayOnHeadset(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("playOnHeadsetConnection", b);
        editor.apply();
    }

    public boolean getPlayOnHeadset() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("playOnHeadsetConnection", false);
    }

    /**
     * No bounds are applied: any int, negative ones included, comes back unchanged from
     * getVibStrength.
     */
    public void setVibStrength(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("VibStrength", i);
        editor.apply();
    }

    public int getVibStrength() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 30 when no strength has been saved.
        return sharedPref.getInt("VibStrength", 30);
    }

    public void setVibrate(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("Vibrate", b);
        editor.apply();
    }

    public boolean getVibrate() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true. It is one of four boolean settings here that start enabled, together
        // with BackOnRewind, ShowAlbumCover and ShowVolumeButton.
        return sharedPref.getBoolean("Vibrate", true);
    }

    public void setBackOnRewind(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("BackOnRewind", b);
        editor.apply();
    }

    public boolean getBackOnRewind() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Like Vibrate, this defaults to true, so a missing key reads as enabled.
        return sharedPref.getBoolean("BackOnRewind", true);
    }

    public void setShowAlbum(boolean bool) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // The key is "showAlbums" in the plural; getShowAlbum reads the same key with a false
        // default.
        editor.putBoolean("showAlbums",bool);
        editor.apply();
    }

    public boolean getShowAlbum() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("showAlbums", false);
    }

    /**
     * Stored as passed; getPlayOnCallFinished returns false while the key is absent.
     */
    public void setPlayOnCallFinished(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("PlayOnCallFinished", b);
        editor.apply();
    }

    public boolean getPlayOnCallFinished() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("PlayOnCallFinished", false);
    }

    public void setFavoriteStars(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("FavoriteStars", i);
        editor.apply();
    }

    public int getFavoriteStars() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when no star count has been saved, so callers can tell "unset" apart from a
        // stored 0.
        return sharedPref.getInt("FavoriteStars", -1);
    }

    public void setSongIndex(int SongIndex) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("SongIndex", SongIndex);
        editor.apply();
    }
    
    public int getSongIndex() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 is both the default and a valid first index, so an unset index cannot be told apart
        // from a saved 0.
        return sharedPref.getInt("SongIndex", 0);
    }

    public long getSongId() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // "SongId" is held as a long. Reading it through getInt would throw ClassCastException.
        // The default is 0 when the key is absent.
        return sharedPref.getLong("SongId", 0);
    }

    public void setSongId(Long SongId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // putLong takes a primitive, so the Long parameter is unboxed here; a null argument throws
        // NullPointerException before anything is written.
        editor.putLong("SongId", SongId);
        editor.apply();
    }

    public void setHeaderSearch(String s) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // Passing null to putString is treated by SharedPreferences as removing the key, after
        // which getHeaderSearch returns its null default again.
        editor.putString("HeaderSearch", s);
        editor.apply();
    }

    public String getHeaderSearch() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Null while the key is absent, so callers must check before using the string.
        return sharedPref.getString("HeaderSearch",  null);
    }

    public void setShuffleNextSong(Long s) {
        // saves the Song ID which should result to skip one song and instead load another
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // As in setSongId, the Long is unboxed for putLong, so a null argument throws
        // NullPointerException and nothing is stored.
        editor.putLong("ShuffleNextSong", s);
        editor.apply();
    }

    public void setSleeptimerFinishSong(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // Stored as passed; getSleeptimerFinishSong returns false while unset.
        editor.putBoolean("SleeptimerFinishSong", b);
        editor.apply();
    }

    public boolean getSleeptimerFinishSong() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("SleeptimerFinishSong",false);
    }

    public void setFolder(String s) {
        // saves a String associated with a folder to the SharedPreferences
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // A null argument removes "Folder", so getFolder returns null afterwards, just as it does
        // before the first save.
        editor.putString("Folder", s);
        editor.apply();
    }

    public String getFolder() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("Folder",null);
    }

    public void setShowExcluded(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // The key "ExludedSongShown" is spelled exactly as getShowExcluded reads it; changing the
        // spelling in only one of the two methods would hide values that are already stored.
        editor.putBoolean("ExludedSongShown", b);
        editor.apply();
    }

    public boolean getShowExcluded() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("ExludedSongShown", false);
    }

    public void setArtist(String s) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // "Artist" and "Album" are separate keys, so setting one leaves the other as it was. A
        // null argument removes the key.
        editor.putString("Artist",s);
        editor.apply();
    }

    public String getArtist() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no artist has been saved or after the key was cleared by a null write.
        return sharedPref.getString("Artist",  null);
    }

    public void setAlbum(String s) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // Same handling as setArtist: the string is stored as given, and null removes the key.
        editor.putString("Album", s);
        editor.apply();
    }

    public String getAlbum() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("Album", null);
    }

    public void setExcludeFileDbCreated() {
        // if this bool is true, the database file for the excluded songs has been created
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // Write-once: this class never writes false here, so after the first call the flag stays
        // true.
        editor.putBoolean("excludeFileDbCreated", true);
        editor.apply();
    }

    public boolean getExcludeFileDbCreated() {
        // if this bool is true, the database file for the excluded songs has been created
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("excludeFileDbCreated",false);
    }

    public void setEqDbCreated() {
        // if this bool is true, the database file for the equalizer points has been created
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // The flag only records that this call was made; it does not look at the database file
        // itself, so it keeps reading true regardless of the file's current state.
        editor.putBoolean("equalizerDbCreated", true);
        editor.apply();
    }

    public boolean getEqDbCreated() {
        // if this bool is true, the database file for the equalizer points has been created
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("equalizerDbCreated",false);
    }

    public void setEditTagDbCreated() {
        // if this bool is true, the database file for the information about edited media files has been created
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Third write-once database marker, stored under "editTagDbCreated" and read back with a
        // false default.
        editor.putBoolean("editTagDbCreated", true);
        editor.apply();
    }

    public boolean getEditTagDbCreated() {
        // if this bool is true, the database file for the information about edited media files has been created
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("editTagDbCreated", false);
    }

    public void setPlaylist(String s) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // The key name "AddSongsToPlaylist" differs from the method name; getPlaylist reads the
        // same key, and a null argument removes it.
        editor.putString("AddSongsToPlaylist", s);
        editor.apply();
    }

    public String getPlaylist() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("AddSongsToPlaylist", null);
    }

    public void saveShuffle(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // "ShuffleOn" is a boolean key, separate from the int key "shuffleRepeatOn" used by
        // setShuffleRepeatOn despite the similar name.
        editor.putBoolean("ShuffleOn", b);
        editor.apply();
    }

    public boolean getShuffle() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ShuffleOn", false);
    }

    public void saveRepeat(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // Independent of the shuffle flag; both can be true at the same time, since nothing here
        // couples them.
        editor.putBoolean("RepeatOn", b);
        editor.apply();
    }

    public boolean getRepeat() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("RepeatOn", false);
    }

    /**
     * Returns null until saveQuery has run.
     */
    public String getQueryPref() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Query", null);
    }

    public int getQueryByPref() {
        // Falls back to 0 when no query-by value was saved, which reads the same as a saved 0.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("QueryBy", 0);
    }

    /**
     * Both values are written on the caller's thread, query first, so later calls overwrite
     * earlier ones in order.
     */
    public void saveQuery(final String query, final int queryBy) {
        // Each helper opens its own editor and applies it, so the query and its QueryBy value are
        // two separate edits rather than one atomic write.
        setQueryPref(query);
        setQueryByPref(queryBy);
    }

    private void setQueryPref(final String query){
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Passing a null query removes the key, so getQueryPref goes back to returning null.
        editor.putString("Query", query);
        editor.apply();
    }

    private void setQueryByPref(final int queryBy){
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("QueryBy", queryBy);
        editor.apply();
    }

    public boolean getClosedCorrect() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, the same as an explicit setClosedCorrect(false).
        return sharedPref.getBoolean("ClosedCorrect",false);
    }

    public void setClosedCorrect(boolean closedCorrect) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("ClosedCorrect", closedCorrect);
        editor.apply();
    }

    public int getSavedPreferences() {
        // Returns 1 when the "Play" key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("Play", 1);
    }

    public int getSortBy() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no sort order has been saved; setSortBy stores any int unchecked.
        return sharedPref.getInt("SortBy",0);
    }

    public void setSortBy(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("SortBy",i);
        editor.apply();
    }

    public void setShowAlbumCover(boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("ShowAlbumCover",b);
        editor.apply();
    }

    /**
     * Defaults to true, so album covers show until setShowAlbumCover(false) is saved.
     */
    public boolean getShowAlbumCover() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ShowAlbumCover", true);
    }

    /**
     * Nothing writes "ShowVolumeButton" yet, so the volume button shows by default.
     */
    public boolean getShowVolumeButton() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ShowVolumeButton", true);
    }

    public void setEnableScrollbar(Boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // The Boolean parameter is unboxed for putBoolean, so a null argument throws
        // NullPointerException and nothing is stored.
        editor.putBoolean("scrollbarEnabled",b);
        editor.apply();
    }

    public boolean getEnableScrollbar() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("scrollbarEnabled", false);
    }

    public void setDesigns2AddedToDb(Boolean b) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // Same unboxing as setEnableScrollbar: a null Boolean throws before the editor is applied.
        editor.putBoolean("designs2AddedToDb",b);
        editor.apply();
    }

    public boolean getDesigns2AddedToDb() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("designs2AddedToDb", false);
    }

    public void setDesignsAddedToDb(Boolean b) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Separate key from "designs2AddedToDb", so each of the two markers is set and read on its
        // own.
        editor.putBoolean("designsAddedToDb",b);
        editor.apply();
    }

    public boolean getDesignsAddedToDb() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("designsAddedToDb", false);
    }

    public void setShuffleRepeatOn(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("shuffleRepeatOn",i);
        editor.apply();
    }

    public int getShuffleRepeatOn() {
        // The default is resolved through UtilityClass.getColor with the ics_blue color resource
        // on every call, even when a saved int will be returned instead.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("shuffleRepeatOn", UtilityClass.getColor(R.color.ics_blue, context));
    }

    public void setColorScrollbar(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("scrollbarColor",i);
        editor.apply();
    }

    public int getColorScrollbar() {
        // The white color resource is the fallback here, as it is for several getters below; a
        // saved color replaces it.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("scrollbarColor", UtilityClass.getColor(R.color.white, context));
    }

    public void setColorLine(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("textColorLine",i);
        editor.apply();
    }

    public int getColorLine() {
        // Uses the key "textColorLine", not "colorLine", matching setColorLine.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("textColorLine", UtilityClass.getColor(R.color.white, context));
    }

    public void setTextColorSub(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("textColorSub",i);
        editor.apply();
    }

    public int getTextColorSub() {
        // Read under "textColorSub", with the white color resource as the default.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("textColorSub", UtilityClass.getColor(R.color.white, context));
    }

    public void setSongTextColor(int col) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("textColor",col);
        editor.apply();
    }

    public int getSongTextColor() {
        // The white default is parsed from "#FFFFFF" directly rather than taken from the white
        // color resource that the neighbouring getters use.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("textColor", Color.parseColor("#FFFFFF"));
    }

    public void setButtonColorInactive(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("buttonColorInactive",i);
        editor.apply();
    }

    public int getButtonColorInactive() {
        // Gray #858585 when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("buttonColorInactive", Color.parseColor("#858585"));
    }

    public void setButtonColor(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("buttonColor",i);
        editor.apply();
    }

    public int getButtonColor() {
        // White color resource by default; setButtonColor stores any int unchecked.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("buttonColor", UtilityClass.getColor(R.color.white, context));
    }

    public void setStatusbarIcon(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("statusbarIcon",i);
        editor.apply();
    }

    public int getStatusbarIcon() {
        // Returns the stored int, or 16 when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("statusbarIcon", 16);
    }

    public void setActiveSongColor(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("activeSongColor",i);
        editor.apply();
    }

    public int getActiveSongColor() {
        // Defaults to the white color resource until setActiveSongColor has run.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("activeSongColor", UtilityClass.getColor(R.color.white, context));
    }

    public void setSeekbarColor(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("seekbarColor",i);
        editor.apply();
    }

    public int getSeekbarColor() {
        // Same white resource default as the other list and seekbar colors.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("seekbarColor", UtilityClass.getColor(R.color.white, context));
    }

    public void setColorMain(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("songColorMain",i);
        editor.apply();
    }

    public int getColorMain() {
        // Unlike most color getters here, this falls back to the black color resource.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("songColorMain", UtilityClass.getColor(R.color.black, context));
    }

    public void setTextSize(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("TextSize",i);
        editor.apply();
    }

    public int getTextSize() {
        // default textsize for CardView Recyclerview
        int defaultTextSize;
        // The resource lookup runs on every call, even when a stored size will win. The default is
        // 16 when the isTablet boolean resource is true and 13 otherwise. For example, a device
        // where isTablet is false with nothing saved gets 13, while a saved 18 is returned on any
        // device.
        boolean tablet = context.getResources().getBoolean(R.bool.isTablet);
        if(tablet){
            defaultTextSize = 16;
        } else {
            defaultTextSize = 13;
        }

        // use defaultTextSize for the default TextSize here
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("TextSize", defaultTextSize);
    }

    public void setSongColorInactive(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("songColorInactive",i);
        editor.apply();
    }

    public int getSongColorInactive() {
        // Black color resource by default, the same as getColorMain.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("songColorInactive", UtilityClass.getColor(R.color.black, context));
    }

    public void setSongColor(int i) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("songColor",i);
        editor.apply();
    }

    public int getSongColor() {
        // Falls back to the ics_blue color resource, the same default as getShuffleRepeatOn.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("songColor", UtilityClass.getColor(R.color.ics_blue, context));
    }
}
