/*
 * Represents one tracked event for batch upload. The constructor stamps it with an integer id,
 * uptime, wall-clock time and the current login values, and the setters add fields to an extend
 * JSON object. TagManager queues tags; TagUploadRequest sorts them by start uptime through
 * compareTo and serializes each with toJson, while toLogString gives a debug line.
 */
package com.baidu.platformsdk.message;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.protocol.ServerClock;
import com.baidu.platformsdk.security.crypto.Base64Encoder;
import com.baidu.platformsdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements Comparable {
    private int id;
    private long startElapsed;
    private long createdTime;
    private String accessToken;
    private String appKey;
    private JSONObject extendJson;

    protected Tag(int id) {
        this.id = id;
        // Uptime drives ordering and the server-side timestamp; createdTime is read only by
        // toLogString.
        this.startElapsed = SystemClock.elapsedRealtime();
        this.createdTime = System.currentTimeMillis();
        this.accessToken = LoginManager.getInstance().getLoginUserNameValue();
        this.appKey = LoginManager.getInstance().getUserToken();
    }

    public static Tag obtain(int what) {
        return new Tag(what);
    }

    public int compareStartTime(Tag tag) {
        if (startElapsed < tag.startElapsed) {
            return -1;
        } else if (startElapsed == tag.startElapsed) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Creates the extend object if absent and adds StatusDesc and PayID, turning null into an
     * empty string. StatusCode is 0 for success and submit, 1 for fail, 2 for cancel and 3 for
     * notSupport; it is left out for any other result type.
     */
    public Tag setPayStatus(PayResultType pResultType, String progress, String orderId) {

        try {
            if (extendJson == null) {
                extendJson = new JSONObject();
            }
            extendJson.put("StatusDesc", progress == null ? "" : progress);
            extendJson.put("PayID", orderId == null ? "" : orderId);

            switch (pResultType) {
                case success:
                case submit:
                    extendJson.put("StatusCode", 0);
                    break;
                case fail:
                    extendJson.put("StatusCode", 1);
                    break;
                case cancel:
                    extendJson.put("StatusCode", 2);
                    break;
                case notSupport:
                    extendJson.put("StatusCode", 3);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
        }

        return this;
    }

    public Tag setExtendJson(JSONObject json) {
        this.extendJson = json;
        return this;
    }

    /**
     * show takes priority and writes 2 whatever the index. Otherwise index 1 writes 0 and any
     * other index writes 1, so (false, 3) gives 1.
     */
    public Tag setPayBannerEvent(boolean show, int fromPointIndex) {

        try {
            if (extendJson == null) {
                extendJson = new JSONObject();
            }

            if (show) {
                extendJson.put("PayBannerEvent", 2);
            } else if (fromPointIndex == 1) {
                extendJson.put("PayBannerEvent", 0);
            } else {
                extendJson.put("PayBannerEvent", 1);
            }
        } catch (Exception e) {
        }

        return this;
    }

    public JSONObject toJson(SimpleDateFormat format) {
        JSONObject json = new JSONObject();

        try {
            json.put("ID", String.valueOf(id));
            // Converts uptime to server time, so the sent timestamp does not depend on the
            // device's wall clock.
            json.put("TIME", format.format(new Date(ServerClock.elapsedToServerTime(startElapsed))));
            if (!TextUtils.isEmpty(accessToken)) {
                json.put("AccessToken", accessToken);
            }

            if (extendJson != null) {
                String extendString = extendJson.toString();
                if (!TextUtils.isEmpty(extendString)) {
                    // The extend object is sent as Base64 of its UTF-8 JSON text. Any exception in
                    // this method keeps the fields added so far, and the object is still returned.
                    json.put("ExtendJson", Base64Encoder.encode(extendString.getBytes("utf-8")));
                    Logger.debug("BaiduPlatformSDK", "extendJson: " + extendString);
                }
            }
        } catch (Exception e) {
        }

        return json;
    }

    public String toLogString(SimpleDateFormat format) {
        String extendJsonLog = extendJson == null ? "null" : extendJson.toString();
        return "id: " + id + ", time: " + format.format(new Date(createdTime)) + ", extend: " + extendJsonLog;
    }

    /**
     * Orders by start uptime only, so tags created in the same millisecond compare equal. The cast
     * throws ClassCastException for an argument that is not a Tag.
     */
    @Override
    public int compareTo(Object o) {
        return compareStartTime((Tag) o);
    }
}
