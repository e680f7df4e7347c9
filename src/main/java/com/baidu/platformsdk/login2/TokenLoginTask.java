/*
 * Auto-login request that replays a saved Token: buildBody sends its type, uid and sign together
 * with the user name. A token of non-zero type turns off the ProtocolContext registration in
 * BaseLoginTask. A successful reply gets a new Token of the same type with the returned id and
 * sign, keeps the BDUSS from the saved AutoLoginInfo, and copies the optional time and real-name
 * fields. For type 0, the login must also pass RealNameGuard before it counts. Result code 36005
 * passes the original token to context.loginWithParams.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.realname.RealNameGuard;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platform.resource.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenLoginTask extends BaseLoginTask {
    private Token tokenInfo;
    private String userName;

    private TokenLoginTask(Context context, String urlString, ProtocolContext protocolContext) {
        super(context, urlString, protocolContext);
    }

    public static TokenLoginTask create(Context context, String userName, Token token) {
        TokenLoginTask task = new TokenLoginTask(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.setAction((short) 46);
        // An empty user name leaves the field null, and JSONObject.put then omits UserName from
        // the body.
        if (!TextUtils.isEmpty(userName)) {
            task.userName = userName;
        }
        task.tokenInfo = token;
        // This runs after the constructor has set the flag to true; for example, a type-2 token is
        // logged in and saved locally but is not passed to context.login.
        if (token.getType() != 0) {
            task.setShouldSaveToken(false);
        }
        return task;
    }

    @Override
    protected MutablePair<Boolean, String> parseAccountResult(AutoLoginInfo loginInfo, JSONObject body) {
        super.parseAccountResult(loginInfo, body);
        MutablePair<Boolean, String>   result      = new MutablePair<Boolean, String>(true, null);

        String                  id          = JsonUtils.getString(body, "AccountID");
        if (TextUtils.isEmpty(id)) {
            result.first = false;
            result.second = absentMessage("AccountID");
            return result;
        }

        String                  sign        = JsonUtils.getString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = absentMessage("AutoLoginSign");
            return result;
        }

        Token                   token = new Token();
        // The type is copied from the request token rather than fixed at 0, so a type-2 replay
        // also goes through the remember-me check in BaseLoginTask.
        token.setType(tokenInfo.getType());
        token.setUid(id);
        token.setSign(sign);
        loginInfo.setRealName(userName);
        loginInfo.setCredential(token);

        // BDUSS is not read from the reply; it is carried over from the saved login info when one
        // exists and is otherwise left unset.
        AutoLoginInfo autoLoginInfo = AutoLoginInfo.loadSaved(getContext());
        if (autoLoginInfo != null) {
            loginInfo.setBduss(autoLoginInfo.getBduss());
        }

        Number onlineTime = JsonUtils.getNumber(body, "OnlineTime");
        if (onlineTime != null) {
            loginInfo.setLoginTime(onlineTime.longValue());
        }

        String isRealNameAuth = JsonUtils.getString(body, "IsRealNameAuth");
        if (!TextUtils.isEmpty(isRealNameAuth)) {
            try {
                loginInfo.setLoginSource(Integer.parseInt(isRealNameAuth));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Number expireTime = JsonUtils.getNumber(body, "AntiAddictionTime");
        if (expireTime != null) {
            loginInfo.setExpireTime(expireTime.longValue());
        }

        // Only type-0 credentials go through the real-name guard; a refusal fails the login with
        // the invalid-token message even though every field of the reply was valid.
        if (loginInfo.getCredential().getType() == 0) {
            if (RealNameGuard.isLoginAllowed(getContext(), loginInfo)) {
                return result;
            }

            result.first = false;
            result.second = ResourceUtil.getString(getContext(), "bdp_error_token_invalid");
            return result;
        }

        return result;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject  body    = new JSONObject();
        body.put("AccountIDType", String.valueOf(tokenInfo.getType()));
        body.put("AccountIDValue", tokenInfo.getUid());
        body.put("AutoLoginSign", tokenInfo.getSign());
        body.put("UserName", userName);

        return body;
    }

    @Override
    protected boolean handleSpecialError(ProtocolContext context, int resultCode, MutablePair<String, Object> result, JSONObject body) {
        // Code 36005 triggers a follow-up login with the same token; every code, including 36005,
        // returns true.
        switch (resultCode) {
            case 36005:
                context.loginWithParams(getContext(), tokenInfo);
                break;
            default:
                break;
        }

        return true;
    }
}
