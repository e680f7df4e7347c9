/*
 * Immutable set of per-request decode and cache choices. Only createDefault can build one, since
 * the constructor is private. The load tasks read the getters to pick the sample mode, the bitmap
 * config, the memory caching and the processor.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

/**
 * How a request is decoded and cached. The default caches in memory, samples by powers of 2 and
 * leaves the bitmap as decoded.
 */
public class DisplayOptions {

    /** Applied to a bitmap before it goes into the memory cache and onto the view. */
    public interface BitmapProcessor {
        Bitmap process(Bitmap bitmap);
    }

    private final boolean cacheInMemory;
    private final SampleMode sampleMode;
    private final Bitmap.Config bitmapConfig;
    private final BitmapProcessor bitmapProcessor;

    /**
     * Private, so every instance comes from createDefault.
     */
    private DisplayOptions(boolean cacheInMemory, SampleMode sampleMode, Bitmap.Config bitmapConfig,
                           BitmapProcessor bitmapProcessor) {
        this.cacheInMemory = cacheInMemory;
        this.sampleMode = sampleMode;
        this.bitmapConfig = bitmapConfig;
        this.bitmapProcessor = bitmapProcessor;
    }

    /**
     * Builds a new object on each call. The processor returns its input unchanged, so the default
     * caches and shows the bitmap exactly as decoded.
     */
    public static DisplayOptions createDefault() {
        // ARGB_8888 takes four bytes per pixel, which is what MemoryCache's byte budget counts for
        // a default request.
        return new DisplayOptions(true, SampleMode.IN_SAMPLE_POWER_OF_2, Bitmap.Config.ARGB_8888,
                new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return bitmap;
                    }
                });
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public SampleMode getSampleMode() {
        return sampleMode;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public BitmapProcessor getBitmapProcessor() {
        return bitmapProcessor;
    }
}
