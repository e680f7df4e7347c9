/*
 * Logs a guest in again with a stored credential under action code 0x3E. buildBody sends the
 * credential's type, UID and sign. parseAccountResult checks the reply and fills the AutoLoginInfo
 * with a fresh Token. handleSpecialError starts a login through the protocol context when error
 * 36005 comes back.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends BaseLoginTask {
    private String accountId;
    private Token credential;

    private GuestLoginRequest(Context context, String gameCallUrl, ProtocolContext protocolContext) {
        super(context, gameCallUrl, protocolContext);
    }

    /**
     * The credential must not be null, since its type is read here. Only type 0 credentials leave
     * token saving on.
     */
    public static GuestLoginRequest create(Context context, String accountId, Token credential) {
        GuestLoginRequest r = new GuestLoginRequest(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
        r.setEncryptType(4);
        r.setAction((short) 0x3E);
        r.accountId = accountId;
        r.credential = credential;

        if (credential.getType() != 0) {
            r.setShouldSaveToken(false);
        }

        return r;
    }

    @Override
    protected MutablePair<Boolean, String> parseAccountResult(AutoLoginInfo info, JSONObject jobj) {
        super.parseAccountResult(info, jobj);

        String uid;
        String sign;

        MutablePair<Boolean, String> result = new MutablePair<Boolean, String>(true, null);

        // The do-while(false) lets the first missing field break out. The pair starts as (true,
        // null) and becomes (false, message), and info is then left without a new credential.
        do {
            uid = JsonUtils.getString(jobj, "AccountID");

            if (TextUtils.isEmpty(uid)) {
                result.first = false;
                result.second = absentMessage("AccountID");
                break;
            }

            sign = JsonUtils.getString(jobj, "AutoLoginSign");

            if (TextUtils.isEmpty(sign)) {
                result.first = false;
                result.second = absentMessage("AutoLoginSign");
                break;
            }

            // The new Token keeps the request credential's type but takes its UID and sign from
            // the reply.
            Token c = new Token();
            c.setType(credential.getType());
            c.setUid(uid);
            c.setSign(sign);

            info.setRealName(accountId);
            info.setCredential(c);
            // Carries the BDUSS of the previously saved session onto the new one.
            AutoLoginInfo oldInfo = AutoLoginInfo.loadSaved(getContext());
            if (oldInfo != null) {
                info.setBduss(oldInfo.getBduss());
            }
        } while (false);

        return result;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext ctx) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccountIDType", String.valueOf(credential.getType()));
        body.put("AccountIDValue", credential.getUid());
        body.put("guestAutoLoginSign", credential.getSign());
        return body;
    }

    @Override
    protected boolean handleSpecialError(ProtocolContext ctx, int errorCode, MutablePair<String, Object> result, JSONObject jobj) {
        // Every error code returns true; only 36005 first starts a login with the stored
        // credential.
        switch (errorCode) {
            case 36005:
                ctx.loginWithParams(getContext(), credential);
                break;

            default:
                break;
        }

        return true;
    }
}
