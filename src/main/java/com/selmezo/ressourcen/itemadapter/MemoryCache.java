package com.selmezo.ressourcen.itemadapter;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Thread-safe bitmap cache keyed by album name. It evicts the least recently used entries once the
 * bitmaps take more than an eighth of the heap.
 */
public class MemoryCache {

    /**
     * Every live cache, so a changed cover can be dropped from all of them at once.
     */
    private static final Set<MemoryCache> caches =
            Collections.newSetFromMap(new WeakHashMap<MemoryCache, Boolean>());

    /**
     * Access order makes iteration start at the least recently used entry.
     */
    private final Map<String, Bitmap> cache = new LinkedHashMap<>(16, 0.75f, true);
    private final long limit = Runtime.getRuntime().maxMemory() / 8;
    private long size = 0;

    public MemoryCache() {
        synchronized (caches) {
            caches.add(this);
        }
    }

    /**
     * Returns null for a null key and for keys without a cached bitmap.
     */
    public synchronized Bitmap get(String key) {
        if (key == null) return null;
        return cache.get(key);
    }

    /**
     * A null bitmap is not stored, since get could not tell it from a missing one; it drops any
     * bitmap held for the key instead, so the cover is looked up again next time.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        if (key == null) return;
        remove(key);
        if (bitmap == null) return;
        cache.put(key, bitmap);
        size += bitmap.getByteCount();
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        while (size > limit && it.hasNext()) {
            size -= it.next().getValue().getByteCount();
            it.remove();
        }
    }

    private synchronized void remove(String key) {
        Bitmap old = cache.remove(key);
        if (old != null) size -= old.getByteCount();
    }

    /**
     * Drops the bitmap for key from every cache, e.g. after its cover file changed.
     */
    public static void removeFromAll(String key) {
        if (key == null) return;
        synchronized (caches) {
            for (MemoryCache c : caches) {
                c.remove(key);
            }
        }
    }
}
