/*
 * Turns a response's bytes into a JSON value and reads fields leniently, taking a number or a
 * boolean even when it is sent as text. Each getter reads the field once with opt, tests its
 * runtime type, then converts it or returns null. No getter throws on a missing or mistyped field.
 */
package com.baidu.platformsdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;

/**
 * Reads server JSON, where a field may come as a number or as its text. Each getter returns null
 * when the object is null (callers pass optJSONObject results) or the field is absent, null, or
 * of a kind it cannot be read as.
 */
public class JsonUtils {

    /** The JSON value (object, array, string, number ...) in the bytes. */
    public static Object parse(byte[] bytes, String charset) throws UnsupportedEncodingException, JSONException {
        // nextValue returns only the first value: a JSONObject, JSONArray, String, Boolean, number
        // or JSONObject.NULL. Malformed text throws JSONException, and an unknown charset name
        // throws UnsupportedEncodingException.
        return new JSONTokener(new String(bytes, charset)).nextValue();
    }

    /** Any non-null value as text: numbers and booleans as written. */
    public static String getString(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // JSON null arrives as the JSONObject.NULL sentinel, not as Java null, so both are
        // checked.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // For example, 12 gives "12", true gives "true", and a nested object gives its JSON text.
        return value.toString();
    }

    /** A number, or text that reads as one ("12", "1.5"). */
    public static Number getNumber(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            // Surrounding spaces are dropped first, so " 12 " reads as 12.
            String text = ((String) value).trim();
            try {
                // A whole number becomes a Long. Text such as "1.5", "1e3", or a value past the
                // long range like "99999999999999999999" fails here and is tried as a Double.
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(text);
                } catch (NumberFormatException e2) {
                    // Text that is not a number at all, such as "abc", gives null.
                    return null;
                }
            }
        }
        return null;
    }

    /** A boolean, or the text "true"/"false". */
    public static Boolean getBoolean(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Case is ignored, so "TRUE" gives true; any other text, including "1" or "yes", gives
            // null.
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.valueOf(text);
            }
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // A field holding another kind of value, such as a string, gives null; the string is not
        // parsed.
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }
}
