/*
 * Process-wide singleton that holds the current login as an AutoLoginInfo, together with the
 * listeners and callbacks told about it. setLoginUser stores a new login and sends one of three
 * broadcasts, all limited to the app's own package: a login, a guest-to-full-member change, or a
 * conversion to credential type 0. reset and forceLogout clear a set user and broadcast a logout
 * with code -1003, while release and clearLoginUser clear it without a broadcast. Most methods
 * that read or change loginUser are synchronized on the instance; the callback setters and getters
 * are not. Heartbeats send an access-token request through RequestExecutor, delayed three seconds
 * in weak-line mode.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginInvalidListener;
import com.baidu.platformsdk.LoginStateListener;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.account.CallbackTask;
import com.baidu.platformsdk.account.SdkTaskRunner;
import com.baidu.platformsdk.login2.AccessTokenRequest;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.protocol.CipherParams;
import com.baidu.platformsdk.protocol.Heartbeat;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceIdStore;
import com.baidu.platformsdk.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * 功能：login模块逻辑控制器
 */
public class LoginManager {

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Persists the flag through DeviceIdStore. saveLoginUser passes the result of isValidLogin,
     * and forceLogout passes false.
     */
    public static void saveGuestMode(Context context, boolean guestMode) {
        DeviceIdStore.saveGuestMode(context, Boolean.valueOf(guestMode));
    }

    private AutoLoginInfo loginUser;

    /**
     * Held weakly so that a registered listener can still be garbage-collected. notifyLoginInvalid
     * then finds a null referent and skips it.
     */
    private WeakReference<LoginInvalidListener> invalidListener;

    /**
     * setStateListener ignores null, so once a listener is set it can be replaced but never
     * cleared.
     */
    private LoginStateListener stateListener;

    /**
     * Starts from the API class's static state and is replaced by detectEnvironment. initLogin
     * passes it to sessionCache.
     */
    private int environment = BaiduGameApi.state;

    /**
     * Starts at 5400. setLoginUser sets it to 3600 only when it replaces a stored login that has a
     * nickname.
     */
    private long heartbeatInterval = 5400L;
    private ICallback<Long> loginCallback;
    private ICallback<Void> bindCallback;

    private AccountRecordCache sessionCache = new AccountRecordCache();

    private LoginManager() {
    }

    /**
     * Runs an AccessTokenRequest for the account through SdkTaskRunner with a null callback, so
     * the result is not observed here.
     */
    private static void sendLoginRequest(Context context, String account) {
        AccessTokenRequest request = AccessTokenRequest.create(context, account);
        ICallback<Void> callback = null;
        CallbackTask<Void> task = new CallbackTask<Void>(context, request, callback);
        new SdkTaskRunner(context, task).start();
    }

    /**
     * Sends code 0 with the login string. setPackage keeps the broadcast inside this app's
     * package. broadcastLogout uses the same action with code -1003.
     */
    public static void broadcastLogin(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", 0);
        intent.putExtra("result_desc",  ctx
                .getString(ResourceUtil.getStringId(ctx, "bdp_passport_login")));
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    /**
     * Uses the protocol package's AccessTokenRequest, not the imported login2 one, built with the
     * current nickname. The empty callback means the response is ignored.
     */
    private void sendHeartbeat(final Context context) {
        Logger.debug("BDGameSDKLog", "登录成功立即触发一次心跳");
        com.baidu.platformsdk.protocol.AccessTokenRequest request = com.baidu.platformsdk.protocol.AccessTokenRequest
                .create(context, getInstance().getLoginUserNameValue());
        RequestExecutor.newInstance().sendAsync(request,
                CallbackAdapter.wrap(new ICallback<Void>() {
                    @Override
                    public void onCallback(int code, String desc, Void data) {
                    }
                }));
    }

    private static void broadcastGuestToFullMember(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    private static void broadcastConvertToBaidu(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    private static void sendOsLoginBroadcast(Context ctx, String bduss) {
    }

    /**
     * Returns the login time of loginUser, or 0 when there is no user.
     */
    public long getUserId() {
        return loginUser != null ? loginUser.getLoginTime() : 0;
    }

    /**
     * Broadcasts only when a user was actually set, so repeated calls send at most one logout.
     */
    private void logoutIfLoggedIn(Context context) {
        if (loginUser != null) {
            loginUser = null;
            broadcastLogout(context);
        }
    }

    private static void broadcastLogout(Context context) {
        Log.i("GameService","brocastLogout :");
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", -1003);
        intent.putExtra("result_desc",  context
                .getString(ResourceUtil.getStringId(context, "bdp_passport_logut")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public synchronized void onStateChanged(int event, String desc) {
        if (stateListener != null) {
            stateListener.onStateChanged(event, desc);
        }
    }

    /**
     * Posts to the main looper so the login callback runs on the UI thread, with code 0, an empty
     * message and the given id, whichever thread calls this.
     */
    public synchronized void notifyCallback(final long id) {
        if (loginCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loginCallback.onCallback(0, "", id);
                }
            });
        }
    }

    public void reportLogin(Context context, Token credential, long loginTime) {
        sessionCache.updateSignRecord(context, credential, loginTime);
    }

    /**
     * With no stored user, or a stored user whose nickname is empty, it just stores the new one
     * and returns, with no broadcast and no change to heartbeatInterval. Otherwise it compares
     * account ids. With the same id, a guest becoming a non-guest of the same account broadcasts
     * guest-to-full-member, and a credential type changing from non-0 to 0 broadcasts a
     * conversion. Every other case, including a different id, broadcasts a login.
     */
    public synchronized void setLoginUser(Context context, AutoLoginInfo loginUser) {
        if (this.loginUser == null
                || (this.loginUser != null && TextUtils.isEmpty(this.loginUser.getNickname()))) {
            this.loginUser = loginUser;
            return;
        }

        boolean typeChanged = false;
        boolean convertToBaidu = false;
        if (this.loginUser != null && this.loginUser.getAccountId() != null
                && this.loginUser.getAccountId().equals(loginUser.getAccountId())) {
            // 判断是否为游客转正
            if (this.loginUser.isGuest() && this.loginUser.isSameAccount(loginUser)
                    && loginUser.isNotGuest()) {
                typeChanged = true;
            } else if (this.loginUser.getCredential().getType() != 0
                    && loginUser.getCredential().getType() == 0) {
                convertToBaidu = true;
            }
        }

        this.loginUser = loginUser;

        this.heartbeatInterval = 3600L;

        if (typeChanged) {
            broadcastGuestToFullMember(context);
        } else if (convertToBaidu) {
            broadcastConvertToBaidu(context);
        } else {
            broadcastLogin(context);
        }
        // Only a type-0, non-guest login with a non-empty bduss reaches sendOsLoginBroadcast.
        if (this.loginUser.getCredential().getType() == 0
                && loginUser.isNotGuest() && !TextUtils.isEmpty(loginUser.getBduss())) {
            sendOsLoginBroadcast(context, loginUser.getBduss());
        }

    }

    /**
     * Does nothing when no user is logged in, no listener was set, or the weakly held listener has
     * already been collected.
     */
    public synchronized void notifyLoginInvalid(final Context context, final String message) {
        Log.i("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser == null));

        if (loginUser != null) {
            Log.i("GameService", "LoginStateInvalid InvalidListener  : "
                    + (invalidListener == null));

            if (invalidListener == null) {
                return;
            }
            LoginInvalidListener listener = invalidListener.get();
            Log.i("GameService", "LoginStateInvalid listener  : " + (listener == null));

            if (listener != null) {
                listener.onLoginInvalid(context, message);
            }
        }
    }

    public void setLoginCallback(ICallback<Long> callback) {
        this.loginCallback = callback;
    }

    /**
     * Null clears the listener. Otherwise only a weak reference is kept, so the caller must hold
     * its own strong reference for notifications to keep arriving.
     */
    public synchronized void setInvalidListener(LoginInvalidListener listener) {
        if (listener == null) {
            this.invalidListener = null;
        } else {
            this.invalidListener = new WeakReference<LoginInvalidListener>(
                    listener);
        }
    }

    public synchronized void setStateListener(LoginStateListener stateListener) {
        if (stateListener != null) {
            this.stateListener = stateListener;
        }
    }

    /**
     * Stores the name as the login's extra token, which getUserToken returns, not as the nickname
     * that getLoginUserNameValue returns. Does nothing when there is no user.
     */
    public synchronized void setLoginUserName(String name) {
        if (loginUser != null) {
            loginUser.setExtraToken(name);
        }
    }

    /**
     * In WEAK_LINE mode, the heartbeat is posted 3000 ms later on a Handler bound to the calling
     * thread's looper, so the caller's thread must have a Looper. In every other case, including a
     * null setting, the heartbeat is sent at once. Always returns true.
     */
    public boolean startHeartbeat(final Context context) {
        if (BDGameSDK.getSetting() != null &&
                BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendHeartbeat(context);
                }
            }, 3000L);
        } else {
            sendHeartbeat(context);
        }

        return true;
    }

    public ICallback<Void> getBindCallback() {
        return bindCallback;
    }

    /**
     * Hands the environment to sessionCache before clearing the user. No logout broadcast is sent.
     */
    public void initLogin(Context ctx) {
        sessionCache.setMode(ctx, environment);

        clearLoginUser(ctx);
    }

    /**
     * isValidLogin returns true for every input, so guest mode is always saved as true. The login
     * must have a non-null credential for its type to be saved.
     */
    public void saveLoginUser(Context context, AutoLoginInfo loginUser) {
        saveGuestMode(context, isValidLogin(context, loginUser));

        DeviceIdStore.saveAccountType(context, loginUser.getCredential().getType());
    }

    public void setBindCallback(ICallback<Void> callback) {
        this.bindCallback = callback;
    }

    public int detectEnvironment(Context context) {
        environment = BaiduGameApi.getMode(context);
        return environment;
    }

    public boolean isValidLogin(Context context, AutoLoginInfo loginUser) {
        return true;
    }

    public synchronized void reset(Context context) {
        logoutIfLoggedIn(context);
    }

    public synchronized boolean isLoggedIn() {
        return loginUser != null;
    }

    public synchronized AutoLoginInfo getLoginUser() {
        return loginUser;
    }

    public synchronized String getLoginUserNameValue() {
        return loginUser == null ? null : loginUser.getNickname();

    }

    /**
     * Stops the heartbeat and clears the protocol session before dropping the user. No logout
     * broadcast is sent.
     */
    public synchronized void release(Context ctx) {
        Heartbeat.stop(ctx);
        ProtocolContext.getInstance().setSession((CipherParams) null);
        if (loginUser != null) {
            loginUser = null;
        }
    }

    public synchronized String getUserToken() {
        return loginUser == null ? null : loginUser.getExtraToken();

    }

    /**
     * Guest mode is reset to false even when there is no user and false is returned. With a user,
     * the request is built from the nickname before logoutIfLoggedIn clears loginUser; reversing
     * that order would dereference null.
     */
    public synchronized boolean forceLogout(Context context) {
        saveGuestMode(context, false);

        if (loginUser == null) {
            return false;
        }

        sendLoginRequest(context, loginUser.getNickname());

        logoutIfLoggedIn(context);

        return true;
    }

    /**
     * Returns whether a user was cleared. Unlike reset, it sends no logout broadcast.
     */
    public synchronized boolean clearLoginUser(Context context) {
        if (loginUser == null) {
            return false;
        }

        loginUser = null;
        return true;
    }
}
