/*
 * Checks FSBitmapCache against a real temporary directory with a map-backed memory cache behind
 * it. A put writes a PNG file named after the key, a read decodes it with its size intact and
 * promotes it to the memory cache, and delete and clean remove entries. Robolectric supplies
 * Bitmap creation and decoding.
 */
package com.baidu.cloudsdk.common.imgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FSBitmapCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The memory cache a bitmap is promoted to. */
    static class MapCache implements IBitmapCache {
        final Map<String, Bitmap> map = new HashMap<>();

        public Bitmap get(String key) { return map.get(key); }
        public void put(String key, Bitmap bitmap) { map.put(key, bitmap); }
        public void delete(String key) { map.remove(key); }
        public boolean exists(String key) { return map.containsKey(key); }
        public void clean() { map.clear(); }
    }

    @Test
    public void putGetPromoteDeleteAndClean() {
        MapCache mem = new MapCache();
        String dir = tmp.getRoot().getAbsolutePath() + "/cache";
        FSBitmapCache cache = new FSBitmapCache(dir, 2, -1, mem);

        // A key never put reads as null rather than throwing.
        assertNull(cache.get("a"));
        cache.put("a", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        assertTrue(new File(dir, "a.png").exists());
        assertTrue(cache.exists("a"));

        // the put counts as the first hit, so the first read promotes it to the memory cache
        Bitmap read = cache.get("a");
        assertNotNull(read);
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
        // assertSame shows the memory cache holds the very object get returned, not a second
        // decode.
        assertSame(read, mem.get("a"));

        cache.put("b", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        cache.delete("a");
        assertFalse(cache.exists("a"));
        // clean removes the remaining entry b, shown by exists turning false.
        cache.clean();
        assertFalse(cache.exists("b"));
    }
}
