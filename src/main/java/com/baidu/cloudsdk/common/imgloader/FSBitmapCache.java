package com.baidu.cloudsdk.common.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage implement for {@link IBitmapCache}
 * <p>
 * Performance is sensitive to size of images. User can set an expected max
 * number of pixels of image.
 * <p>
 * Additional cache can be attached, when FS cache hit enough times, attached
 * memory cache will bring user better performance, which uses decoded bitmap
 * directly and avoids decoding from given file everytime.
 */
class FSBitmapCache implements IBitmapCache {

    private int mMaxNumOfPixels;
    private String mStorageDir;
    private int mHitCountRequired;
    private IBitmapCache mMemCache;
    private Map<String, Integer> mMap = new HashMap<String, Integer>();

    /**
     * 
     * @param storageDir
     *            Root directory to store image files
     * @param hitCountRequired
     *            Hit count required before cache
     * @param maxNumOfPixels
     *            Max number of pixels allowed, see
     *            {@link AsyncImageLoader#computeSampleSize(BitmapFactory.Options, int, int)}
     * @param memCache
     *            Additinal cache with faster speed
     */
    public FSBitmapCache(String storageDir, int hitCountRequired,
            int maxNumOfPixels, IBitmapCache memCache) {
        mStorageDir = storageDir;
        mHitCountRequired = hitCountRequired;
        mMaxNumOfPixels = maxNumOfPixels;
        mMemCache = memCache;
    }

    /**
     * Number of pixels allowed to avoid OOM, see {@link #get(String)}.
     */
    public FSBitmapCache setMaxNumOfPixels(int maxNumOfPixels) {
        mMaxNumOfPixels = maxNumOfPixels;
        return this;
    }

    /**
     * Hit count required before a bitmap read from file is put into the
     * attached memory cache.
     */
    public FSBitmapCache setHitCountRequired(int hitCountRequired) {
        mHitCountRequired = hitCountRequired;
        return this;
    }

    /**
     * Root directory to store image files.
     */
    public FSBitmapCache setStorageDir(String storageDir) {
        mStorageDir = storageDir;
        return this;
    }

    @Override
    public Bitmap get(String key) {
        if (!exists(key)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getFilePath(key), options);
        // Two-pass decode: the bounds pass above fills outWidth/outHeight without allocating
        // pixels, so the sample size can cap the real decode below near mMaxNumOfPixels.
        int sampleSize = AsyncImageLoader.computeSampleSize(options, -1,
                mMaxNumOfPixels);

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(getFilePath(key), options);
        if (bitmap == null) {
            return null;
        }

        // mMap counts decodes per key; a key with no entry starts from zero, so the first read of
        // a file not written by put counts as one hit.
        Integer count = mMap.get(key);
        if (count == null) {
            count = 0;
        }

        count = count + 1;
        // Once promoted, the key leaves mMap, so clean() will no longer delete its file. With
        // hitCountRequired 3, a freshly put key (count 1) reaches memory on its second get; with
        // no memory cache the count keeps growing.
        if (count >= mHitCountRequired && mMemCache != null) {
            mMemCache.put(key, bitmap);
            mMap.remove(key);
        } else {
            mMap.put(key, count);
        }

        return bitmap;
    }

    @Override
    public void put(String key, Bitmap bitmap) {

        File file = new File(getFilePath(key));
        File parentDir = file.getParentFile();
        if (null != parentDir && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        // Any old file is removed first so the new PNG is never appended to or mixed with stale
        // bytes.
        if (file.exists()) {
            file.delete();
        }

        OutputStream outputStream = null;
        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            // PNG is lossless and ignores the quality argument, which matches the ".png" suffix
            // added by getFilePath.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            // Writing counts as the first hit, and registers the key so that clean() deletes its
            // file.
            mMap.put(key, 1);
        } catch (Exception e) {
            // Failures are only logged; a partly written file can remain and exists() will still
            // report it.
            Log.e(FSBitmapCache.class.getSimpleName(), e.toString());
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    public void delete(String key) {
        new File(getFilePath(key)).delete();
    }

    @Override
    public boolean exists(String key) {
        return new File(getFilePath(key)).exists();
    }

    /**
     * Get absolute file path of given name, e.g. getFilePath("example") will
     * return "[ROOT_DIR]/example.png", while root dir is that set by
     * FSBitmapCache.
     */
    String getFilePath(String name) {
        // The key is joined to the path unchanged, so a key containing "/" lands in a
        // subdirectory, which put creates through mkdirs.
        return mStorageDir + "/" + name + ".png";
    }

    @Override
    public void clean() {
        // Only keys tracked in mMap are deleted; files from earlier runs or already promoted to
        // memory stay on disk.
        for (String name : mMap.keySet()) {
            delete(name);
        }

        mMap.clear();
    }
}
