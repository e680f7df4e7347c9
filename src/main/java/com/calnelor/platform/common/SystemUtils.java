/*
 * Static Android helpers shared by the framework: meta-data lookup, gated logging, immersive full
 * screen and a foreground check. None of them keeps state beyond the log tag.
 */
package com.calnelor.platform.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.util.List;

public class SystemUtils {
    private static final String TAG = "anysdk";

    /**
     * A meta-data value of the application as text; numbers (android:value="12345") are stored by
     * Android as numbers and come back as their text too. Null when absent.
     */
    public static String getMetaData(Context context, String key) {
        // The Bundle is null when the app declares no meta-data. That, a missing key, or a failed
        // lookup of this app's own package all give null. A boolean entry such as true comes back
        // as the text true.
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Logs when the framework's log tag is enabled for DEBUG. */
    public static void showAllLog(String msg) {
        showAllLog(msg, false);
    }

    /** always: log even when the tag is not enabled. */
    public static void showAllLog(String msg, boolean always) {
        // Checked at DEBUG but written at INFO; String.valueOf turns a null message into the text
        // null.
        if (always || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    /** Full screen: hides the status and navigation bars until the user swipes them in. */
    public static void hideSystemUi(Activity activity) {
        // The LAYOUT flags keep the content laid out as if the bars were hidden, so it does not
        // jump when they reappear; IMMERSIVE_STICKY lets a swipe show them only briefly.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** True when this app's process is the one in the foreground. */
    public static boolean isForeground(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Only this process's own entry is checked; a process that is visible but not
            // foreground gives false, and so does a null process list.
            if (p.pid == Process.myPid()) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
