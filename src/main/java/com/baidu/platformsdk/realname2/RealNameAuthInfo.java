/*
 * Value holder for the real-name status returned by the server, with a JSON round trip used to
 * cache it as text. parse and toJson use the same seven keys, so text written by toJson can be
 * read back by parse. All fields are strings except the integer version.
 */
package com.baidu.platformsdk.realname2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证结果
 */
public class RealNameAuthInfo {
    private String baiduOauthId;
    private String authInfo;
    /**
     * Kept as the raw text from the reply; RealNameAuthTask parses it as an integer login source.
     */
    private String isRealNameAuth;
    /**
     * Raw text; RealNameAuthTask converts it to a long expire time only when it is non-empty.
     */
    private String antiAddictionTime;
    private String isEnterCashier;
    private String realNameAuthUrl;
    private int realNameAuthVer;

    public void setRealNameAuthVer(int realNameAuthVer) {
        this.realNameAuthVer = realNameAuthVer;
    }

    public String getIsEnterCashier() {
        return isEnterCashier;
    }

    public void setIsEnterCashier(String isEnterCashier) {
        this.isEnterCashier = isEnterCashier;
    }

    public String getRealNameAuthUrl() {
        return realNameAuthUrl;
    }

    public void setRealNameAuthUrl(String realNameAuthUrl) {
        this.realNameAuthUrl = realNameAuthUrl;
    }

    public String getIsRealNameAuth() {
        return isRealNameAuth;
    }

    public void setIsRealNameAuth(String isRealNameAuth) {
        this.isRealNameAuth = isRealNameAuth;
    }

    public String getBaiduOauthId() {
        return baiduOauthId;
    }

    public void setBaiduOauthId(String baiduOauthId) {
        this.baiduOauthId = baiduOauthId;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getAntiAddictionTime() {
        return antiAddictionTime;
    }

    public void setAntiAddictionTime(String antiAddictionTime) {
        this.antiAddictionTime = antiAddictionTime;
    }

    /**
     * Returns null for empty input, for malformed JSON, or when the OAuth id key is absent,
     * because getString throws for a missing key and the exception is caught. Every other key is
     * optional and defaults to 0 or empty text.
     */
    public static RealNameAuthInfo parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(value);
            RealNameAuthInfo cached = new RealNameAuthInfo();
            cached.baiduOauthId = json.getString("BaiduOauthID");
            cached.realNameAuthVer = json.optInt("realNameAuthVer");
            cached.isRealNameAuth = json.optString("IsRealNameAuth");
            cached.isEnterCashier = json.optString("IsEnterCashier");
            cached.realNameAuthUrl = json.optString("RealNameAuthUrl");
            cached.authInfo = json.optString("AuthInfo");
            cached.antiAddictionTime = json.optString("AntiAddictionTime");
            return cached;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when the real-name flag is empty, so such an object produces no cached text. A
     * null field is left out of the JSON because put with null removes the key: a null auth URL
     * comes back from parse as empty text, and a null OAuth id makes parse return null.
     */
    public String toJson() {
        if (TextUtils.isEmpty(isRealNameAuth)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("BaiduOauthID", baiduOauthId);
            json. put("realNameAuthVer", realNameAuthVer);
            json.put("IsRealNameAuth", isRealNameAuth);
            json.put("IsEnterCashier", isEnterCashier);
            json.put("RealNameAuthUrl", realNameAuthUrl);
            json.put("AuthInfo", authInfo);
            json.put("AntiAddictionTime", antiAddictionTime);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
