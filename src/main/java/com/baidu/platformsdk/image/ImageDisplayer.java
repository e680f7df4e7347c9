/*
 * Maps a URI to a cache file name; the default uses an MD5 hex digest.
 */
package com.baidu.platformsdk.image;

/**
 * Names the file under which the disk cache keeps an image URI (the part createDiskCache and
 * SizeLimitedDiskCache take it for).
 */
public interface ImageDisplayer {
    String generate(String imageUri);
}
