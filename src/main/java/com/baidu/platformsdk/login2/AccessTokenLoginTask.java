/*
 * Login request that sends an access token together with the BDUSS, uid and user name, and turns a
 * successful reply into a type-0 Token on the login info. create() is the only way to build it: it
 * fixes the endpoint to UrlConfig.gameCallUrl, encryption type 4 and action 68, then fills the
 * four fields that buildBody serialises. BaseLoginTask.handleResult performs the common response
 * checks and calls parseAccountResult as one step of that sequence.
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

public class AccessTokenLoginTask extends BaseLoginTask {
    /**
     * Set once by create and read twice: when building the request, and when parsing the reply,
     * where userName and bduss are copied into the login info.
     */
    private String accessToken;
    private String userName;
    private String bduss;
    private String uid;

    private AccessTokenLoginTask(Context context, String urlString, ProtocolContext protocolContext) {
        super(context, urlString, protocolContext);
    }

    public static AccessTokenLoginTask create(Context context, String accessToken, String userName, String bduss, String uid) {
        AccessTokenLoginTask task = new AccessTokenLoginTask(context, UrlConfig.gameCallUrl, ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.setAction((short) 68);
        task.accessToken = accessToken;
        task.userName = userName;
        task.bduss = bduss;
        task.uid = uid;

        return task;
    }

    @Override
    protected MutablePair<Boolean, String> parseAccountResult(AutoLoginInfo loginInfo, JSONObject body) {
        super.parseAccountResult(loginInfo, body);
        // Success is assumed until a required field is missing; the second slot carries the
        // message that BaseLoginTask copies into its result.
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
        // The credential type is fixed at 0 whatever was sent, so the remember-me check in
        // BaseLoginTask, which runs only for type 2, is skipped for this task.
        token.setType(0);
        token.setUid(id);
        token.setSign(sign);
        loginInfo.setRealName(userName);
        loginInfo.setCredential(token);
        loginInfo.setBduss(bduss);

        return result;
    }

    @Override
    protected String getKey() {
        // Uses the game call URL as the key when it is set and otherwise falls back to the
        // inherited key, the same rule BaseLoginTask applies.
        if (!TextUtils.isEmpty(UrlConfig.gameCallUrl)) {
            return UrlConfig.gameCallUrl;
        }

        return super.getKey();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject  body    = new JSONObject();
        // JSONObject.put with a null value removes the key, so any field passed to create as null
        // is left out of the body.
        body.put("AccessToken", accessToken);
        body.put("BDUSS", bduss);
        body.put("Uid", uid);
        body.put("UserName", userName);

        return body;
    }
}
