/*
 * Static entry points for account operations, all backed by the LoginManager singleton and its
 * task classes. Login, update-check and real-name calls wrap a request in a CallbackTask and hand
 * it to a new SdkTaskRunner, which makes sure the protocol session is initialised before the task
 * runs. The runner is returned so the caller can cancel it. Phone-binding and security-code calls
 * first read the current login name and return false without sending anything when it is empty;
 * otherwise they send the request asynchronously on a RequestExecutor, with the callback wrapped
 * by CallbackAdapter. Reads of the login user go to LoginManager on the calling thread, while
 * saves go through AsyncCallTask.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.GameAccountInfo;
import com.baidu.platformsdk.login.LoginAccount;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AccessTokenLoginTask;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.login2.BdussLoginTask;
import com.baidu.platformsdk.login2.BindPhoneTask;
import com.baidu.platformsdk.login2.GetSecurityInfoRequest;
import com.baidu.platformsdk.login2.GuestLoginRequest;
import com.baidu.platformsdk.login2.SecurityInfo;
import com.baidu.platformsdk.login2.SendPhoneCodeRequest;
import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.login2.TokenLoginTask;
import com.baidu.platformsdk.login2.VerifySecurityCodeRequest;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.realname2.RealNameAuthTask;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.update.GameUpdateRequest;

import java.util.concurrent.Callable;

public class BaiduGameApi {
    /**
     * Public and static, so any code can set it; getMode returns it whatever Context is passed.
     */
    public static int mode;
    public static int state = 2;

    public static int getMode(Context context) {
        return mode;
    }

    public static LoginAccount getAccountInfo() {
        // Returns null both when nobody is logged in and when the login user is a guest, so the
        // result alone cannot tell these cases apart.
        AutoLoginInfo userInfo = LoginManager.getInstance().getLoginUser();
        if (userInfo == null) {
            return null;
        }
        if (userInfo.isGuest()) {
            return null;
        }
        return LoginAccount.fromAccountInfo(userInfo);
    }

    /**
     * 清空当前帐号的sign字段并保存
     */
    private static void clearAccountInfo(Context context) {
        AutoLoginInfo info = LoginManager.getInstance().getLoginUser();
        // With no login user the method returns without saving anything.
        if (info == null) {
            return;
        }
        // Only the credential's sign is replaced with an empty string, and the same record object
        // is then passed back to saveLoginUser.
        info.getCredential().setSign("");
        LoginManager.getInstance().saveLoginUser(context, info);
    }

    /**
     * Saves the given record as the login user on the async executor and returns at once; the
     * callback is null, so no result is reported and an exception thrown by the save is only
     * printed.
     */
    public static void validateLogin(final Context context, final AutoLoginInfo temp) {
        new AsyncCallTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                LoginManager.getInstance().saveLoginUser(context, temp);
                return null;
            }
        }, null).execute();
    }

    /**
     * The runner notifies the given AuthCallback directly instead of going through a CallbackTask,
     * as the login helpers below do.
     */
    public static <T> Cancellable startTask(final Context context, AuthCallback callback) {
        SdkTaskRunner runner = new SdkTaskRunner(context, callback);
        runner.start();
        return runner;
    }

    /**
     * Builds a token login task for the user and token and wraps it in a CallbackTask so the
     * result reaches callback; start() first runs session initialisation on the sync executor when
     * no session exists.
     */
    public static Cancellable loginWithToken(final Context context,
                                             final String userId, final Token token,
                                             ICallback<Object> callback) {
        TokenLoginTask tokenLoginTask = TokenLoginTask.create(context, userId, token);
        CallbackTask tokenLoginCallbackTask = new CallbackTask<>(context, tokenLoginTask, callback);

        SdkTaskRunner runner = new SdkTaskRunner(context, tokenLoginCallbackTask);
        runner.start();
        return runner;
    }

    /**
     * Follows the same flow as loginWithToken, but builds the task from the user name, the bduss
     * string and the user id.
     */
    public static Cancellable loginWithBduss(final Context context, final String userName,
                                             final String bduss, final String userid,
                                             ICallback<Object> callback) {
        BdussLoginTask bdussLoginTask = BdussLoginTask.create(context, userName, bduss, userid);
        CallbackTask callbackTask = new CallbackTask<>(context, bdussLoginTask, callback);

        SdkTaskRunner runner = new SdkTaskRunner(context, callbackTask);
        runner.start();
        return runner;
    }

    /**
     * The preset account and token are passed unchanged to GuestLoginRequest.create.
     */
    public static Cancellable guestLogin(final Context context,
                                         String presetAccount, Token presetToken,
                                         ICallback<Object> callback) {
        GuestLoginRequest guestLoginTask = GuestLoginRequest.create(context, presetAccount, presetToken);
        CallbackTask guestLoginCallbackTask = new CallbackTask<>(context, guestLoginTask, callback);

        SdkTaskRunner runner = new SdkTaskRunner(context, guestLoginCallbackTask);
        runner.start();
        return runner;
    }

    /**
     * Update checks also go through SdkTaskRunner, so they wait for session initialisation in the
     * same way as the login calls.
     */
    public static Cancellable checkUpdate(final Context context, ICallback<GameUpdateModel> callback) {
        GameUpdateRequest updateTask = GameUpdateRequest.create(context);
        CallbackTask checkUpdateTask = new CallbackTask<>(context, updateTask, callback);
        SdkTaskRunner runner = new SdkTaskRunner(context, checkUpdateTask);
        runner.start();
        return runner;
    }

    public static boolean isLoggedIn(final Context context) {
        // Reports whether a login user is present, without changing it.
        return LoginManager.getInstance().getLoginUser() != null;
    }

    /**
     * 仅清除账号的sign字段
     *
     * @param callback 回调
     */
    public static void clearAccountInfoAsync(final Context context, ICallback<Void> callback) {
        // Clears the sign on the async executor; afterwards the wrapped callback receives 0, "ok"
        // and a null result, and if clearing throws, the callback is not called at all.
        new AsyncCallTask<Void>(new Callable<Void>() {

            @Override
            public Void call() {
                clearAccountInfo(context);
                return null;
            }
        }, CallbackAdapter.wrap(callback)).execute();
    }

    public static boolean bindPhone(final Context context,
                                    final String newPhone, final String newPhoneCode,
                                    ICallback<Void> callback) {
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        // An empty or null login name makes the method return false without invoking the callback;
        // true only means the request was handed to the executor, not that the binding succeeded.
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        BindPhoneTask bindPhoneTask = BindPhoneTask.create(context, loginName, newPhone, newPhoneCode);
        // The executor is held in a local variable, so nothing returned here lets the caller
        // cancel the request.
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(bindPhoneTask, CallbackAdapter.wrap(callback));
        return true;
    }

    public static boolean bindPhoneWithMaskedPhone(final Context context,
                                                   final String newPhone, final String newPhoneCode,
                                                   final String maskedPhone, final String securityCode,
                                                   ICallback<Void> callback) {
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        // Also passes the masked phone and a security code to createWithMaskedPhone; the
        // login-name guard and the async send are the same as in bindPhone.
        BindPhoneTask bindPhoneTask = BindPhoneTask.createWithMaskedPhone(context, loginName, newPhone, newPhoneCode, maskedPhone, securityCode);
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(bindPhoneTask, CallbackAdapter.wrap(callback));
        return true;
    }

    /**
     * Fetches security info for the logged-in name; the boolean result follows the same rule as in
     * bindPhone.
     */
    public static boolean getSecurityInfo(final Context context, final ICallback<SecurityInfo> callback) {
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        GetSecurityInfoRequest securityInfoTask = GetSecurityInfoRequest.create(context, loginName);
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(securityInfoTask, CallbackAdapter.wrap(callback));
        return true;
    }

    /**
     * Requests a verification code for newPhone on behalf of the current login name.
     */
    public static boolean sendPhoneCode(final Context context,
                                        final String newPhone, final ICallback<Void> callback) {
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        SendPhoneCodeRequest codeTask = SendPhoneCodeRequest.create(context, loginName, newPhone);
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(codeTask, CallbackAdapter.wrap(callback));
        return true;
    }

    /**
     * Same as sendPhoneCode, except the request is built with createWithSecurity and the given
     * securityCode.
     */
    public static boolean sendPhoneCodeWithSecurity(final Context context,
                                                    final String newPhone,
                                                    final String securityCode,
                                                    final ICallback<Void> callback) {
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        SendPhoneCodeRequest codeTask = SendPhoneCodeRequest.createWithSecurity(context, loginName, newPhone, securityCode);
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(codeTask, CallbackAdapter.wrap(callback));
        return true;
    }

    /**
     * Checks securityCode for the current login name; success or failure arrives only through the
     * callback.
     */
    public static boolean verifySecurityCode(final Context context,
                                             final String securityCode,
                                             final ICallback<Void> callback) {
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        VerifySecurityCodeRequest securityInfoTask = VerifySecurityCodeRequest.create(context, loginName, securityCode);
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(securityInfoTask, CallbackAdapter.wrap(callback));
        return true;
    }

    /**
     * Built with createWithAltSecurity; otherwise the same as sendPhoneCodeWithSecurity.
     */
    public static boolean sendAltSecurityCode(final Context context,
                                              final String newPhone,
                                              final String securityCode,
                                              final ICallback<Void> callback) {
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        SendPhoneCodeRequest codeTask = SendPhoneCodeRequest.createWithAltSecurity(context, loginName, newPhone, securityCode);
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(codeTask, CallbackAdapter.wrap(callback));
        return true;
    }

    /**
     * Bind variant built with createWithSecurityType, which sends the security code together with
     * the new phone and its code.
     */
    public static boolean bindPhoneWithSecurityType(final Context context,
                                                    final String newPhone, final String newPhoneCode,
                                                    final String securityCode,
                                                    ICallback<Void> callback) {

        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        BindPhoneTask bindPhoneTask = BindPhoneTask.createWithSecurityType(context, loginName, newPhone, newPhoneCode, securityCode);
        RequestExecutor executor = RequestExecutor.newInstance();
        executor.sendAsync(bindPhoneTask, CallbackAdapter.wrap(callback));
        return true;
    }

    public static boolean loginWithAccessToken(final Context context,
                                               final String userName,
                                               final String accessToken,
                                               final String userId,
                                               ICallback<Object> callback) {
        // Unlike the other login helpers, this one needs an existing login name and passes it to
        // the task together with userName, so it returns false when nobody is logged in by name.
        String loginName = LoginManager.getInstance().getLoginUserNameValue();
        if (TextUtils.isEmpty(loginName)) {
            return false;
        }

        AccessTokenLoginTask accessTokenLoginTask = AccessTokenLoginTask.create(context, loginName, userName, accessToken, userId);
        CallbackTask accessTokenLoginCallbackTask = new CallbackTask<>(context, accessTokenLoginTask, callback);

        // The runner is started but not returned, so the caller cannot cancel this login.
        new SdkTaskRunner(context, accessTokenLoginCallbackTask).start();
        return true;
    }

    public static Cancellable realNameAuth(final Context context,
                                           final String userName,
                                           final String idNumber,
                                           final ICallback<RealNameAuthInfo> callback) {
        // Sends the user name and id number in a real-name task through the runner flow, and the
        // callback receives a RealNameAuthInfo.
        RealNameAuthTask realNameAuthaTask = RealNameAuthTask.create(context, userName, idNumber);
        CallbackTask callbackTask = new CallbackTask<>(context, realNameAuthaTask, callback);

        SdkTaskRunner runner = new SdkTaskRunner(context, callbackTask);
        runner.start();
        return runner;
    }

    public static boolean hasAccountInfo(Context context) {
        AutoLoginInfo userInfo = LoginManager.getInstance().getLoginUser();
        if (userInfo == null) {
            return false;
        }
        // A stored user with auto-login disabled counts as having no account info.
        return userInfo.isAutoLoginEnabled();
    }

    public static boolean initSdk(Context context) {
        // The boolean comes straight from LoginManager.startHeartbeat.
        return LoginManager.getInstance().startHeartbeat(context);
    }

    /**
     * 获取游戏帐号信息，返回GameAccountInfo或者null
     */
    public static GameAccountInfo getAccountInfoForContext(Context context) {
        // The Context argument is not read. A guest or a missing user gives null, as in
        // getAccountInfo, but the result is built as a GameAccountInfo rather than a LoginAccount.
        AutoLoginInfo userInfo = LoginManager.getInstance().getLoginUser();
        if (userInfo == null) {
            return null;
        }
        if (userInfo.isGuest()) {
            return null;
        }
        return GameAccountInfo.fromAutoLogin(userInfo);
    }

}
