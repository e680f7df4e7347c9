/*
 * Maps an image URI to one file and stores a download stream there. The file from get may not
 * exist yet, so callers check it themselves before reading. save reports failure through its
 * result, and it may also throw IOException.
 */
package com.baidu.platformsdk.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloaded image files by URI. get returns the file the URI is (or would be) kept in; callers check
 * that it exists.
 */
public interface DiskCache {

    /**
     * Returns a path even when nothing is stored, so a null result is never the sign of a miss.
     */
    File get(String imageUri);

    /** Copies the stream into the URI's file; false when the copy was stopped or failed. */
    boolean save(String imageUri, InputStream stream, IoUtils.CopyListener listener) throws IOException;
}
