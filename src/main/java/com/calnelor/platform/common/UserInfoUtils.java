/*
 * Both methods build and return a new HashMap.
 */
package com.calnelor.platform.common;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the page's role and user data (a JS object or JSON text) into the map the channel reads. */
public class UserInfoUtils {

    public static HashMap<String, String> getMapFromHashTable(Hashtable<String, String> table) {
        HashMap<String, String> map = new HashMap<>();
        // A null table gives an empty map instead of null.
        if (table != null) {
            map.putAll(table);
        }
        return map;
    }

    public static HashMap<String, String> getMapFromJSONString(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString turns non-text values into text: a number 5 becomes 5, and a nested object
            // becomes its JSON text; malformed input throws JSONException.
            map.put(key, object.getString(key));
        }
        return map;
    }
}
