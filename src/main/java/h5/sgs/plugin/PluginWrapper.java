package h5.sgs.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bridge between the game's page and the native plugins. The page calls
 * window.PluginWrapper.call(pluginName, methodName, argsJson): the plugin registered under
 * pluginName (when none is, a PluginUserBase created by its class name with its no-arg
 * constructor; any other class is refused) gets the public
 * method of that name called, each element of the JSON array argsJson passed as a String (text), a
 * double (number) or a Hashtable (object); what it returns comes back as text. Native results reach
 * the page through PluginUserBase.callBackToJs.
 */
public class PluginWrapper {
    public static final String JS_NAME = "PluginWrapper";
    private static final String TAG = "PluginWrapper";
    private static Activity sActivity;
    private static WebView sWebView;
    private static final Map<String, Object> sPlugins = new ConcurrentHashMap<>();

    /** Binds the bridge to the game Activity and the WebView of its page. */
    public static void init(Activity activity, WebView webView) {
        sActivity = activity;
        sWebView = webView;
        sPlugins.clear();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(), JS_NAME);
    }

    public static Context getContext() {
        return sActivity;
    }

    public static void setPluginByName(String name, Object plugin) {
        sPlugins.put(name, plugin);
    }

    /** Runs the script in the page, on the UI thread. */
    static void evaluateJs(final String script) {
        final Activity activity = sActivity;
        final WebView webView = sWebView;
        if (activity == null || webView == null) {
            Log.w(TAG, "no page for " + script);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    private static Object plugin(String name) throws Exception {
        Object plugin = sPlugins.get(name);
        if (plugin == null) {
            plugin = Class.forName(name).asSubclass(PluginUserBase.class).newInstance();
            sPlugins.put(name, plugin);
        }
        return plugin;
    }

    private static Hashtable<String, String> toTable(JSONObject object) {
        Hashtable<String, String> table = new Hashtable<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value != null && value != JSONObject.NULL) {
                table.put(key, String.valueOf(value));
            }
        }
        return table;
    }

    /** The object the page sees as window.PluginWrapper. */
    public static class JsInterface {
        @JavascriptInterface
        public String call(String pluginName, String methodName, String argsJson) {
            try {
                JSONArray args = argsJson == null || argsJson.isEmpty() ? new JSONArray() : new JSONArray(argsJson);
                Object[] values = new Object[args.length()];
                Class<?>[] types = new Class<?>[args.length()];
                for (int i = 0; i < args.length(); i++) {
                    Object arg = args.get(i);
                    if (arg instanceof JSONObject) {
                        values[i] = toTable((JSONObject) arg);
                        types[i] = Hashtable.class;
                    } else if (arg instanceof Number) {
                        values[i] = ((Number) arg).doubleValue();
                        types[i] = double.class;
                    } else {
                        values[i] = arg == JSONObject.NULL ? null : String.valueOf(arg);
                        types[i] = String.class;
                    }
                }
                Object plugin = plugin(pluginName);
                Method method = plugin.getClass().getMethod(methodName, types);
                Object result = method.invoke(plugin, values);
                return result == null ? null : String.valueOf(result);
            } catch (InvocationTargetException e) {
                Log.e(TAG, pluginName + "." + methodName + " failed", e.getCause());
            } catch (Exception e) {
                Log.e(TAG, "cannot call " + pluginName + "." + methodName + " with " + argsJson, e);
            }
            return null;
        }
    }
}
