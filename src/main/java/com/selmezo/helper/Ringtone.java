/*
 * Background service that makes the track in MainActivity.ringtoneItem the default ringtone. It
 * reads the whole file into memory, deletes earlier "wittex_rt" files in the external "sounds"
 * folder together with their media-store rows, and writes the bytes to "sounds/wittex_rt.mp3". It
 * then registers that copy in the media store as ringtone, notification and alarm but not music,
 * and passes the new row's URI to RingtoneManager. A caller must set MainActivity.ringtoneItem
 * before starting the service.
 */
package com.selmezo.helper;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.selmezo.music.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Ringtone extends IntentService {

    public Ringtone() {
        super("Ringtone");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The static item is read when the intent is handled, not when it was sent, so the latest
        // assignment wins.
        setRingtone(MainActivity.ringtoneItem);
    }

    private void setRingtone(Item item) {
        File file = item.file;
        FileInputStream fs = null;

        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing or unreadable file leaves the ringtone unchanged.
            return;
        }

        byte[] buf = null;

        try {
            // The source is read fully before any old copy is deleted, since the new copy is
            // written from this buffer.
            buf = new byte[fs.available()];
            fs.read(buf);
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String path = Environment.getExternalStorageDirectory() + "/sounds/";
        String newPath = path + "wittex_rt.mp3";

        File dir = new File(path);
        File[] list = dir.listFiles();

        if(!new File(path).exists()) {
            if(!new File(path).mkdirs()) {
                //fehler
                return;
            }
        } else {
            File cur;
            for(int i = 0; i < list.length; i++) {
                cur = list[i];
                // Each earlier copy loses its media-store row first and then its file; if a file
                // cannot be deleted the method returns and the ringtone stays as it was.
                if(cur.getName().contains("wittex_rt")) {
                    Uri delUri = MediaStore.Audio.Media.getContentUriForPath(cur.getAbsolutePath());

                    ContentResolver mCr = getContentResolver();
                    String where = MediaStore.MediaColumns.DATA + "=\"" + newPath + "\"";
                    mCr.delete(delUri, where, null);
                    if(!new File(cur.getAbsolutePath()).delete()) {
                        return;
                    }
                }
            }
        }

        File mp3File = new File(newPath);
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(newPath);
            fos.write(buf);
            fos.flush();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
            // A copy that could not be written is not registered.
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mp3File.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, mp3File.length());
        values.put(MediaStore.Audio.Media.ARTIST, item.getArtist());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        // With IS_MUSIC false, MusicFetcher's IS_MUSIC = 1 query leaves this copy out of the song
        // list.
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri mUri = MediaStore.Audio.Media.getContentUriForPath(mp3File.getAbsolutePath());

        ContentResolver mCr = getContentResolver();
        String where = MediaStore.MediaColumns.DATA + "=\"" + mp3File.getAbsolutePath() + "\"";
        // Any row already registered for this path is removed first, so the insert does not create
        // a second entry for the same file.
        mCr.delete(mUri, where, null);

         Uri newMediaUri = mCr.insert(mUri, values);

        // The URI returned by the insert becomes the system default ringtone.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newMediaUri);
    }
}
