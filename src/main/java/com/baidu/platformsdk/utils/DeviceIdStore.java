/*
 * Saves and reads the SDK's single values in one private preferences file, each under its own
 * fixed key. A getter and its setter always share that key. Every write goes through commit, so
 * the value is written before the setter returns. Every read falls back to the type's default when
 * the key is absent. Each key here is written and read with the same type, so no read fails on a
 * type mismatch.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small saved values, one key each, in the "bdp_pref" preferences (the file
 * PreferenceStore keeps the real-name state in). A value never saved reads as "", 0 or false.
 */
public class DeviceIdStore {
    /**
     * Changing this name points every method at a new, empty file, and all values saved before
     * would read as their defaults.
     */
    private static final String PREF_NAME = "bdp_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // commit writes before returning; the boolean it returns, telling whether the write
        // succeeded, is dropped here.
        prefs(context).edit().putString(key, value).commit();
    }

    private static String getString(Context context, String key) {
        // Never returns null for a missing key, because "" stands for not saved; a stored "" and
        // an absent key read the same.
        return prefs(context).getString(key, "");
    }

    /** The version of the cached server error table (ErrorDescVer). */
    public static String load(Context context) {
        return getString(context, "error_desc_version");
    }

    public static void save(Context context, String version) {
        putString(context, "error_desc_version", version);
    }

    /** The server's RSA modulus (hex) sent with init code 1002. */
    public static String loadPublicKey(Context context) {
        return getString(context, "rsa_public_key");
    }

    public static void savePublicKey(Context context, String modulusHex) {
        putString(context, "rsa_public_key", modulusHex);
    }

    /** The app schemes from init, joined with '#'. */
    public static void saveScheme(Context context, String schemes) {
        putString(context, "schemes", schemes);
    }

    public static String getScheme(Context context) {
        return getString(context, "schemes");
    }

    public static void saveOpenLogin(Context context, boolean open) {
        prefs(context).edit().putBoolean("open_login", open).commit();
    }

    public static String getBasicConfigVersion(Context context) {
        return getString(context, "basic_config_version");
    }

    public static void setBasicConfigVersion(Context context, String version) {
        putString(context, "basic_config_version", version);
    }

    public static void savePayConfigValue(Context context, String value) {
        putString(context, "pay_config_version", value);
    }

    public static String getLastPayChannel(Context context) {
        return getString(context, "last_pay_channel");
    }

    public static void saveLastPayChannel(Context context, String channelName) {
        putString(context, "last_pay_channel", channelName);
    }

    public static boolean isShowVoucher(Context context) {
        // Reads false until setShowVoucher has stored a value.
        return prefs(context).getBoolean("show_voucher", false);
    }

    public static void setShowVoucher(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_voucher", show).commit();
    }

    public static long getAnnouncementTime(Context context) {
        // Reads 0L until setAnnouncementTime has stored a value.
        return prefs(context).getLong("announcement_time", 0L);
    }

    public static void setAnnouncementTime(Context context, long time) {
        prefs(context).edit().putLong("announcement_time", time).commit();
    }

    public static void saveGuestMode(Context context, Boolean guestMode) {
        // putBoolean unboxes guestMode, so a null argument throws NullPointerException and nothing
        // is written.
        prefs(context).edit().putBoolean("guest_mode", guestMode).commit();
    }

    public static void saveAccountType(Context context, int type) {
        prefs(context).edit().putInt("account_type", type).commit();
    }

    public static void markSessionInvalid(Context context, boolean invalid) {
        prefs(context).edit().putBoolean("session_invalid", invalid).commit();
    }
}
