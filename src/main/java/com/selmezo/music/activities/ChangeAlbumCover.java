package com.selmezo.music.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.helper.Helper;
import com.selmezo.helper.ImageLoaderHelper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.itemadapter.MemoryCache;
import com.selmezo.wittex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replaces the cover of the album in extra ALBUM with an image the user picks. The image is saved
 * in the files dir under the album name's hashCode, the file both cover loaders check first.
 */
public class ChangeAlbumCover extends Activity {

    private static final int PICK_IMAGE = 1;
    /**
     * Images are scaled down by powers of two until one side would drop below this.
     */
    private static final int REQUIRED_SIZE = 512;

    private String album;
    private Context context;
    private SharedPref sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_album_cover);
        context = this;
        sharedPref = new SharedPref(this);

        album = getIntent().getStringExtra("ALBUM");
        long albumId = getIntent().getLongExtra("ALBUM_ID", -1);
        // Without an album name there is no file name to store the cover under.
        if (album == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.change_cover_title)).setText(album);
        ImageView image = (ImageView) findViewById(R.id.change_cover_image);
        Bitmap cover = null;
        try {
            cover = ImageLoaderHelper.getBitmapFromAlbum(album, albumId, false, context);
        } catch (RuntimeException ignored) {
            // no media store row or provider: the placeholder is shown
        }
        if (cover != null) {
            image.setImageBitmap(cover);
        } else {
            image.setImageResource(R.drawable.album);
        }

        findViewById(R.id.change_cover_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onResume() {
        setColors();
        super.onResume();
    }

    /**
     * A picked image is stored and the screen closes with RESULT_OK. A cancelled pick keeps the
     * screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        if (saveCover(data.getData())) {
            // Cached bitmaps of the old cover would otherwise be shown until the app restarts.
            MemoryCache.removeFromAll(album);
            setResult(RESULT_OK);
            finish();
        } else {
            new Helper(context).ToastMaster(getString(R.string.wrong_format));
        }
    }

    private boolean saveCover(Uri uri) {
        Bitmap bitmap = decodeUri(uri);
        if (bitmap == null) return false;
        File f = new File(getFilesDir(), String.valueOf(album.hashCode()));
        try {
            FileOutputStream out = new FileOutputStream(f);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes in two passes like the cover loaders: the bounds first, then the pixels at a
     * power-of-two sample size.
     */
    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream stream = getContentResolver().openInputStream(uri);
            if (stream == null) return null;
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            stream = getContentResolver().openInputStream(uri);
            if (stream == null) return null;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
            stream.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setColors() {
        UtilityClass.setStatusBar(context, this.getWindow());
        ((LinearLayout) findViewById(R.id.ll)).setBackgroundColor(sharedPref.getColorMain());
        ((TextView) findViewById(R.id.change_cover_title)).setTextColor(sharedPref.getTextColorSub());
        UtilityClass.setButtonColor((Button) findViewById(R.id.change_cover_pick), context);
    }
}
