/*
 * Keeps string settings in one private SharedPreferences file that every caller of the library
 * shares.
 */
package com.obvivex.analyticssdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's own preferences; get gives null for a key never put. */
public class SharedPrefs {
  private static final String NAME = "obvivex_analytics";

  public static String get(Context context, String key) {
    return prefs(context).getString(key, null);
  }

  public static void put(Context context, String key, String value) {
    // commit writes synchronously, so the value is stored before put returns, and the caller
    // blocks meanwhile.
    prefs(context).edit().putString(key, value).commit();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }
}
