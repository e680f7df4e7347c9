/*
 * Request that binds a phone number to the account identified by an access token, optionally with
 * a security code. The three factory methods differ only in the security type sent: none (sent as
 * "0"), "1", or "2" together with a masked phone number. On success, handleResult enables auto
 * login on the current login user. When that user's account name matches the masked phone outside
 * its masked middle, it also replaces the account name and real name with the masked phone and
 * revalidates the login.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneTask extends BaseRequest<Void> {
    private String  accessToken;
    private String  phoneNo;
    private String  phoneCode;

    /**
     * Null means no security code; buildBody then sends SecurityType "0" and omits SecurityCode.
     */
    private String  securityType;
    private String  securityCode;
    /**
     * Only createWithMaskedPhone sets this; with the other factories it stays null, so encodeBody
     * returns false and the account name is left unchanged.
     */
    private String  maskedPhone;

    private BindPhoneTask(Context context, String urlString, ProtocolContext protocolContext) {
        super(context, urlString, protocolContext);
        securityType = null;
    }

    public static BindPhoneTask create(Context context, String accessToken, String phoneNo, String phoneCode) {
        return createInternal(context, accessToken, phoneNo, phoneCode, null, null);
    }

    public static BindPhoneTask createWithSecurityType(Context context, String accessToken, String phoneNo, String phoneCode, String securityCode) {
        return createInternal(context, accessToken, phoneNo, phoneCode, "1", securityCode);
    }

    public static BindPhoneTask createWithMaskedPhone(Context context, String accessToken, String phoneNo, String phoneCode, String maskedPhone, String securityCode) {
        BindPhoneTask task = createInternal(context, accessToken, phoneNo, phoneCode, "2", securityCode);
        task.maskedPhone = maskedPhone;
        return task;
    }

    // 判断账号名在掩码以外的部分是否与掩码手机号一致
    private boolean encodeBody (String baiduAcountName) {
        // The lengths must match because characters are compared position by position.
        if (TextUtils.isEmpty(maskedPhone) || TextUtils.isEmpty(baiduAcountName) || maskedPhone.length() != baiduAcountName.length()) {
            return false;
        }
        boolean res = true;
        String phoneRegEx = "[^0-9]";
        // Every non-digit becomes 'a', so the span from the first to the last 'a' is the masked
        // region and only the characters outside it are compared. Example: "138****5678" against
        // "13812345678" compares "138" and "5678" and returns true. With no mask characters, first
        // and last are -1 and every position is compared.
        String masked = maskedPhone.replaceAll(phoneRegEx, "a");
        int first = masked.indexOf("a");
        int last = masked.lastIndexOf("a");
        for (int i = 0; i < masked.length(); i ++) {
            if (i < first || i > last) {
                char maskedChar = masked.charAt(i);
                char accountChar = baiduAcountName.charAt(i);
                if (accountChar != maskedChar) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    private static BindPhoneTask createInternal(Context context, String accessToken, String phoneNo, String phoneCode, String securityType, String securityCode) {
        BindPhoneTask   task = new BindPhoneTask(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
        task.setEncryptType(4);
        // Every variant shares encryption type 4, action 11 and the game call URL.
        task.setAction((short) 11);

        task.accessToken = accessToken;
        task.phoneNo = phoneNo;
        task.phoneCode = phoneCode;
        task.securityType = securityType;
        task.securityCode = securityCode;

        return task;
    }

    @Override
    protected String getKey() {
        if (!TextUtils.isEmpty(UrlConfig.gameCallUrl)) {
            return UrlConfig.gameCallUrl;
        }

        return super.getKey();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("PhoneNo", phoneNo);
        body.put("PhoneCode", phoneCode);

        if (securityType == null) {
            body.put("SecurityType", "0");
        } else {
            body.put("SecurityType", securityType);
            body.put("SecurityCode", securityCode);
        }

        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext context, int resultCode, MutablePair<String, Void> result, JSONObject body) {
        super.handleResult(context, resultCode, result, body);
        // Only code 0 changes any state; any other code returns true without touching the result
        // here.
        if (resultCode == 0) {
            AutoLoginInfo info = LoginManager.getInstance().getLoginUser();
            if (info != null) {
                // Auto login is enabled even when the account name does not match the masked
                // phone.
                info.setAutoLoginEnabled(true);
                String baiduAccountName = info.getBaiduAccountName();
                if (encodeBody(baiduAccountName)) {
                    info.setBaiduAccountName(maskedPhone);
                    info.setRealName(maskedPhone);
                    // validateLogin is called with the updated info only in the matching case.
                    BaiduGameApi.validateLogin(this.getContext(), info);
                }

            }
            result.first = "ok";
        }

        return true;
    }
}
