/*
 * Wraps an LruCache whose capacity is counted in bytes, not entries.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by cache key, limited by their total byte size; the least recently used go first.
 */
public class MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows: a 100 by 100 ARGB_8888 bitmap has 400-byte rows, so it
                // counts as 40,000 bytes against maxBytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
