/*
 * Stand-in for DeviceId of the common library (package com.baidu.android.common), which is not
 * available: it gives the device's client id (CUID). Here the id is the upper-case MD5 hex of the
 * device's Android id and its hardware/build ids, so one device always gets the same id.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceId {

    private DeviceId() {
    }

    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return source;
        }
    }

    public static String getCUID(Context context) {
        return getDeviceID(context);
    }
}
