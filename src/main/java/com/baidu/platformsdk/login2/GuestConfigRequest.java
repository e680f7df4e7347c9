/*
 * Fetches the guest-login configuration under action code 0 and stores what comes back. buildBody
 * adds first-login guest fields only when the preference flag "nativeGuest" is set and the saved
 * session is a guest with an account ID but no nickname. On success, handleResult copies the
 * "sdk_guest_config" values into the SdkSettings singleton and passes the whole reply to
 * AccountSessionHelper.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.login.AccountSessionHelper;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkSettings;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestConfigRequest extends BaseRequest<Void> {
    private GuestConfigRequest(Context context, String url, ProtocolContext ctx) {
        super(context, url, ctx);
    }

    public static GuestConfigRequest create(Context context) {
        GuestConfigRequest r = new GuestConfigRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
        r.setEncryptType(4);
        r.setAction((short) 0);
        return r;
    }

    private void saveGuestConfig(JSONObject json) {
        AccountSessionHelper.saveGuestLoginResult(getContext(), json);
    }

    @Override
    protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
        JSONObject body = new JSONObject();

        // When the flag is false or any check fails, the body is an empty JSON object. For
        // example, a saved guest that already has a nickname sends no first-login fields.
        if (PreferenceStore.getInstance(getContext()).getBoolean("nativeGuest")) {
            AutoLoginInfo info = AutoLoginInfo.loadSaved(getContext());
            // loadSaved gives null when no session was saved or the saved one cannot be decoded,
            // so the null check must come first.
            if (info != null
                    && info.isGuest()
                    && TextUtils.isEmpty(info.getNickname())
                    && !TextUtils.isEmpty(info.getAccountId())) {
                body.put("isGuestFirstLogin", "true");
                body.put("", info.getAccountId());
                body.put("userName", info.getUserName());
            }
        }

        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext ctx, int errorCode, MutablePair<String, Void> result, JSONObject jobj) {
        super.handleResult(ctx, errorCode, result, jobj);

        // Nothing is stored when the error code is non-zero, and the method returns true either
        // way.
        if (errorCode == 0) {
            JSONObject guestConfig = jobj.optJSONObject("sdk_guest_config");
            if (guestConfig != null) {
                String showLoginDefault = JsonUtils.getString(guestConfig, "show_login_default");
                String supportGuest = JsonUtils.getString(guestConfig, "support_guest");
                String loginList = JsonUtils.getString(guestConfig, "login_list");
                String registDefault = JsonUtils.getString(guestConfig, "regist_default");
                String upgradeDefault = JsonUtils.getString(guestConfig, "upgrade_default");
                String allowGuestPay = JsonUtils.getString(guestConfig, "allow_guest_pay");
                String dontNeedNotifyCp = JsonUtils.getString(guestConfig, "dont_need_notify_cp");
                String grayMode = JsonUtils.getString(guestConfig, "gray_mode");
                // Logging is switched on only when gray_mode is exactly "1"; any other value, or
                // no value, switches it off.
                SdkSettings.getInstance().setLogEnabled("1".equals(grayMode));
                SdkSettings.getInstance().setEnvironment(showLoginDefault);
                SdkSettings.getInstance().setPlatform(supportGuest);
                SdkSettings.getInstance().setGameType(loginList);
                SdkSettings.getInstance().setPayType(registDefault);
                SdkSettings.getInstance().setLoginType(upgradeDefault);
                SdkSettings.getInstance().setCashType(allowGuestPay);
                SdkSettings.getInstance().setPayMode(dontNeedNotifyCp);
            }
            // The full reply is saved even when it has no "sdk_guest_config" object.
            saveGuestConfig(jobj);
        }

        return true;
    }
}
