/*
 * Loads one request from the network on a worker thread and hands the result to the display
 * Handler. It holds the request's lock while it checks the disk cache, downloads and stores the
 * file, and decodes it. A decoded bitmap goes into the memory cache under the request's key when
 * the options allow, then DisplayBitmapTask is posted. The view's current key is checked before
 * starting and again before posting; a mismatch reports a cancel. Every listener call is posted to
 * the Handler, never made on this thread.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs on the network pool after the disk cache had nothing: downloads the URI into the disk cache,
 * decodes that file to the view's size, keeps it in memory and posts the display. Any failure
 * reports onLoadingFailed.
 */
class NetworkLoadTask implements Runnable {

    private final ImageLoaderConfiguration configuration;
    private final ImageLoadingInfo loadingInfo;
    private final Handler handler;

    NetworkLoadTask(ImageLoaderConfiguration configuration, ImageLoadingInfo loadingInfo, Handler handler) {
        this.configuration = configuration;
        this.loadingInfo = loadingInfo;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Skips the network entirely when the view has already moved on to another request;
        // isTaskNotActual has already posted the cancel.
        if (isTaskNotActual()) {
            return;
        }
        Bitmap bmp = null;
        // Locked before the disk check so that only one task at a time runs the check, download
        // and decode for this lock.
        ReentrantLock lock = loadingInfo.lock;
        lock.lock();
        try {
            File file = configuration.diskCache.get(loadingInfo.encodedUri);
            // A task for the same URI that held the lock before may have stored the file already.
            if (file == null || !file.exists()) {
                // A null stream skips the save; the file is then still missing, bmp stays null and
                // the listener hears onLoadingFailed.
                InputStream stream = configuration.downloader.getStream(loadingInfo.encodedUri);
                if (stream != null) {
                    try {
                        // The boolean result is not used: the exists() check after the second get
                        // decides whether the download worked.
                        configuration.diskCache.save(loadingInfo.encodedUri, stream, null);
                    } finally {
                        IoUtils.closeSilently(stream);
                    }
                }
                file = configuration.diskCache.get(loadingInfo.encodedUri);
            }
            if (file != null && file.exists()) {
                DisplayOptions options = loadingInfo.displayOptions;
                // Decodes from the cached file by its file-scheme URI through the same downloader,
                // so network and cached images take the same decode path.
                BitmapDecoder decoder = new BitmapDecoder(ImageDownloader.Scheme.FILE.addScheme(file.getAbsolutePath()),
                        configuration.downloader, options);
                bmp = decoder.decode(loadingInfo.imageSize, options.getSampleMode(),
                        ViewScaleType.fromImageView(loadingInfo.imageView));
                if (bmp == null) {
                    // not an image: do not keep it for the next request
                    file.delete();
                } else if (options.isCacheInMemory()) {
                    // The processor runs only when memory caching is on; otherwise the raw decoded
                    // bitmap is shown.
                    bmp = options.getBitmapProcessor().process(bmp);
                    configuration.memoryCache.put(loadingInfo.memoryCacheKey, bmp);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            bmp = null;
        } finally {
            lock.unlock();
        }

        // Failure is reported even when the view has since taken another request; only a success
        // checks the key again.
        if (bmp == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingInfo.listener.onLoadingFailed();
                }
            });
        } else if (!isTaskNotActual()) {
            handler.post(new DisplayBitmapTask(bmp, loadingInfo));
        }
    }

    /**
     * Compares the view's current key with this request's. On a mismatch it posts
     * onLoadingCancelled and returns true, so each call that returns true reports one cancel.
     */
    private boolean isTaskNotActual() {
        String currentKey = ImageLoader.getInstance().getLoadingUri(loadingInfo.imageView);
        if (!loadingInfo.memoryCacheKey.equals(currentKey)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingInfo.listener.onLoadingCancelled();
                }
            });
            return true;
        }
        return false;
    }
}
