/*
 * Keeps one device id per install: getDeviceId reads it from memory, then from the "device_id"
 * preference, and only when both are empty derives it from the stored DeviceInfo and saves it.
 */
package com.obvivex.analyticssdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.obvivex.analyticssdk.util.SharedPrefs;
import com.obvivex.analyticssdk.util.SignUtil;

import java.util.UUID;

/**
 * The device id: made once from the first known of OAID, IMEI, Android id and MAC (MD5 of it, a
 * random UUID when none is known), kept in the library's preferences and cached once read.
 */
public class DeviceIdStore {
  private static DeviceInfo deviceInfo;
  private static volatile String cachedId;

  /**
   * Only drops the memory copy; a preference already written is still returned by the next
   * getDeviceId.
   */
  public static void store(DeviceInfo info) {
    deviceInfo = info;
    cachedId = null;
  }

  /**
   * Null until getDeviceId has run once.
   */
  public static String getCachedDeviceId() {
    return cachedId;
  }

  public static synchronized String getDeviceId(Context context) {
    if (cachedId != null) return cachedId;
    String id = SharedPrefs.get(context, "device_id");
    if (id == null) {
      String source = null;
      if (deviceInfo != null) {
        for (String candidate : new String[] {deviceInfo.oaid, deviceInfo.imei1, deviceInfo.androidId,
            deviceInfo.macAddress}) {
          if (!TextUtils.isEmpty(candidate)) {
            source = candidate;
            break;
          }
        }
      }
      // The random fallback is 32 hex characters: the UUID with its four dashes removed.
      id = source != null ? SignUtil.sign(source) : UUID.randomUUID().toString().replace("-", "");
      SharedPrefs.put(context, "device_id", id);
    }
    cachedId = id;
    return id;
  }
}
