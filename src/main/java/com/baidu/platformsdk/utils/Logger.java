/*
 * Wraps android.util.Log. One overload uses the fixed SDK tag, one uses the simple name of a given
 * class, and the others take an explicit tag.
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

/**
 * The SDK's static log: a tag (or the class whose simple name is the tag) and a message, written
 * to the Android log at the level of the method's name.
 */
public class Logger {
    private static final String TAG = "BaiduPlatformSDK";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(Class<?> clazz, String msg) {
        // JsonUtils.class, for example, gives the tag "JsonUtils".
        debug(clazz.getSimpleName(), msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf writes a null message as the text "null" instead of passing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
