/*
 * Reads two meta-data ids once into static fields and logs them when debug logging is on.
 */
package com.calnelor.platform.common;

import android.app.Activity;

import com.calnelor.platform.PlatformSdk;

/** The framework's own ids from the app's meta-data (TD_SDK_APP_ID, TD_CONFIG_ID), read at init. */
public class SdkBaseInfo {
    private static String sSdkAppId;
    private static String sConfigId;

    /**
     * Absent entries are stored as null; calling init again re-reads both.
     */
    public static void init(Activity activity) {
        sSdkAppId = SystemUtils.getMetaData(activity, PlatformSdk.META_SDK_APP_ID);
        sConfigId = SystemUtils.getMetaData(activity, PlatformSdk.META_SDK_CONFIG);
        SystemUtils.showAllLog("sdk app id " + sSdkAppId + ", config " + sConfigId);
    }
}
