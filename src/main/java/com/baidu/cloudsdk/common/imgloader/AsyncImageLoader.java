/*
 * Works out a BitmapFactory sample size from the decoded bounds. It takes one bound from the pixel
 * budget and one from the minimum side, chooses between them, then rounds up to a power of two or
 * a multiple of 8.
 */
package com.baidu.cloudsdk.common.imgloader;

import android.graphics.BitmapFactory;

/**
 * Image loading helpers of this package.
 */
public class AsyncImageLoader {

    /**
     * The inSampleSize that brings an image whose bounds are in options within both limits: the
     * shorter side not below minSideLength and the pixel count not above maxNumOfPixels (-1 means
     * no limit). Powers of 2 up to 8, then multiples of 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // This is the smallest factor that keeps the pixel count within budget. For example,
        // 4000x3000 with a budget of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = maxNumOfPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // This is the largest factor that keeps both sides at or above minSideLength; 128 stands
        // in when there is no side limit.
        int upperBound = minSideLength < 0 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        // When the two limits conflict, the pixel budget wins, because lowerBound is the one
        // taken.
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels < 0 && minSideLength < 0) {
            initialSize = 1;
        } else if (minSideLength < 0) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }

        // Small factors round up to a power of two: 3 becomes 4 and 5 becomes 8.
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        // Larger factors round up to a multiple of 8: 10 gives (10 + 7) / 8 * 8 = 16.
        return (initialSize + 7) / 8 * 8;
    }
}
