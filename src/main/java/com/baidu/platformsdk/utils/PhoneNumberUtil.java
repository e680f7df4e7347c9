/*
 * Checks, masks and URL-decodes phone numbers and names.
 */
package com.baidu.platformsdk.utils;

import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * Mainland mobile numbers: 11 digits starting with 1.
 */
public class PhoneNumberUtil {
    /**
     * The pattern is anchored, so "13812345678" matches but "+8613812345678" or a number with
     * spaces does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** "13812345678" is shown as "138****5678". */
    public static String maskPhoneNumber(String phone) {
        // The phone needs at least 7 characters, or substring throws
        // StringIndexOutOfBoundsException. For 11 digits it keeps the first 3 and the last 4.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** A name the server sent URL-encoded ("%E5%BC%A0...") . */
    public static boolean isEncoded(String text) {
        // Uses find, not matches, so one valid %XX anywhere is enough; a bare "%" or "%zz" does
        // not count.
        return text != null && ENCODED.matcher(text).find();
    }

    public static String decode(String text) {
        try {
            // URLDecoder also turns '+' into a space. A malformed escape throws
            // IllegalArgumentException, and the input comes back unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
