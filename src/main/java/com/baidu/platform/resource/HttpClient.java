/*
 * Sends one form-encoded POST over a connection opened by HttpUtils and buffers the whole reply in
 * memory. Callers get either the full body of a 200 answer or null, so a non-200 status, an I/O
 * error and a bad URL all look the same to them.
 */
package com.baidu.platform.resource;

import android.content.Context;

import com.baidu.platformsdk.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POSTs to the platform's small JSON services (bubble config, bubble info).
 */
public class HttpClient {

    /**
     * POSTs the form body ("a=1&b=2") and returns the response bytes of a 200 answer; null on any
     * other status or on failure.
     */
    public static ByteArrayOutputStream post(Context context, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = HttpUtils.openConnection(context, new URL(url));
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // The body goes out as UTF-8 bytes, so keys and values must already be URL-encoded to
            // match the content type.
            out.write(body.getBytes("UTF-8"));
            out.flush();
            out.close();
            // Checked before getInputStream, which throws for an error status. Any code other than
            // 200, other 2xx codes included, ends here with null.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Reads in 1 KB chunks until end of stream; a 3000-byte reply takes reads of 1024,
            // 1024 and 952 bytes.
            while ((len = in.read(buf)) != -1) {
                result.write(buf, 0, len);
            }
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
