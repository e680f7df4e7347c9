/*
 * beginDoRequest reads the two meta-data values on the calling thread. A new thread then performs
 * one GET, parses the answer and calls notifyObservers with either the result object or a Failure.
 * Observers are therefore called on that background thread, and each call of beginDoRequest starts
 * its own thread and its own notification.
 */
package com.calnelor.platform.action;

import android.app.Activity;

import com.calnelor.platform.common.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the IPs of the framework's hosts of one type ("login", "pay") at the HTTP DNS service,
 * off the UI thread. The host is the meta-data "<type>_host", the service URL the meta-data
 * "aliyun_httpdns_url" (answering {"host", "ips": [...]} to ?host=). Observers get
 * {"type", "ips"}, or a PlatformObserver.Failure.
 */
public class RequestAliYunIpAction extends Observable {
    private final Activity mActivity;
    private String mHostType;

    public RequestAliYunIpAction(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must be set before beginDoRequest, since the host key is built from it: type login reads
     * login_host, and an unset type reads null_host.
     */
    public void setHostType(String hostType) {
        mHostType = hostType;
    }

    public void beginDoRequest() {
        final String service = SystemUtils.getMetaData(mActivity, "aliyun_httpdns_url");
        final String host = SystemUtils.getMetaData(mActivity, mHostType + "_host");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // A missing value becomes an exception, so it is reported through the same
                    // Failure path as network errors.
                    if (service == null || host == null) {
                        throw new IllegalStateException("no lookup configured for " + mHostType);
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(service + "?host="
                            + URLEncoder.encode(host, "UTF-8")).openConnection();
                    // Each timeout is 10 seconds, so a dead service ends in a Failure rather than
                    // a hung thread.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        result = new PlatformObserver.Failure(code, conn.getResponseMessage());
                    } else {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        // A body without an ips array throws JSONException, which the catch turns
                        // into Failure -1.
                        JSONArray ips = new JSONObject(out.toString("UTF-8")).getJSONArray("ips");
                        result = new JSONObject().put("type", mHostType).put("ips", ips);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // An exception without a message yields the text null.
                    result = new PlatformObserver.Failure(-1, String.valueOf(e.getMessage()));
                }
                // setChanged is required; without it notifyObservers calls nobody.
                setChanged();
                notifyObservers(result);
            }
        }, "AliYunIpRequest").start();
    }
}
