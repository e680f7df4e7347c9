/*
 * Keeps the local auto-login account in step with the protocol session. initGuestAccount reuses
 * the saved AutoLoginInfo, or builds a fresh guest with placeholder token values. It then logs
 * that account into ProtocolContext, saves it and queues a background request chain.
 * saveGuestLoginResult later overwrites the saved account with the fields of a server guest-login
 * reply, and logs it out and in again. The "nativeGuest" preference records which of the two last
 * filled the account: true after a locally built guest, false once a server reply has been
 * applied.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.protocol.CipherParams;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.UUID;

import org.json.JSONObject;

public class AccountSessionHelper {

    /**
     * The login, save, session-reset and scheduling steps run whether the account was loaded or
     * just created, so a saved account is registered with ProtocolContext again on each call.
     */
    public static void initGuestAccount(final Context context) {
        AutoLoginInfo account = AutoLoginInfo.loadSaved(context);
        if (account == null) {
            account = new AutoLoginInfo();
            // A random UUID without its dashes gives 32 hex characters. The account id and account
            // name keep all 32, while the user name takes only the first 8.
            String guestId = UUID.randomUUID().toString().replaceAll("-", "");
            account.setAccountId(guestId);
            account.setBaiduAccountName(guestId);
            account.setUserName(guestId.substring(0, 8));
            account.setNickname("");
            account.setGuest(true);
            // The credential holds type 0 with uid and sign both "0" until saveGuestLoginResult
            // replaces it with server values.
            Token token = new Token();
            token.setType(0);
            token.setUid("0");
            token.setSign("0");
            account.setCredential(token);
            PreferenceStore.getInstance(context).putBoolean("nativeGuest", true);
        }
        // Order matters here: login first, then save, then the session cipher is set to null, and
        // scheduleAutoLogin runs last, after both.
        ProtocolContext.getInstance().login(context, account);
        account.save(context);
        ProtocolContext.getInstance().setSession((CipherParams) null);
        scheduleAutoLogin(context);
    }

    /**
     * Does nothing unless the reply has a guest_login_result object with a non-empty AccessToken
     * and an account is already saved, so initGuestAccount or an earlier login must have saved one
     * first.
     */
    public static void saveGuestLoginResult(final Context context, JSONObject result) {
        JSONObject guest = result.optJSONObject("guest_login_result");
        if (guest != null &&
                !TextUtils.isEmpty(JsonUtils.getString(guest, "AccessToken"))) {
            AutoLoginInfo account = AutoLoginInfo.loadSaved(context);
            if (account != null) {
                PreferenceStore.getInstance(context).putBoolean("nativeGuest", false);
                account.setNickname(JsonUtils.getString(guest, "AccessToken"));
                String autoLoginSign = JsonUtils.getString(guest, "AutoLoginSign");
                String accountId = JsonUtils.getString(guest, "AccountID");
                // The server's AccountID and AutoLoginSign replace the placeholder uid and sign,
                // and the credential keeps type 0.
                Token credential = new Token();
                credential.setType(0);
                credential.setUid(accountId);
                credential.setSign(autoLoginSign);
                account.setCredential(credential);

                String hasPhoneNum = JsonUtils.getString(guest, "HasPhoneNum");
                String baidu_AccessToken = JsonUtils.getString(guest, "Baidu_AccessToken");
                String baiduOAuthID = JsonUtils.getString(guest, "BaiduOauthID");
                String ueda = JsonUtils.getString(guest, "Ueda");
                String userName = JsonUtils.getString(guest, "UserName");
                String displayName = JsonUtils.getString(guest, "DisplayName");

                account.setBaiduAccountName(userName);
                // The short user name is replaced only when DisplayName is longer than 8
                // characters, and then cut to 8. A missing name, or one of 8 or fewer characters,
                // leaves the previous user name, such as the 8-character guest id prefix.
                if (displayName != null && displayName.length() > 8) {
                    account.setUserName(displayName.substring(0, 8));
                }
                // A missing or non-numeric HasPhoneNum makes parseInt throw NumberFormatException,
                // which is caught, so the auto-login flag keeps its saved value. "0" disables it
                // and any other integer enables it.
                try {
                    account.setAutoLoginEnabled(Integer.parseInt(hasPhoneNum) != 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                account.setOauthAccessToken(baidu_AccessToken);
                account.setOauthUid(baiduOAuthID);
                // Ueda overwrites the extra token only when non-empty, whereas the OAuth fields
                // above take whatever getString returned.
                if (!TextUtils.isEmpty(ueda)) {
                    account.setExtraToken(ueda);
                }
                String isGuest = JsonUtils.getString(guest, "IsGuest");
                // Same parsing rule as HasPhoneNum: "0" clears the guest flag, any other integer
                // sets it, and an unparsable value leaves it unchanged.
                try {
                    account.setGuest(Integer.parseInt(isGuest) != 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The account is logged out and back in so ProtocolContext takes the updated
                // credential, and only then is it persisted.
                ProtocolContext.getInstance().logout(context, account);
                ProtocolContext.getInstance().login(context, account);
                account.save(context);
            }
        }
    }

    /**
     * Submits one task to the sync executor, in which sendWithoutRetry runs only when
     * sendWithRetry returns true. A submission failure is printed and swallowed, so
     * initGuestAccount still returns normally.
     */
    private static void scheduleAutoLogin(final Context context) {
        try {
            RequestExecutor.getSyncExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (RequestExecutor.sendWithRetry(context, RequestExecutor.emptyCallback)) {
                        RequestExecutor.sendWithoutRetry(context, RequestExecutor.emptyCallback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes entirely from the controller's tryLocalAutoLogin.
     */
    public static boolean isSessionValid(AutoLoginViewController context) {
        return context.tryLocalAutoLogin();
    }

    /**
     * Removes only the "nativeAutoLogin" preference; the "nativeGuest" flag is left as it is.
     */
    public static void clearAutoLogin(Context context) {
        PreferenceStore.getInstance(context).remove("nativeAutoLogin");
    }
}
