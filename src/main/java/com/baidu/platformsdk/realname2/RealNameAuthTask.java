/*
 * Request for the current account's real-name status, sent with an access token and a source tag
 * through action 55 and encryption type 4. On result code 0, handleResult requires five fields in
 * turn and builds a RealNameAuthInfo from them, stamped with the stored authentication version. It
 * also updates the logged-in user's login source and expire time. A missing field fails the call
 * with that field's message, and non-zero codes return true without building a result.
 */
package com.baidu.platformsdk.realname2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证信息请求
 */
public class RealNameAuthTask extends BaseRequest<RealNameAuthInfo> {
    private String accessToken;
    private String fromSource;

    protected RealNameAuthTask(Context context, String urlString, ProtocolContext protocolContext) {
        super(context, urlString, protocolContext);
    }

    public static RealNameAuthTask create(Context context, String accessToken, String fromSource) {
        RealNameAuthTask task = new RealNameAuthTask(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.setAction((short) 55);
        task.accessToken = accessToken;
        task.fromSource = fromSource;

        return task;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("From", fromSource);

        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext context, int resultCode, MutablePair<String, RealNameAuthInfo> result,
            JSONObject body) {
        super.handleResult(context, resultCode, result, body);
        // The checks run in the order IsRealNameAuth, OAuth id, AuthInfo, RealNameAuthUrl,
        // IsEnterCashier; the first empty one falls through to its matching failure branch below.
        if (resultCode == 0) {
            String isRealNameAuth = JsonUtils.getString(body, "IsRealNameAuth");
            if (!TextUtils.isEmpty(isRealNameAuth)) {
                String baiduOauthId = JsonUtils.getString(body, "BaiduOauthID");
                if (!TextUtils.isEmpty(baiduOauthId)) {
                    String authInfo = JsonUtils.getString(body, "AuthInfo");
                    if (!TextUtils.isEmpty(authInfo)) {
                        String realNameAuthUrl = JsonUtils.getString(body, "RealNameAuthUrl");
                        if (!TextUtils.isEmpty(realNameAuthUrl)) {
                            String isEnterCashier = JsonUtils.getString(body, "IsEnterCashier");
                            if (!TextUtils.isEmpty(isEnterCashier)) {
                                RealNameAuthInfo cache = new RealNameAuthInfo();
                                cache.setAuthInfo(authInfo);
                                cache.setBaiduOauthId(baiduOauthId);
                                cache.setIsRealNameAuth(isRealNameAuth);
                                // The version comes from PreferenceStore, not from the reply.
                                cache.setRealNameAuthVer(PreferenceStore.getAuthenticateVersion(getContext()));
                                cache.setRealNameAuthUrl(realNameAuthUrl);
                                cache.setIsEnterCashier(isEnterCashier);
                                // Unlike the five fields above, AntiAddictionTime is not checked
                                // for emptiness before being stored.
                                cache.setAntiAddictionTime(JsonUtils.getString(body, "AntiAddictionTime"));
                                // With no current login user, the status is still returned but no
                                // user is updated.
                                AutoLoginInfo loginUser = LoginManager.getInstance().getLoginUser();
                                if (loginUser != null) {
                                    // A non-numeric flag, e.g. "Y", makes parseInt throw
                                    // NumberFormatException, which this method does not catch.
                                    loginUser.setLoginSource(Integer.parseInt(cache.getIsRealNameAuth()));
                                    // Without an AntiAddictionTime the expire time stays unchanged.
                                    if (!TextUtils.isEmpty(cache.getAntiAddictionTime())) {
                                        // For example, "3600" becomes 3600L; non-numeric text
                                        // throws in the same way as the flag above.
                                        loginUser.setExpireTime(Long.parseLong(cache.getAntiAddictionTime()));
                                    }
                                }
                                result.first = "ok";
                                result.second = cache;
                                return true;
                            }
                            result.first = absentMessage("IsEnterCashier");
                            return false;
                        }
                        result.first = absentMessage("RealNameAuthUrl");
                        return false;
                    }
                    result.first = absentMessage("AuthInfo");
                    return false;
                }
                result.first = absentMessage("BaiduOauthID");
                return false;
            }
            result.first = absentMessage("IsRealNameAuth");
            return false;

         }else {
            // Non-zero codes report true to the caller without filling the result pair here.
            return true;
        }
    }
}
