/*
 * Shared response handling for the login requests. For result code 0, handleResult validates the
 * common account fields, builds an AutoLoginInfo, lets the subclass add its credential through
 * parseAccountResult, then saves the login and reports it through onLoginSuccess. Non-zero codes
 * are routed to handleSpecialError, which subclasses can override. handleResult is final, so this
 * order of checks, save and callback is fixed for every subclass. Whether the session is also
 * registered with the ProtocolContext depends on shouldSaveToken, which starts as true.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

class BaseLoginTask extends BaseRequest<Object> {
    /**
     * When false, handleResult still saves the login info locally but skips context.login.
     */
    private boolean shouldSaveToken;

    protected BaseLoginTask(Context context, String urlString, ProtocolContext protocolContext) {
        super(context, urlString, protocolContext);
        shouldSaveToken = true;
    }

    /**
     * handleResult reads first as the success flag and second as the error message, so an override
     * must return a non-null pair.
     */
    protected MutablePair<Boolean, String> parseAccountResult(AutoLoginInfo loginInfo, JSONObject body) {
        return null;
    }

    @Override
    protected String getKey() {
        if (!TextUtils.isEmpty(UrlConfig.gameCallUrl)) {
            return UrlConfig.gameCallUrl;
        }

        return super.getKey();
    }

    /**
     * Called only after the login info has been saved; the default reports "ok" with the
     * AutoLoginInfo as the result data.
     */
    protected void onLoginSuccess(ProtocolContext context, int resultCode, MutablePair<String, Object> result, Object data, JSONObject body) {
        result.first = "ok";
        result.second = data;
    }

    public void setShouldSaveToken(boolean shouldSaveToken) {
        this.shouldSaveToken = shouldSaveToken;
    }

    /**
     * Receives every non-zero result code; the default does nothing and returns true.
     */
    protected boolean handleSpecialError(ProtocolContext context, int resultCode, MutablePair<String, Object> result, JSONObject body) {
        return true;
    }

    @Override
    protected final boolean handleResult(ProtocolContext context, int resultCode, MutablePair<String, Object> result, JSONObject body) {
        // The base request processing runs for every code before this class inspects the code.
        super.handleResult(context, resultCode, result, body);
        if (resultCode != 0) {
            return handleSpecialError(context, resultCode, result, body);
        }

        // Required fields are checked in a fixed order, and the first missing one ends the call
        // with false and that field's absent-field message in result.first.
        String          id = JsonUtils.getString(body, "Uid");
        if (TextUtils.isEmpty(id)) {
            result.first = absentMessage("Uid");
            return false;
        }

        // UserName and DisplayName are not checked for emptiness, so whatever JsonUtils returns
        // for them is stored as is.
        String          baiduAccountName = JsonUtils.getString(body, "UserName");

        String          userName = JsonUtils.getString(body, "DisplayName");

        String          hasPhoneNumStr = JsonUtils.getString(body, "HasPhoneNum");
        if (TextUtils.isEmpty(hasPhoneNumStr)) {
            result.first = absentMessage("HasPhoneNum");
            return false;
        }

        // The AccessToken value from the reply is stored as the login info's nickname.
        String          nickname = JsonUtils.getString(body, "AccessToken");
        if (TextUtils.isEmpty(nickname)) {
            result.first = absentMessage("AccessToken");
            return false;
        }

        String          oauthAccessToken = JsonUtils.getString(body, "Baidu_AccessToken");

        String          oauthUid = JsonUtils.getString(body, "BaiduOauthID");

        String          extraToken = JsonUtils.getString(body, "Ueda");

        AutoLoginInfo   loginInfo = new AutoLoginInfo();
        loginInfo.setAccountId(id);
        loginInfo.setBaiduAccountName(baiduAccountName);
        loginInfo.setUserName(userName);
        try {
            // Any integer other than 0 enables auto login, e.g. "1" gives true and "0" gives
            // false; non-numeric text such as "yes" fails with the format message.
            loginInfo.setAutoLoginEnabled(Integer.parseInt(hasPhoneNumStr) != 0);
        } catch (NumberFormatException exception) {
            result.first = formatMessage("HasPhoneNum");
            return false;
        }
        loginInfo.setNickname(nickname);
        loginInfo.setOauthAccessToken(oauthAccessToken);
        loginInfo.setOauthUid(oauthUid);
        // Only a non-empty extra token is written, so an empty one leaves the login info's default
        // in place.
        if (!TextUtils.isEmpty(extraToken)) {
            loginInfo.setExtraToken(extraToken);
        }

        // IsGuest is required and is parsed the same way as HasPhoneNum.
        String      guestFlagStr = JsonUtils.getString(body, "IsGuest");
        if (!TextUtils.isEmpty(guestFlagStr)) {
            try {
                loginInfo.setGuest(Integer.parseInt(guestFlagStr) != 0);
            } catch (NumberFormatException exception) {
                result.first = formatMessage("IsGuest");
                return false;
            }
        } else {
            result.first = absentMessage("IsGuest");
            return false;
        }

        String      forbidFlag =  JsonUtils.getString(body, "IsGuestForbid");
        // A static field of VisitorBindActivity is shared across the process; an empty value or
        // the literal text "null" is stored as null.
        VisitorBindActivity.isGuestForbid = TextUtils.isEmpty(forbidFlag) || forbidFlag.equals("null") ? null : forbidFlag;

        // 游客账号只保留显示名的后 8 位
        if (loginInfo.isGuest() && userName != null && userName.length() > 8) {
            // Example: a 12-character name "guest1234567" becomes "t1234567", which is used both
            // as the user name and as the account name.
            String guestUserName = userName.substring(userName.length() - 8);
            loginInfo.setUserName(guestUserName);
            loginInfo.setBaiduAccountName(guestUserName);
        }

        // Runs after the common fields are filled, so the subclass can set the credential and
        // overwrite fields such as the real name or bduss; its failure message becomes
        // result.first.
        MutablePair<Boolean, String>   accountResult         = parseAccountResult(loginInfo, body);
        if (!accountResult.first) {
            result.first = accountResult.second;
            return false;
        }

        // The remember-me flag is required only for type-2 credentials; other types skip this
        // block entirely.
        if (loginInfo.getCredential().getType() == 2) {
            String       rememberMeStr = JsonUtils.getString(body, "HasEmail_91");
            if (TextUtils.isEmpty(rememberMeStr)) {
                result.first = absentMessage("HasEmail_91");
                return false;
            }

            try {
                loginInfo.setRememberMe(Integer.parseInt(rememberMeStr) != 0);
            } catch (NumberFormatException exception) {
                result.first = formatMessage("HasEmail_91");
                return false;
            }
        }

        // Registration with the ProtocolContext happens before the local save and the success
        // callback.
        if (shouldSaveToken) {
            context.login(getContext(), loginInfo);
        }

        // Saved whether or not shouldSaveToken is set.
        loginInfo.save(getContext());

        onLoginSuccess(context, resultCode, result, loginInfo, body);

        return true;
    }
}
