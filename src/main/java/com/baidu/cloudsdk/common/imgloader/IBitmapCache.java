/*
 * Contract for a keyed bitmap store with lookup, insert, removal, a presence check and clearing of
 * all entries.
 */
package com.baidu.cloudsdk.common.imgloader;

import android.graphics.Bitmap;

/**
 * A store of bitmaps by key.
 */
public interface IBitmapCache {

    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    void delete(String key);

    boolean exists(String key);

    void clean();
}
