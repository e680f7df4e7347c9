/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * whether that connection is Wi-Fi.
 */
package com.obvivex.analyticssdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = activeNetwork(context);
    return info != null && info.isConnected();
  }

  /** True when the active network is Wi-Fi (not metered by the carrier). */
  public static boolean isLimited(Context context) {
    NetworkInfo info = activeNetwork(context);
    // Returns true only when a network is connected and it is Wi-Fi; no network or a mobile one
    // gives false.
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  private static NetworkInfo activeNetwork(Context context) {
    try {
      ConnectivityManager cm =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      return cm == null ? null : cm.getActiveNetworkInfo();
    } catch (SecurityException e) {
      return null;
    }
  }
}
