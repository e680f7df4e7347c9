/*
 * Maps a numeric type to an AsyncRequest whose URL is the stored collector base plus a fixed path
 * and whose names are the form fields in the order params must follow. Type 1 has no names, so
 * only a payload carries data, and any unlisted type throws.
 */
package com.obvivex.analyticssdk.net;

import android.content.Context;

import com.obvivex.analyticssdk.util.SharedPrefs;

/**
 * Builds the collector requests: 0 device report, 1 session upload (binary payload), 4 token
 * report. The collector's base URL is the setting ConfigKeys.COLLECTOR_URL_KEY.
 */
public class RequestFactory {

  public static AsyncRequest create(Context context, int type) {
    String base = SharedPrefs.get(context, ConfigKeys.COLLECTOR_URL_KEY);
    switch (type) {
      case 0:
        return new AsyncRequest(url(base, "/device"), "appid", "appkey", "channel", "deviceid",
            "uid", "ext", "devicetype", "model", "appversion");
      case 1:
        return new AsyncRequest(url(base, "/session"));
      case 4:
        return new AsyncRequest(url(base, "/token"), "appid", "expires", "sign");
      default:
        throw new IllegalArgumentException("unknown request type " + type);
    }
  }

  private static String url(String base, String path) {
    // A missing base gives a null URL, which send later reports as a Failure with code -1 rather
    // than failing here.
    return base == null ? null : base + path;
  }
}
