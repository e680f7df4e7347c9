/*
 * One timestamp, shared by all callers in the process and guarded by the class lock, decides
 * whether a tap counts.
 */
package com.baidu.platformsdk.utils;

import android.os.SystemClock;

/**
 * Guards a button against a double tap: a click within 500 ms of the last accepted one is refused.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isClickEnabled() {
        long now = SystemClock.elapsedRealtime();
        long since = now - lastClickTime;
        // A 0 timestamp means no click has been accepted yet, and a negative gap is let through.
        // For example, with the last accepted click at 1000 ms, a tap at 1300 is refused without
        // moving the timestamp, and a tap at 1500 is accepted.
        if (lastClickTime != 0 && since >= 0 && since < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
