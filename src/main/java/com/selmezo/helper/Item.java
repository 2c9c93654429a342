/*
 * Holds one audio track read from the media store: artist, title and album in a three-slot
 * SparseArray, plus duration, file, track number, album id and a content-hash. Two items are equal
 * exactly when their hash fields match, so the hash, not the file or media-store id, is each
 * track's identity.
 */
package com.selmezo.helper;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import java.io.File;

public class Item {
    /**
     * Slots are fixed: 0 holds the artist, 1 the title, 2 the album.
     */
    private final SparseArray<String> tags;
    public final long uri_id;
    public final long hash;
    public final long duration;
    public final File file;
    public final int track_nr;
    public final long album_id;
    public boolean hasAlbumArt;

    public Item(String artist, String title, String album,
                long duration, File file, Long uri_id, int track_nr, long album_id, long hash) {
        this.tags = new SparseArray<>(3);
        this.uri_id = uri_id;
        tags.put(0, artist);
        tags.put(1, title);
        tags.put(2, album);
        this.duration = duration;
        this.file = file;
        this.track_nr = track_nr;
        this.album_id = album_id;
        this.hash = hash;
    }

    public Long getHash() { return hash; }

    public String getArtist() {
        return tags.get(0);
    }

    public String getTitle() {
        return tags.get(1);
    }

    public String getAlbum() {
        return tags.get(2);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Builds the track's content URI by appending uri_id to the external audio URI, for example id
     * 42 gives that URI plus "/42".
     */
    public Uri getURI() {

        return ContentUris.withAppendedId(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, uri_id);
    }

    /**
     * Files with the same title, artist and album share a hash and so compare equal even when
     * their paths differ.
     */
    @Override
    public boolean equals(Object other) {

        return other instanceof Item && (other == this || ((Item)other).hash == this.hash);
    }

    @Override
    public int hashCode() {

        // Follows equals: items with the same hash field give the same code.
        return Long.valueOf(hash).hashCode();
    }
}
