package com.baidu.sapi2.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Stand-in for the passport SDK's utilities (com.baidu.sapi2): the device's client id (CUID), a
 * hex MD5 of the device's ANDROID_ID.
 */
public class SapiUtils {
    public static String getClientId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5Hex(String.valueOf(androidId).getBytes()).toUpperCase();
    }

    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
