/*
 * Login request that authenticates with a BDUSS value, a user name and a uid. It is built only
 * through create(), with the game call URL, encryption type 4 and action 2. Its parseAccountResult
 * applies the same required-field checks as the other login tasks and installs a type-0 Token. It
 * then copies the optional online time, real-name status and anti-addiction time from the reply
 * into the login info, while BaseLoginTask.handleResult drives the call and saves the result.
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

public class BdussLoginTask extends BaseLoginTask {
    private String bduss;
    private String userName;
    private String uid;

    private BdussLoginTask(Context context, String urlString, ProtocolContext protocolContext) {
        super(context, urlString, protocolContext);
    }

    public static BdussLoginTask create(Context context, String userName, String bduss, String uid) {
        BdussLoginTask task = new BdussLoginTask(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.setAction((short) 2);
        task.bduss = bduss;
        task.userName = userName;
        task.uid = uid;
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

        loginInfo.setRealName(userName);
        Token token = new Token();
        token.setType(0);
        token.setUid(id);
        token.setSign(sign);
        loginInfo.setCredential(token);
        loginInfo.setBduss(bduss);

        // These three trailing fields are optional: a missing value leaves the login info
        // unchanged and does not fail the login.
        Number onlineTime = JsonUtils.getNumber(body, "OnlineTime");
        if (onlineTime != null) {
            loginInfo.setLoginTime(onlineTime.longValue());
        }

        // The real-name flag is stored as the login source; non-numeric text only prints a stack
        // trace, and the login still succeeds.
        String isRealNameAuth = JsonUtils.getString(body, "IsRealNameAuth");
        if (!TextUtils.isEmpty(isRealNameAuth)) {
            try {
                loginInfo.setLoginSource(Integer.parseInt(isRealNameAuth));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Becomes the expire time; a decimal value is truncated by longValue, e.g. 12.9 gives 12.
        Number expireTime = JsonUtils.getNumber(body, "AntiAddictionTime");
        if (expireTime != null) {
            loginInfo.setExpireTime(expireTime.longValue());
        }

        return result;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        // There is no getKey override here, so the key comes from BaseLoginTask, which applies the
        // same game call URL rule.
        JSONObject  body    = new JSONObject();
        body.put("BDUSS", bduss);
        body.put("UserName", userName);
        body.put("Uid", uid);

        return body;
    }
}
