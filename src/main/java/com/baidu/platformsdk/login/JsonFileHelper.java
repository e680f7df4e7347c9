/*
 * Reads and writes JSON objects kept in app-private files or bundled raw resources, and can
 * decrypt raw ones through AesStringCodec. It also offers a shared executor so callers can run
 * such work off the calling thread. Both load paths end in readJson, which buffers the whole
 * stream, decodes it and parses it. Failures while reading, parsing or saving come back as null or
 * false rather than exceptions.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.platformsdk.security.crypto.AesStringCodec;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.resource.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class JsonFileHelper {

    /**
     * Static, so one executor is shared by every caller.
     */
    private static ExecutorService executor = ThreadUtil.createExecutor();

    protected JsonFileHelper() {
    }

    protected static void runAsync(Runnable task) {
        // The returned Future is discarded, so an exception thrown by the task never reaches the
        // caller.
        executor.submit(task);
    }

    protected static JSONObject loadJsonFromFile(Context context, String filename) {
        try {
            // A missing file lands in the catch and yields null, as does content that fails to
            // parse.
            FileInputStream stream = context.openFileInput(filename);
            return readJson(context, stream, false);
        } catch (Exception e) {
            return null;
        }
    }

    protected static JSONObject loadJsonFromRaw(Context context, String resourceName, boolean encrypted) {
        Resources resources = context.getResources();
        // The id lookup and open are outside any try, so failures there propagate to the caller
        // instead of returning null.
        InputStream stream = resources.openRawResource(ResourceUtil.getRawId(context, resourceName));
        return readJson(context, stream, encrypted);
    }

    protected static boolean saveJsonToFile(Context context, JSONObject json, String filename) {
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            FileOutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            stream.write(json.toString().getBytes("utf-8"));
            stream.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private static JSONObject readJson(Context context, InputStream stream, boolean encrypted) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 128-byte chunks until end of stream, holding the whole content in memory.
            byte[] buffer = new byte[128];
            int count;

            while ((count = stream.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }

            stream.close();

            String content;

            if (encrypted) {
                // Encrypted bytes are turned into text by AesStringCodec; plain bytes are decoded
                // as UTF-8.
                content = AesStringCodec.decryptBytes(baos.toByteArray());
            } else {
                content = new String(baos.toByteArray(), "utf-8");
            }

            return new JSONObject(content);
        } catch (Exception e) {
            return null;
        }
    }
}
