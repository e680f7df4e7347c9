/*
 * Reads the two window attributes from the activity's theme. Either one set true gives true, and a
 * theme that sets neither gives false.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.res.TypedArray;

/**
 * Android 8.0 refuses a fixed orientation for a translucent or floating activity; callers skip
 * setting one when this is true.
 */
public class CompatUtils {

    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray ta = activity.obtainStyledAttributes(new int[] {
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            // The TypedArray goes back to the pool in finally, even when reading it throws.
            ta.recycle();
        }
    }
}
