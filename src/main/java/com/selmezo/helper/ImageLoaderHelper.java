package com.selmezo.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.selmezo.ressourcen.itemadapter.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageLoaderHelper
{
	private static MemoryCache memoryCache = new MemoryCache();

	public static Bitmap getBitmapFromAlbum (final String path, final Long albumId, boolean small, Context context)
	{
		// path is the cache key
		// albumId to get the path for the image
		Bitmap bm = ImageLoaderHelper.memoryCache.get(path);
		if (bm != null)
		{
			return bm;
		}
		else
		{
			bm = getBitmap(albumId, path, context);

			if (bm != null)
			{
				ImageLoaderHelper.memoryCache.put(path, bm);
				return bm;
			}
			else
			{
				return null;
			}
		}
	}

	private static Bitmap getBitmap (final Long albumId, String key, Context context)
	{
		Bitmap bitmap;

		// A file in the app files directory, named after the key's hashCode, takes priority over
		// the media store. Keys with the same hashCode resolve to the same file.
		final File f = new File(context.getFilesDir(), key.hashCode() + "");
		final boolean cached = f.exists();
		if (!cached)
		{
			/*
			  Get Album Path from Content Provider
			 */
			ContentResolver cr;
			final String[] albumProjection = new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART};
			final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);

			cr = context.getContentResolver();

			final Cursor cursor = cr.query(uri, albumProjection, null, null, null);
			if (cursor == null)
			{
				return null;
			}
			String albumCover = null;
			// Returns null when the store gives no cursor, or the album has no row or no artwork
			// path.
			if (cursor.moveToFirst())
			{
				albumCover = cursor.getString(0);
			}
			cursor.close();

			if (albumCover == null)
			{
				return null;
			}
			else
			{
				// load the album image from the path of the content provider
				final File file = new File(
					albumCover);

				bitmap = decodeFile(file);
				if (bitmap != null)
				{
					return bitmap;
				}
				else
				{
					return null;
				}
			}
		}
		else
		{
			bitmap = decodeFile(f);
			if (bitmap != null)
			{
				return bitmap;
			}
			else
			{
				return null;
			}
		}
	}

	private static Bitmap decodeFile (final File f)
	{
		try
		{
			// decode image size
			final BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 512;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true)
			{
				if ((width_tmp / 2 < REQUIRED_SIZE) || (height_tmp / 2 < REQUIRED_SIZE))
				{
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			final BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			stream = new FileInputStream(f);
			final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();

			return bitmap;

		}
		catch (final FileNotFoundException e)
		{
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
