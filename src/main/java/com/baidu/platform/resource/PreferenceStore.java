/*
 * Wraps the shared-preferences file com_baidu_shared_preferences behind a lazily created
 * singleton, with typed getters that default to "", 0, 0L or false. The static methods keep
 * authentication data in a separate bdp_pref file. Every write commits synchronously, and the
 * boolean writers return commit's result. putMapList and getMapList store a map as a JSON string.
 */
package com.baidu.platform.resource;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {
    private final SharedPreferences prefs;
    private static PreferenceStore instance;
    private final int version = 0;

    private PreferenceStore(Context context, String prefName) {
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context, "com_baidu_shared_preferences");
        }
        return instance;
    }

    /**
     * The uid is appended to the key, e.g. uid "42" gives "authenticate_state42", so each user has
     * a separate entry.
     */
    public static void saveAuthenticateState(Context context, String uid, String state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putString("authenticate_state" + uid, state);
        editor.commit();
    }

    public static void saveAuthenticateVersion(Context context, int version) {
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit().putInt("authenticate_version", version).commit();
    }

    public static int getAuthenticateVersion(Context context) {
        // 0 when no version was ever saved.
        return context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).getInt("authenticate_version", 0);
    }

    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Packs every entry into one JSONObject inside a one-element array, e.g. {a=1,b=2} becomes
     * [{"a":"1","b":"2"}]. An entry whose put throws JSONException is skipped silently.
     */
    public void putMapList(String key, LinkedHashMap<String, String> map) {
        JSONArray array = new JSONArray();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        JSONObject obj = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> e = iterator.next();
            try {
                obj.put(e.getKey(), e.getValue());
            } catch (JSONException e2) {
            }
        }
        array.put(obj);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, array.toString());
        editor.commit();
    }

    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public int getInt(String key) {
        return this.prefs.getInt(key, 0);
    }

    public long getLong(String key) {
        return this.prefs.getLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        return this.prefs.getBoolean(key, false);
    }

    public boolean remove(String key) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Stores "" instead of removing the key, so getString can't tell it from a missing key, though
     * SharedPreferences.contains still can.
     */
    public boolean clearString(String key) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, "");
        return editor.commit();
    }

    /**
     * Reads every object in the array, and later names overwrite earlier ones. A missing key gives
     * "", which fails to parse and so yields an empty map; an error partway returns the entries
     * read so far.
     */
    public LinkedHashMap<String, String> getMapList(String key) {
        LinkedHashMap<String, String> temp = new LinkedHashMap<>();
        String json = this.prefs.getString(key, "");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONArray names = obj.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String subKey = names.getString(j);
                        String value = obj.getString(subKey);
                        temp.put(subKey, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }
}
