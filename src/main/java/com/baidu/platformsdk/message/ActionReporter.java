/*
 * Sends single action reports to a statistics endpoint. report logs the data and hands it to
 * sendAction, which runs on a background thread: buildPayload turns the ActionData into a JSON
 * string and encodeParam URL-encodes it into a form body. The reply's result field then decides
 * whether a success or failure message is posted to ReportHandler. One instance is shared
 * process-wide and keeps the context from the first getInstance call.
 */
package com.baidu.platformsdk.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.resource.Md5Util;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.HttpUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platform.resource.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionReporter {

    private static ActionReporter instance;

    private Context context;

    private ReportHandler handler;

    /**
     * Creating the handler here binds it to the looper of the calling thread, so the first
     * getInstance call must come from a thread that has one, such as the main thread.
     */
    private ActionReporter(Context context) {
        this.context = context;
        this.handler = new ReportHandler(this);
    }

    /**
     * Lazily creates the single instance; later calls ignore their context argument and return the
     * instance built with the first one.
     */
    public static ActionReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (ActionReporter.class) {
                if (instance == null) {
                    instance = new ActionReporter(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns empty for null or empty input and also when encoding throws. Otherwise the bytes
     * from the platform default charset are decoded as UTF-8 and percent-encoded, so "a b" becomes
     * "a+b".
     */
    private String encodeParam(String content) {
        if (content == null || "".equals(content)) {
            return "";
        }

        String res = "";
        try {
            res = URLEncoder.encode(new String(content.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    private void sendAction(final ActionData actionData) {

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {

                // Stays fail unless a 200 reply parses and carries a result field, so any
                // exception or other status ends as a failure message.
                String result = "fail";

                try {
                    URL url = new URL("https://stats.example/operation/game/h5Statistics");
                    HttpURLConnection urlConnection = HttpUtils.openConnection(context, url);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String params = "json=" + encodeParam(buildPayload(actionData));
                    OutputStream out = urlConnection.getOutputStream();

                    out.write(params.getBytes());
                    out.flush();

                    int code = urlConnection.getResponseCode();
                    if (code == 200) {
                        InputStream input = urlConnection.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = input.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        input.close();
                        baos.close();
                        // The body is decoded with the platform default charset. A missing result
                        // key throws JSONException, which leaves result at fail.
                        String content = new String(baos.toByteArray());
                        JSONObject resData = new JSONObject(content);
                        String tmpResult = resData.getString("result");
                        Logger.debug("Action", tmpResult);
                        result = tmpResult;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (handler != null) {

                    Message msg;
                    // Only the exact string ok counts as success (what 0). Every other outcome,
                    // including any other result value, posts what -1.
                    if ("ok".equals(result)) {
                        msg = Message.obtain();
                        msg.what = 0;
                    } else {
                        msg = Message.obtain();
                        msg.what = -1;
                    }
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Null fields of the ActionData become empty strings, except a null access token, which is
     * replaced by a fixed placeholder. The channel id and an MD5 hex of the device id are added
     * from the stored context.
     */
    private String buildPayload(ActionData data) {
        String content = "";
        JSONObject jRoot = null;

        try {
            jRoot = new JSONObject();
            String appId = "";
            String accessToken = "";
            String actionID = "";
            String desc = "";

            if (data.getAppId() != null) {
                appId = data.getAppId();
            }

            if (data.getAccessToken() != null) {
                accessToken = data.getAccessToken();
            } else {
                accessToken = "qqqqq";
            }

            if (data.getActionId() != null) {
                actionID = data.getActionId();
            }
            if (data.getActionDesc() != null) {
                desc = data.getActionDesc();
            }
            jRoot.put("appid", appId);
            jRoot.put("accessToken", accessToken);
            jRoot.put("actionID", actionID);
            jRoot.put("actionDesc", desc);
            jRoot.put("channelID", ProtocolContext.getInstance().getChannelId(context));
            // If computing this throws, for example on a null device id, the empty catch swallows
            // it. The object is still serialized without CUID because jRoot already exists.
            jRoot.put("CUID", Md5Util.md5Hex(OrientationUtils.getDeviceId(context).getBytes(), false));
        } catch (Exception e) {
        }

        if (jRoot != null) {
            content = jRoot.toString();
        }
        return content;
    }


    /**
     * Returns immediately; the outcome reaches only ReportHandler.
     */
    public void report(ActionData data) {
        Logger.debug("Action", data.getActionDesc());
        sendAction(data);
    }


    /**
     * Holds the reporter weakly so a queued message does not keep it reachable. Messages carry 0
     * for success and -1 for failure.
     */
    public static class ReportHandler extends Handler {

        private WeakReference<ActionReporter> reporter;

        ReportHandler(ActionReporter reporter) {
            this.reporter = new WeakReference<ActionReporter>(reporter);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case -1:
                    break;
                default:
                    break;
            }
        }
    }

}
