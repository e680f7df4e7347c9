/*
 * A Tag whose extend data records device uptime and a boolean state. TagUploadRequest sends tags
 * of this type only when the SDK is enabled.
 */
package com.baidu.platformsdk.message;

import android.os.SystemClock;

import com.baidu.platformsdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceTag extends Tag {
    protected PerformanceTag(int id) {
        super(id);
    }

    public static PerformanceTag create(int id) {
        return new PerformanceTag(id);
    }

    /**
     * Replaces any existing extend JSON rather than merging, so pay or banner fields set earlier
     * are lost. A state of true is stored as "1".
     */
    public Tag withState(boolean state) {
        long elapsedValue = SystemClock.elapsedRealtime();
        try {
            JSONObject jRoot = new JSONObject();
            jRoot.put("devicestart", String.valueOf(elapsedValue));
            jRoot.put("state", state ? "1" : "0");
            setExtendJson(jRoot);
        } catch (JSONException e) {
            Logger.error("BaiduPlatformSDK", "build performance tag fail: " + elapsedValue + "," + state);
        }
        return this;
    }
}
