/*
 * Builds memory cache keys from the URI and the target size only; the display options take no part
 * in the key.
 */
package com.baidu.platformsdk.image;

/**
 * Memory cache key of a request: the same uri at the same target size gives the same key.
 */
class ImageKeyGenerator {

    static String generateKey(String uri, ImageSize size, DisplayOptions options) {
        // Example: "img.png" at 100 by 80 gives "img.png_100x80". Requests that differ only in
        // options share one entry.
        return uri + "_" + size.getWidth() + "x" + size.getHeight();
    }
}
