/*
 * Keeps decoded bitmaps keyed by URL in two levels: a map of weak references in memory, backed by
 * image files on external storage or in the app cache directory. getCacheKey turns each URL into a
 * flat file-name key. That same key indexes both the map and the disk directory, so every lookup,
 * store and removal goes through it. Reads check memory first, then decode from disk, rotate to
 * the requested orientation and refill memory. Writes go to memory at once and to disk on the
 * executor from ThreadUtil, which also runs recycle requests.
 */
package com.baidu.platformsdk.widget.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.platform.resource.ThreadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class WebImageCache
{
  private static final String DISK_CACHE_PATH = "/web_image_cache/";
  /**
   * Same value as the file-size limit in getBitmapFromDisk, above which a read waits 100 ms before
   * decoding.
   */
  private static final int BIG_IMAGE_THRESHOLD = 20480;
  /**
   * Values are weak references, so an entry can outlive its bitmap; getBitmapFromMemory drops such
   * cleared entries when it meets them.
   */
  private ConcurrentHashMap<String, Reference<Bitmap>> memoryCache = new ConcurrentHashMap();
  private File cacheDir;
  private int maxBitmapSize;
  /**
   * True only when the cache directory exists after mkdirs; otherwise disk reads and writes are
   * skipped.
   */
  private boolean diskCacheEnabled = false;
  private String diskCachePath;
  private ExecutorService writeThread;

  public WebImageCache(Context context) {
    // External storage is used only when its state is "mounted"; otherwise the app's internal
    // cache directory holds the files.
    if (Environment.getExternalStorageState().equals("mounted")) {
      File rootCacheDir = Environment.getExternalStorageDirectory();
      this.cacheDir = new File(rootCacheDir, "com.baidu.gamesdk" + "/web_image_cache/");
    } else {
      this.cacheDir = context.getCacheDir();
    }
    if (!this.cacheDir.exists()) {
      this.cacheDir.mkdirs();
    }
    // The assignment doubles as the test, so diskCachePath stays null when the directory couldn't
    // be created.
    if ((this.diskCacheEnabled = this.cacheDir.exists()))
      this.diskCachePath = this.cacheDir.getAbsolutePath();
    this.writeThread = ThreadUtil.createExecutor();
    autoCleanupCache(context);
    // A screen within 20 px of 320x480, in either orientation, counts as low resolution and gets
    // 40.
    this.maxBitmapSize = ((isLowResolution(context)) ? 40 : 80);
  }

  private void autoCleanupCache(Context context)
  {
  }

  public Bitmap get(String url, int orientation) {
    return get(url, true, orientation);
  }

  /**
   * With forceDownload false only memory is consulted, and a miss returns null without touching
   * disk.
   */
  public Bitmap get(String url, boolean forceDownload, int orientation) {
    Bitmap bitmap = getBitmapFromMemory(url);

    if (!forceDownload) {
      return bitmap;
    }
    if (null == bitmap) {
      try {
        bitmap = getBitmapFromDisk(url);
      } catch (OutOfMemoryError e) {
        // Running out of memory while decoding clears the memory cache and requests a collection;
        // bitmap stays null, so nothing is cached.
        modifyMaxBitmapSize();
        System.gc();
      }

      // rotate may return a new bitmap and recycle the decoded one, so the rotated result is what
      // gets cached.
      bitmap = rotate(bitmap, orientation);

      if (null != bitmap) {
        cacheBitmapToMemory(url, bitmap);
      }
    }
    return bitmap;
  }

  public void remove(String url)
  {
    if (url == null) {
      return;
    }
    // The key is derived exactly as in put, so the map entry and the disk file with that name are
    // both removed.
    this.memoryCache.remove(getCacheKey(url));

    File file = new File(this.diskCachePath, getCacheKey(url));

    if ((file.exists()) && (file.isFile()))
      file.delete();
  }

  public void modifyMaxBitmapSize()
  {
    // The new limit is one less than the entry count before clearing; with 5 entries it becomes 4.
    this.maxBitmapSize = (this.memoryCache.size() - 1);

    this.memoryCache.clear();
  }

  public void put(String url, Bitmap bitmap)
  {
    // Memory is updated synchronously, so a get right after put hits; the disk copy is written
    // later on the executor.
    cacheBitmapToMemory(url, bitmap);

    cacheBitmapToDisk(url, bitmap);
  }

  public void recycle(final String url)
  {
    // Removes the map entry and recycles the bitmap on the executor, not the caller's thread; the
    // disk file is kept.
    this.writeThread.execute(new Runnable()
    {
      public void run()
      {
        WebImageCache.this.recycleImpl(url);
      }
    });
  }

  private void recycleImpl(String url) {
    String key = getCacheKey(url);
    Reference ref = (Reference)this.memoryCache.remove(key);
    if (null != ref) {
      Bitmap bitmap = (Bitmap)ref.get();
      // A bitmap already collected or recycled is left alone.
      if ((null != bitmap) && (!bitmap.isRecycled()))
        bitmap.recycle();
    }
  }

  public void clear()
  {
    this.memoryCache.clear();

    // Only plain files directly inside the cache directory are deleted; subdirectories and the
    // directory itself remain.
    File file = new File(this.diskCachePath);

    if ((!file.exists()) || (!file.isDirectory()))
    {
      return;
    }

    File[] files = file.listFiles();

    if (files == null) {
      return;
    }

    for (File f : files)
      if ((f.exists()) && (f.isFile()))
        f.delete();
  }

  private static boolean isLowResolution(Context context)
  {
    WindowManager wm = (WindowManager)context.getSystemService("window");

    Display display = wm.getDefaultDisplay();

    int screenWidth = display.getWidth();
    int screenHeight = display.getHeight();

    // Matches 320 high by 480 wide or the reverse; 330x470 also matches because each side is
    // within 20.
    return ((isRange(screenHeight, 320)) && (isRange(screenWidth, 480))) || ((isRange(screenHeight, 480)) && (isRange(screenWidth, 320)));
  }

  private static boolean isRange(int value, int compare)
  {
    // Inclusive on both ends, so for 320 any value from 300 to 340 matches.
    return (value >= compare - 20) && (value <= compare + 20);
  }

  private void cacheBitmapToDisk(final String url, final Bitmap bitmap)
  {
    this.writeThread.execute(new Runnable()
    {
      public void run() {
        // The bitmap may have been recycled between queuing and running, in which case nothing is
        // written.
        if (bitmap.isRecycled()) {
          return;
        }
        if (!WebImageCache.this.diskCacheEnabled) {
          return;
        }
        BufferedOutputStream writer = null;
        try {
          writer = new BufferedOutputStream(
            new FileOutputStream(new File(WebImageCache.this.diskCachePath, WebImageCache.this.getCacheKey(url))), 2048);

          // URLs ending in ".jpg" are written as JPEG and all others as PNG; the quality of 100
          // only affects JPEG.
          bitmap.compress(url.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, writer);
        }
        catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The stream is flushed and closed whether or not compress succeeded.
          if (writer != null)
            try {
              writer.flush();
              writer.close();
            }
            catch (IOException ex)
            {
            }
        }
      }
    });
  }

  private void cacheBitmapToMemory(String url, Bitmap bitmap)
  {
    this.memoryCache.put(getCacheKey(url), new WeakReference(bitmap));
  }

  private Bitmap getBitmapFromDisk(String url)
  {
    Bitmap bitmap = null;

    if (this.diskCacheEnabled) {
      String filePath = getFilePath(url);
      File file = new File(filePath);

      if (file.exists()) {
        // Files larger than 20480 bytes wait 100 ms first; an interrupt is printed and decoding
        // still goes ahead.
        if (file.length() > 20480L)
        {
          try {
            Thread.sleep(100L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        // decodeFile returns null for a file it can't decode, which get treats as a miss.
        bitmap = BitmapFactory.decodeFile(filePath);
      }
    }

    return bitmap;
  }

  private Bitmap getBitmapFromMemory(String url)
  {
    String key = getCacheKey(url);
    Reference ref = (Reference)this.memoryCache.get(key);

    Bitmap bitmap = null;

    if (ref != null) {
      bitmap = (Bitmap)ref.get();
      // A cleared reference means the bitmap was collected, so the stale entry is removed and null
      // is returned.
      if (bitmap == null) {
        this.memoryCache.remove(key);
      }
    }
    return bitmap;
  }

  private String getCacheKey(String url)
  {
    if (url == null) {
      throw new RuntimeException("Null url passed in");
    }
    url = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");

    return url;
  }

  private String getFilePath(String url) {
    return this.diskCachePath + "/" + getCacheKey(url);
  }

  /**
   * Rotates by 90 degrees only when the shape doesn't suit orientation: orientation 0 and square
   * images pass through, 2 keeps landscape, 1 keeps portrait.
   */
  public static Bitmap rotate(Bitmap bitmap, int orientation)
  {
    if (null == bitmap) {
      return bitmap;
    }
    if (0 == orientation) {
      return bitmap;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    if (width == height) {
      return bitmap;
    }
    if ((width > height) && (2 == orientation)) {
      return bitmap;
    }
    if ((width < height) && (1 == orientation)) {
      return bitmap;
    }
    // For example, orientation 1 with a 200x100 bitmap reaches here and yields a 100x200 bitmap.
    Matrix matrix = new Matrix();
    matrix.reset();
    matrix.setRotate(90.0F);

    Bitmap rotated = null;
    try {
      rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
    catch (OutOfMemoryError e) {
    }
    // The source is recycled even when createBitmap ran out of memory; null is then returned.
    bitmap.recycle();

    return rotated;
  }
}
