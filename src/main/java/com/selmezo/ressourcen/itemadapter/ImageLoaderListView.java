/*
 * Loads album cover bitmaps for list rows on background threads and hands them to the UI thread.
 * DisplayImage tries the memory cache first; on a miss it shows the default album drawable and
 * submits a PhotosLoader to a pool of five threads. The loader resolves an image file, downsamples
 * it, caches it and posts a BitmapDisplayer through the Handler. A synchronized weak map from
 * ImageView to album name records the latest request per view, and imageViewReused is checked
 * before loading, after loading and again on the UI thread, so a recycled row does not receive a
 * cover meant for an earlier album.
 */
package com.selmezo.ressourcen.itemadapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selmezo.helper.AllSongs;
import com.selmezo.wittex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ImageLoaderListView {

    private final int stub_id;
    private final ExecutorService executorService;
    private Context context;
    private MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let views dropped by the list be collected; the map is synchronized because worker
     * threads read it while the UI thread writes it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Bound to the looper of the thread that builds this loader, which must be the UI thread for
     * BitmapDisplayer to touch views.
     */
    private Handler handler = new Handler();

    public ImageLoaderListView(Context context) {
        stub_id = R.drawable.album;
        this.context = context;
        executorService = Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String album, Long album_id, boolean album_edited, ImageView imageView) {
        // Registered first, so a later request for the same view replaces this one and pending
        // jobs for the old album are seen as stale.
        imageViews.put(imageView, album);
        Bitmap bitmap = memoryCache.get(album);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // For an edited album, the id is replaced by the one stored under the album name in
            // AllSongs.albums when that key exists.
            if (album_edited && (AllSongs.albums.containsKey(album))) {
                album_id = AllSongs.albums.get(album);
            }
            queuePhoto(album, album_id, imageView);
            imageView.setImageResource(R.drawable.album);
        }
    }

    private void queuePhoto(String album, Long id, ImageView imageView) {
        PhotoToLoad photoToLoad = new PhotoToLoad(album, id, imageView);
        executorService.submit(new PhotosLoader(photoToLoad));
    }

    /**
     * Looks first for a file in the app's files directory named after the decimal
     * album.hashCode(); if absent, asks MediaStore for the album's art path by id, falling back to
     * a default image in the files directory. Runs on a worker thread and returns null when
     * decoding yields nothing.
     */
    public Bitmap getBitmap(Long albumId, String album) {
        File f = new File(context.getFilesDir(), String.valueOf(album.hashCode()));
        if (!f.exists()) {
            ContentResolver res = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
            Cursor c = res.query(uri, new String[]{MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);
            String art = null;
            // Only the first row is read; a null art path leads to the default file.
            if (c.moveToFirst()) {
                art = c.getString(0);
            }
            c.close();
            if (art != null) {
                f = new File(art);
            } else {
                f = new File(context.getFilesDir(), "Wittex-Default.jpg");
            }
        }
        Bitmap b = decodeFile(f);
        if (b != null) {
            return b;
        }
        return null;
    }

    /**
     * Decodes in two passes: bounds only, then with a power-of-two inSampleSize that doubles while
     * both halved sides stay at least 128. For 1000x600: 500x300 gives scale 2, 250x150 gives
     * scale 4, and the next halving gives 125, so scale stays 4 and the bitmap is about 250x150. A
     * missing or unreadable file returns null.
     */
    private Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            final int REQUIRED_SIZE = 128;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * True when the view's entry is gone or now names another album; comparison is by album name,
     * so two requests for the same album on one view both pass.
     */
    private boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        return tag == null || !tag.equals(photoToLoad.album);
    }

    private class PhotoToLoad {
        public final String album;
        public final ImageView imageView;
        public final Long id;

        public PhotoToLoad(String album, Long id, ImageView imageView) {
            this.album = album;
            this.imageView = imageView;
            this.id = id;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            try {
                // Skips disk and MediaStore work when the row has already been rebound.
                if (imageViewReused(photoToLoad))
                    return;
                Bitmap bmp = getBitmap(photoToLoad.id, photoToLoad.album);
                // Cached before the second check, so the work is kept for the next request of this
                // album even if the view has moved on.
                memoryCache.put(photoToLoad.album, bmp);
                if (imageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
        }

        @Override
        public void run() {
            // Checked again on the UI thread because the view may have been rebound while this
            // post was queued.
            if (imageViewReused(photoToLoad))
                return;
            if (bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
            }
            else {
                // A null result shows the default album drawable.
                photoToLoad.imageView.setImageResource(R.drawable.album);
            }
        }
    }

}
