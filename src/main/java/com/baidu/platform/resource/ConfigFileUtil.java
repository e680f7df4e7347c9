/*
 * Manages a debug JSON file, config_baidu.json, and a marker file, logcontroller.json, both at the
 * root of external storage. The config file acts as an opt-in switch: writeInitInfo records SDK
 * and game details only when the file already exists, and showConfigDialog shows its text only
 * then. putConfigValue reads, parses and rewrites the whole file, so each key costs one full
 * rewrite.
 */
package com.baidu.platform.resource;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFileUtil {

    /**
     * Only ever turns the flag on; deleting the marker later doesn't clear it within the process.
     */
    public static void checkLogController() {
        File logController = new File(getStorageDir() + "/logcontroller.json");
        if (logController.exists()) {
            GlobalConfig.logControllerEnabled = true;
        }
    }

    public static void showConfigDialog(Context context) {
        if (configFileExists()) {
            String configContent = readConfig();
            // Shows the raw file text; the button has no listener, so pressing it just closes the
            // dialog.
            new AlertDialog.Builder(context).setMessage(configContent).setPositiveButton("确定", null).show();
        }
    }

    /**
     * Overwrites the whole file; when the storage root is missing, nothing is written and nothing
     * is reported.
     */
    public static void writeConfig(String value) {
        File dir = new File(getStorageDir());
        if (!dir.exists()) {
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(getStorageDir() + "/config_baidu.json");
            fos.write(value.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void putConfigValue(String key, String value) {
        // Does nothing when the file is missing. When the text doesn't parse, e.g. "" from a
        // failed read, the JSONException is printed and the file stays unchanged.
        if (configFileExists()) {
            try {
                JSONObject json = new JSONObject(readConfig());
                json.put(key, value);
                writeConfig(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeInitInfo(Context context) {
        try {
            // Checked once, so both steps below use the same answer and a missing file is never
            // created here.
            boolean exists = configFileExists();
            if (exists) {
                // Resets the file to "{}" first, so keys from an earlier run don't survive.
                resetConfig();
            }
            if (exists) {
                // These are eleven separate putConfigValue calls, each re-reading and rewriting
                // the file. If a later step throws, e.g. getPackageInfo, the keys written before
                // it stay.
                putConfigValue("sdk_初始化", "ok");
                putConfigValue("sdk_版本号", "1.9.0.2");
                putConfigValue("sdk_日期", "2022-12-12");
                putConfigValue("game_包名", context.getPackageName());
                putConfigValue("game_appid", PreferenceStore.getInstance(context).getString("mAppid"));
                putConfigValue("game_appkey", PreferenceStore.getInstance(context).getString("mAppkey"));
                putConfigValue("game_versionCode", "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                putConfigValue("game_versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                putConfigValue("init_堆栈", getStackTraceNames());
                putConfigValue("init_主线程", "" + isMainThread());
                putConfigValue("udid", DeviceUtil.getDeviceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean configFileExists() {
        File configFile = new File(getStorageDir() + "/config_baidu.json");
        return configFile.exists();
    }

    /**
     * Joins lines with no separator, so line breaks are lost; returns "" when the file is missing
     * or reading fails.
     */
    public static String readConfig() {
        String content = "";
        try {
            File file = new File(getStorageDir() + "/config_baidu.json");
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
                BufferedReader br = new BufferedReader(isr);
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    content = content + line;
                }
                isr.close();
                return content;
            }
            System.out.println("文件不存在");
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return content;
    }

    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes and recreates the file holding exactly "{}", so putConfigValue can parse it; does
     * nothing when the storage root is missing.
     */
    public static void resetConfig() {
        File dir = new File(getStorageDir());
        if (!dir.exists()) {
            return;
        }
        try {
            File file = new File(getStorageDir() + "/config_baidu.json");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(getStorageDir() + "/config_baidu.json");
            fos.write("{}".getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isMainThread() {
        // False on any thread without a looper, since myLooper then returns null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Puts "&" after every frame's method name, innermost frame first, e.g. frames a then b give
     * "a&b&".
     */
    public static String getStackTraceNames() {
        StringBuffer name = new StringBuffer();
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            name.append(elements[i].getMethodName());
            name.append("&");
        }
        return name.toString();
    }
}
