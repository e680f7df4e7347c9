/*
 * Formats, parses and builds Date values. Each call makes its own SimpleDateFormat, so no
 * formatter is shared between calls.
 */
package com.baidu.platformsdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the device's time zone.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        // Month and day names follow the default locale. An invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** null when the text is null or does not match the pattern. */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads from the start of the text and may ignore characters after a match. An
            // invalid pattern still throws, since only ParseException is caught.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }
}
