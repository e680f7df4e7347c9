/*
 * Builds the defaults the image loader uses when nothing else was configured: a file namer, a disk
 * cache, a memory cache and an HTTP downloader. The disk cache tries the loader's shared cache
 * directory first and falls back to the app's internal cache. The memory cache size is in bytes,
 * matching MemoryCache's sizeOf. The downloader follows a bounded number of redirects and accepts
 * only status 200.
 */
package com.baidu.platformsdk.image;

import android.content.Context;

import com.baidu.platform.resource.Md5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The parts ImageLoaderConfiguration.Builder fills in when none was set.
 */
class DefaultConfigFactory {

    /**
     * Timeouts in milliseconds: 5 s to connect and 20 s per read, applied again to every
     * connection opened for a redirect.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    /**
     * Timeout for each read on the connection: 20 s.
     */
    private static final int READ_TIMEOUT = 20 * 1000;
    /**
     * At most five redirects are followed for one image.
     */
    private static final int MAX_REDIRECTS = 5;

    /** Names cache files by the MD5 of the URI. */
    static ImageDisplayer createImageDisplayer() {
        return new ImageDisplayer() {
            @Override
            public String generate(String imageUri) {
                // The same URI always gives the same name, so get() finds a file that save()
                // stored earlier.
                return Md5Util.md5Hex(imageUri.getBytes(StandardCharsets.UTF_8), false);
            }
        };
    }

    /** In the app's cache directory when the external one cannot be used. */
    static DiskCache createDiskCache(Context context, ImageDisplayer nameGenerator, long size, int fileCount) {
        try {
            // Any IOException here, such as an unusable directory, moves on to the internal cache
            // directory under the same name; if that fails too the IllegalStateException ends the
            // loader's setup.
            return new SizeLimitedDiskCache(ImageLoader.getCacheDirectory("uil-images"), nameGenerator, size, fileCount);
        } catch (IOException e) {
            try {
                return new SizeLimitedDiskCache(new File(context.getCacheDir(), "uil-images"), nameGenerator, size,
                        fileCount);
            } catch (IOException e2) {
                throw new IllegalStateException(e2);
            }
        }
    }

    /** A size of 0 takes an eighth of the app's memory. */
    static MemoryCache createMemoryCache(Context context, int size) {
        // Zero or a negative size means "pick one": a 256 MB heap limit gives 256 MB / 8 = 32 MB,
        // counted in bitmap bytes.
        if (size <= 0) {
            size = (int) (Runtime.getRuntime().maxMemory() / 8);
        }
        return new MemoryCache(size);
    }

    static ImageDownloader createImageDownloader(Context context) {
        return new HttpImageDownloader();
    }

    /** Opens http(s) images, following redirects; a status other than 200 is an IOException. */
    private static class HttpImageDownloader extends ImageDownloader {
        @Override
        protected InputStream openNetworkStream(String imageUri) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUri).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int redirects = 0;
            // redirects++ < MAX_REDIRECTS lets five 3xx answers be followed; a sixth leaves the
            // loop, and the status check below rejects it. Each Location is resolved against the
            // first imageUri, not against the previous redirect's URL.
            while (conn.getResponseCode() / 100 == 3 && redirects++ < MAX_REDIRECTS) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                conn = (HttpURLConnection) new URL(new URL(imageUri), location).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
            }
            // Anything but 200, including a 3xx left after the redirect limit, closes the
            // connection and raises an IOException naming the status.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                int code = conn.getResponseCode();
                conn.disconnect();
                throw new IOException("Image request failed with response code " + code);
            }
            // The connection stays open while the caller reads the returned stream.
            return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
        }
    }
}
