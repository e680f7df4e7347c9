/*
 * Default user plugin behind the page's bridge calls: action methods only log and queries return
 * null, so a channel subclass overrides what it supports. callBackToJs builds a call to the page's
 * callback and runs it through PluginWrapper.evaluateJs, and convertJsonToTable flattens JSON from
 * the page. The tag and init flag are static, shared by every instance.
 */
package h5.sgs.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a user plugin of the page (login, pay and the user's data). Results go to the page's
 * function onSdkCallBack(code, msg) through callBackToJs; the page's calls arrive through
 * PluginWrapper. The base methods only log: the channel's plugin overrides them.
 */
public class PluginUserBase {
    /** The page's function that receives callBackToJs(code, msg). */
    public static final String JS_CALLBACK = "onSdkCallBack";
    protected static String TAG = "PluginUserBase";
    /** True once the channel SDK has been initialised. */
    protected static boolean mInited;
    protected Context mContext;

    public PluginUserBase(Context context) {
        mContext = context;
    }

    /** Calls the page's onSdkCallBack(code, msg) on the UI thread; msg may be null. */
    public static void callBackToJs(int code, String msg) {
        Log.i(TAG, "callBackToJs " + code + " " + msg);
        // JSONObject.quote makes msg a valid JavaScript string literal: code 0 with msg a"b gives
        // onSdkCallBack(0, "a\"b"); a null msg passes JavaScript null.
        PluginWrapper.evaluateJs(JS_CALLBACK + "(" + code + ", "
                + (msg == null ? "null" : JSONObject.quote(msg)) + ")");
    }

    /** The page's JSON object text as a table of texts; empty when it is not a JSON object. */
    protected Hashtable<String, String> convertJsonToTable(String json) {
        Hashtable<String, String> table = new Hashtable<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.put(key, object.getString(key));
            }
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "not a JSON object: " + json);
        }
        return table;
    }

    public void initSdk(Hashtable<String, String> params) {
        Log.i(TAG, "initSdk " + params);
    }

    public void login() {
        Log.i(TAG, "login");
    }

    public void logout() {
        Log.i(TAG, "logout");
    }

    public void switchUser() {
        Log.i(TAG, "switchUser");
    }

    public void payForProduct(Hashtable<String, String> params) {
        Log.i(TAG, "payForProduct " + params);
    }

    /**
     * A null result reaches the page as null through PluginWrapper's call.
     */
    public String getAccessToken() {
        return null;
    }

    public String getSessionID() {
        return null;
    }

    public String getSDKVersion() {
        return null;
    }
}
