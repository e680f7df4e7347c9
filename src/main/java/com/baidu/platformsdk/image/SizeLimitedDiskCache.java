/*
 * Stores downloads as files named by the ImageDisplayer in one directory, writing each to a temp
 * file and renaming it so a half-written file never has the final name. After every successful
 * save, trim deletes files oldest first by modification time until the byte total, and the count
 * when a limit is set, are within bounds. Temp files never count toward either limit and are never
 * chosen for deletion.
 */
package com.baidu.platformsdk.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files in one directory. After each save the oldest files are deleted until the total size
 * (and, when set, the file count) is within its limit.
 */
public class SizeLimitedDiskCache implements DiskCache {

    /**
     * Marks files still being written; trim skips them when counting and deleting.
     */
    private static final String TEMP_SUFFIX = ".tmp";

    private final File cacheDir;
    private final ImageDisplayer nameGenerator;
    private final long maxSize;
    private final int maxFileCount;

    /**
     * Passes a count of 0, which leaves only the byte limit in force.
     */
    public SizeLimitedDiskCache(File cacheDir, ImageDisplayer nameGenerator, long maxSize) throws IOException {
        this(cacheDir, nameGenerator, maxSize, 0);
    }

    SizeLimitedDiskCache(File cacheDir, ImageDisplayer nameGenerator, long maxSize, int maxFileCount)
            throws IOException {
        // The directory is created if needed and must exist afterwards, or construction fails with
        // IOException.
        ImageLoader.ensureDirectory(cacheDir);
        if (!cacheDir.isDirectory()) {
            throw new IOException("cannot create cache directory " + cacheDir);
        }
        this.cacheDir = cacheDir;
        this.nameGenerator = nameGenerator;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    @Override
    public File get(String imageUri) {
        // Same URI, same name, so get after save finds the stored file.
        return new File(cacheDir, nameGenerator.generate(imageUri));
    }

    @Override
    public boolean save(String imageUri, InputStream stream, IoUtils.CopyListener listener) throws IOException {
        File file = get(imageUri);
        // Writes to "<name>.tmp" first, so readers checking get(uri).exists() never see a partial
        // image.
        File tmpFile = new File(file.getAbsolutePath() + TEMP_SUFFIX);
        // the directory may have been cleared since the cache was made
        ImageLoader.ensureDirectory(cacheDir);
        boolean saved = false;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), 32 * 1024);
        try {
            // A false result, meaning the copy was stopped or failed, keeps saved false, so the
            // temp file is deleted.
            saved = IoUtils.copyStream(stream, os, listener, 32 * 1024);
        } finally {
            IoUtils.closeSilently(os);
            // A failed rename also counts as failure: the temp file is removed and false is
            // returned.
            if (saved && !tmpFile.renameTo(file)) {
                saved = false;
            }
            if (!saved) {
                tmpFile.delete();
            }
        }
        if (saved) {
            // Trims only after a file was actually added.
            trim();
        }
        return saved;
    }

    /**
     * synchronized, so trims from concurrent saves do not walk and delete from the directory at
     * the same time.
     */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        int count = 0;
        for (File f : files) {
            if (!f.getName().endsWith(TEMP_SUFFIX)) {
                total += f.length();
                count++;
            }
        }
        // Example: maxSize 10 MB, files of 3, 4 and 5 MB (12 MB). Removing the 3 MB file, if
        // oldest, leaves 9 MB and ends the loop. With maxFileCount 2 the count drops from 3 to 2
        // in the same pass.
        while (total > maxSize || (maxFileCount > 0 && count > maxFileCount)) {
            File oldest = null;
            for (File f : files) {
                // The files array is a snapshot; exists() skips entries deleted in earlier passes
                // so they are not picked again.
                if (f.exists() && !f.getName().endsWith(TEMP_SUFFIX)
                        && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            // Nothing left to delete, for example only temp files remain, so return instead of
            // looping forever.
            if (oldest == null) {
                return;
            }
            // The length is read before delete(), since a deleted file reports 0.
            total -= oldest.length();
            count--;
            oldest.delete();
        }
    }
}
