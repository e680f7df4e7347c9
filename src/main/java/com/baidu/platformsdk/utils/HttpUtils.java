/*
 * Checks connectivity and hands out HttpURLConnections that are not yet connected and have fixed
 * timeouts. The caller still sets the method and headers and writes the body.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connections for the SDK's requests. The callers set the method (POST) and headers and write the
 * body; the connection comes ready for that: output on, no caches, and time limits.
 */
public class HttpUtils {
    /**
     * Both values are in milliseconds: 15 s to set up the connection and 30 s between reads of the
     * response. Going past either throws SocketTimeoutException from the caller's read or write.
     */
    static final int CONNECT_TIMEOUT_MS = 15000;
    static final int READ_TIMEOUT_MS = 30000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or an active network
        // that is not yet connected.
        return info != null && info.isConnected();
    }

    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        // Nothing goes over the network yet: the connection opens when the caller first writes or
        // reads, so the method and headers can still be set. The context is not read.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        return conn;
    }
}
