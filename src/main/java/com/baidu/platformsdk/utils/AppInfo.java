/*
 * Asks PackageManager for the running app's package info and PowerManager for the interactive
 * state, and returns fallbacks in place of exceptions.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

/**
 * Facts about the game app itself: its version and whether the user is looking at it.
 */
public class AppInfo {

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the device is awake and ready for input. A missing
        // PowerManager counts as screen off.
        return pm != null && pm.isInteractive();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Both version getters share getPackageInfo. A failed lookup gives an empty name, or 0 for
        // the code.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any exception, NameNotFoundException included, becomes null, so callers need only a null
     * check.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
