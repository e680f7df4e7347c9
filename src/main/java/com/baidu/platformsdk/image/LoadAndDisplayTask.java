/*
 * Runs on ImageLoader's loadExecutor for one request. It waits while loading is paused. Then,
 * holding the URI's lock, it decodes the disk-cached file (rotated according to EXIF), runs the
 * bitmap processor, and stores the result in the memory cache when memory caching is on. A found
 * bitmap goes to the UI through a DisplayBitmapTask posted on the handler; otherwise a
 * NetworkLoadTask is submitted to the network executor. isTaskNotActual is checked around each
 * step so that a view reused for another image stops the work.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class LoadAndDisplayTask implements Runnable {

    private final ImageLoaderConfiguration configuration;
    private final ImageLoadingInfo loadingInfo;
    private final Handler handler;
    private final ExecutorService executor;

    private final ImageDownloader downloader;

    private final String uri;
    private final String memoryCacheKey;
    private final ImageView imageView;
    private final ImageSize imageSize;
    private final DisplayOptions displayOptions;
    private final ImageLoadingListener listener;

    public LoadAndDisplayTask(ImageLoaderConfiguration configuration, ImageLoadingInfo loadingInfo, Handler handler,
                              ExecutorService executor) {
        this.configuration = configuration;
        this.loadingInfo = loadingInfo;
        this.handler = handler;
        this.executor = executor;

        downloader = configuration.downloader;

        uri = loadingInfo.encodedUri;
        memoryCacheKey = loadingInfo.memoryCacheKey;
        imageView = loadingInfo.imageView;
        imageSize = loadingInfo.imageSize;
        displayOptions = loadingInfo.displayOptions;
        listener = loadingInfo.listener;
    }

    @Override
    public void run() {
        AtomicBoolean paused = ImageLoader.getInstance().getPaused();
        // Waits only if paused at this check, and only for one notify; an interrupt ends the task.
        if (paused.get()) {
            synchronized (paused) {
                try {
                    paused.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // Checked before locking so a stale task does not wait on the lock.
        if (isTaskNotActual()) {
            return;
        }

        Bitmap bmp = null;
        ReentrantLock lock = loadingInfo.lock;
        // Serializes disk decoding and memory-cache insertion among tasks for the same URI.
        lock.lock();
        try {
            // Checked again because waiting for the lock may have outlasted the request.
            if (isTaskNotActual()) {
                return;
            }
            bmp = loadFromDiskCache();
            if (isTaskNotActual() || isTaskInterrupted()) {
                return;
            }

            // The processor runs only when memory caching is on; otherwise the raw decoded bitmap
            // is shown.
            if (displayOptions.isCacheInMemory() && bmp != null) {
                bmp = displayOptions.getBitmapProcessor().process(bmp);
                this.configuration.memoryCache.put(memoryCacheKey, bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        if (isTaskNotActual() || isTaskInterrupted()) {
            return;
        }
        if (bmp != null) {
            DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(bmp, loadingInfo);
            handler.post(displayBitmapTask);
        } else {
            // Nothing usable was on disk, so the network task takes over on the executor passed in
            // from ImageLoader.
            NetworkLoadTask loadImageTask = new NetworkLoadTask(configuration, loadingInfo, handler);
            executor.submit(loadImageTask);
        }
    }

    private Bitmap decodeFromFile(File imageFile) throws IOException {
        Bitmap bitmap = null;
        String imageUriForDecoding = null;
        if (imageFile != null) {
            // Wrapped as a file URI so the downloader's FILE branch opens the file for
            // BitmapDecoder.
            imageUriForDecoding = ImageDownloader.Scheme.FILE.addScheme(imageFile.getAbsolutePath());
            BitmapDecoder decoder = new BitmapDecoder(imageUriForDecoding, downloader, displayOptions);
            ViewScaleType viewScaleType = ViewScaleType.fromImageView(imageView);
            bitmap = decoder.decode(imageSize, displayOptions.getSampleMode(), viewScaleType);
            // If EXIF cannot be read, the bitmap is left unrotated.
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(imageFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exifInterface != null) {
                // get Orientation
                int Orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // -1 means no rotation; normal, flip and transpose orientations keep the bitmap as
                // decoded.
                int degrees = -1;
                if (Orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90;
                } else if (Orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180;
                } else if (Orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degrees = 270;
                }
                if (degrees != -1){
                    Matrix m = new Matrix();
                    m.postRotate(degrees);
                    Bitmap oldBitmap = bitmap;
                    // A 90 or 270 degree rotation swaps the sides, so 400x300 becomes 300x400.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (oldBitmap != bitmap){
                        oldBitmap.recycle();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Compares this task's key with the view's current key. A mismatch, including no key after
     * cancelDisplayTask, posts onLoadingCancelled and returns true. run returns at the first true,
     * so one task posts it at most once.
     */
    private boolean isTaskNotActual() {
        String currentCacheKey = ImageLoader.getInstance().getLoadingUri(imageView);
        boolean imageViewWasReused = !memoryCacheKey.equals(currentCacheKey);
        if (imageViewWasReused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingCancelled();
                    Log.i("jdoe", "checkTaskIsNotActual onLoadingCancelled" + uri);
                }
            });
            return true;
        }
        return false;
    }

    /** 此线程是否被中断 */
    private boolean isTaskInterrupted() {
        // Thread.interrupted clears the flag, so a second check in a row reads false.
        return Thread.interrupted();
    }

    /** 缓存中没有可用图片时返回null，由网络任务继续加载 */
    private Bitmap loadFromDiskCache() {
        DiskCache diskCache = configuration.diskCache;
        File bitmapFile = diskCache.get(uri);
        if (bitmapFile != null) {
            try {
                if (bitmapFile.exists()) {
                    Bitmap bmp = decodeFromFile(bitmapFile);
                    if (bmp != null) {
                        return bmp;
                    }
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                // Delete corrupt image file
                notifyLoadingFailed();
                if (bitmapFile.exists()) {
                    bitmapFile.delete();
                }
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            notifyLoadingFailed();
        }
        return null;
    }

    private void notifyLoadingFailed() {
        // An interrupted thread posts no failure, and this check also clears the interrupt flag.
        if (Thread.interrupted())
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadingFailed();
            }
        });
    }

}
