/*
 * Queries the log property on every call; nothing is cached here.
 */
package com.obvivex.analyticssdk.core;

import android.util.Log;

/** The library's debug-log switch: on when the "AnalyticsSdk" log tag is loggable at DEBUG. */
public class DebugSwitch {
  public static boolean isEnabled() {
    return Log.isLoggable("AnalyticsSdk", Log.DEBUG);
  }
}
