/*
 * Copies the default display's current metrics over the ones the context's resources report, so
 * sizes read from those resources match the display after it changes.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * After a rotation, re-reads the display size into the context's resources, so the screen width
 * and height OrientationUtils reports follow the new orientation.
 */
public class DeviceUtils {

    public static void refreshScreenInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service there is nothing to read, so the old metrics stay.
        if (wm == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // setTo copies every field of the fresh metrics, width, height and density alike.
        context.getResources().getDisplayMetrics().setTo(dm);
    }
}
