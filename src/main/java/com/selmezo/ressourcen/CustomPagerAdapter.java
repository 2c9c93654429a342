package com.selmezo.ressourcen;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selmezo.helper.ActiveSongList;
import com.selmezo.helper.ImageLoaderHelper;
import com.selmezo.helper.Item;
import com.selmezo.wittex.R;

/**
 * One page per song of the active list, showing its album cover or the placeholder.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    public CustomPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ActiveSongList.activeSongs == null ? 0 : ActiveSongList.activeSongs.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.pager_item_album, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.pager_image);

        Bitmap cover = getCover(ActiveSongList.activeSongs.get(position));
        if (cover != null) {
            image.setImageBitmap(cover);
        } else {
            image.setImageResource(R.drawable.album);
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Covers are cached by album name, as for the notification. A song without album, or a cover
     * that cannot be looked up, gives null.
     */
    private Bitmap getCover(Item item) {
        if (item == null || item.getAlbum() == null) return null;
        try {
            return ImageLoaderHelper.getBitmapFromAlbum(item.getAlbum(), item.album_id, false, context);
        } catch (RuntimeException e) {
            // e.g. no media store provider, or no permission to read it
            return null;
        }
    }
}
