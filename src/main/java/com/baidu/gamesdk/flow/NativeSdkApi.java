/*
 * Static forwarding layer whose only state is the change-account listener. Login-type calls open
 * AccountActivity with the game's callback wrapped by afterLogin, which loads the float window on
 * success. Pay goes through the cashier, with its codes rewritten by toPayCode. queryAntiAddiction
 * and queryLoginUserAuthenticateState return false at once, without calling back, when there is no
 * user or token. Session handling is split: onLoginSuccess starts the heartbeat, logout and
 * setLoginState(false) tear down, and SessionStateModule passes server invalidation to a
 * SessionListener.
 */
package com.baidu.gamesdk.flow;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.PlatformSdk;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginInvalidListener;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.PayResult;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.login.AccountSessionHelper;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.model.DomainConfig;
import com.baidu.platformsdk.pay.PayCenterActivity;
import com.baidu.platformsdk.protocol.Heartbeat;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-process side of BDGameSDK, used whenever no game service is bound: the account, pay and
 * report calls answered by this SDK's own screens, requests and login state.
 */
public final class NativeSdkApi {

    /**
     * Fallback for changeAccount when it gets no callback of its own; it is static, so the last
     * listener set wins.
     */
    private static IResponse<Void> changeAccountListener;

    private NativeSdkApi() {
    }

    public static String getVersion() {
        return PlatformSdk.getVersion();
    }

    /**
     * Applies the game's settings once init succeeded: the server domain the requests announce.
     */
    public static void applySetting(Context context, BDGameSDKSetting setting) {
        // A static field, so the choice affects every later request; only the domain is read from
        // the settings here.
        UrlConfig.domainType = setting.getDomain() == BDGameSDKSetting.Domain.DEBUG
                ? DomainConfig.Domain.DOMAIN_DEBUG : DomainConfig.Domain.DOMAIN_ONLINE;
    }

    public static String getChannel(Context context) {
        return ProtocolContext.getInstance().getChannelId(context);
    }

    public static boolean isLogined(Context context) {
        return LoginManager.getInstance().isLoggedIn();
    }

    public static String getLoginUid(Context context) {
        return AccountManager.getInstance().getUid(context);
    }

    public static String getLoginAccessToken(Context context) {
        return AccountManager.getInstance().getAccessToken(context);
    }

    public static BDPlatformUser getLoginUser(Context context) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        // null when nobody is logged in.
        return user == null ? null : user.toPlatformUser(context);
    }

    /**
     * Opens the login: the saved login when there is one, else the login choice. On success the
     * float icon is shown and the session kept alive; the game hears 0, -20 when the player left
     * the screens, else the screens' code.
     */
    public static void login(Activity activity, IResponse<Void> callback) {
        // The result reaches the game only through afterLogin's wrapper, never directly.
        AccountActivity.show(activity, AccountActivity.PAGE_LOGIN, afterLogin(activity, callback));
    }

    /**
     * As login, but without a saved login the player plays on a guest account of this device.
     */
    public static void loginLocal(Activity activity, IResponse<Void> callback) {
        AccountActivity.show(activity, AccountActivity.PAGE_LOGIN_LOCAL, afterLogin(activity, callback));
    }

    /**
     * Logs the current user out, forgets the saved login and opens the login for another account.
     */
    public static void changeAccount(Context context, int scene, IResponse<Void> callback) {
        // Logout comes before show, so the login screens start with no user logged in.
        logout(context);
        AccountSessionHelper.clearAutoLogin(context);
        // The caller's callback wins; only when there is none does the float-window listener hear
        // the result.
        AccountActivity.show(context, AccountActivity.PAGE_LOGIN,
                afterLogin(context, callback != null ? callback : changeAccountListener));
    }

    private static IResponse<Void> afterLogin(final Context context, final IResponse<Void> callback) {
        return new IResponse<Void>() {
            @Override
            public void onResponse(int code, String desc, Void data) {
                // Only success loads the float window; -20 and error codes pass through to the
                // game unchanged.
                if (code == 0) {
                    GameSdkManager.loadSuspendWindow(context);
                }
                // May be null, for example when changeAccount has neither a callback nor a
                // listener set.
                if (callback != null) {
                    callback.onResponse(code, desc, null);
                }
            }
        };
    }

    public static void bindPhoneNum(Context context) {
        // With no callback, AccountActivity drops the result of the bind screens.
        AccountActivity.show(context, AccountActivity.PAGE_BIND_PHONE, null);
    }

    public static void changeBindPhoneNum(Context context) {
        AccountActivity.show(context, AccountActivity.PAGE_CHANGE_BIND_PHONE, null);
    }

    /**
     * The passport's page for changing the password.
     */
    public static void modifyPassword(Context context) {
        WebActivity.show(context, ResourceStrings.getLocalizedString(context, "bd_game_modify_password"),
                UrlConfig.passwordUrl);
    }

    /**
     * The time left to play under the anti-addiction rules, as the server gave it with the login;
     * false when nobody is logged in.
     */
    public static boolean queryAntiAddiction(Activity activity, IResponse<Long> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        // Answered synchronously from the stored login, with no server call. The callback is used
        // without a null check, so it must be given.
        callback.onResponse(0, "", user.getExpireTime());
        return true;
    }

    public static boolean hasBindPhoneNum(Context context) {
        return BaiduGameApi.hasAccountInfo(context);
    }

    /**
     * Logs the user out on the server and here (broadcasts the logout).
     */
    public static void logout(Context context) {
        LoginManager.getInstance().forceLogout(context);
    }

    /**
     * Once the login is in place: starts the heartbeat that keeps the session alive.
     */
    public static void onLoginSuccess(Context context) {
        BaiduGameApi.initSdk(context);
        Heartbeat.start(context);
    }

    /**
     * After a failed login step: drops the login without telling the server.
     */
    public static void clearLogin(Context context) {
        LoginManager.getInstance().clearLoginUser(context);
    }

    /**
     * false: the session ended; drops the heartbeat, the server session and the login.
     */
    public static void setLoginState(Context context, boolean loggedIn) {
        // A value of true does nothing here.
        if (!loggedIn) {
            LoginManager.getInstance().release(context);
        }
    }

    /**
     * The float icon is shown at once when there is an activity in front to show it on, else
     * a little later.
     */
    public static boolean isSyncLoad(Context context) {
        return PlatformManager.currentActivity != null;
    }

    public static void report(Context context, int tag) {
        // The tag is reported at once through the application context, not the caller's context.
        TagManager.reportNow(context.getApplicationContext(), Tag.obtain(tag));
    }

    /**
     * The game's own event: its id and the {"key","value"} pairs as a JSON array.
     */
    public static void onTag(Context context, String tagId, Map<String, String> eventMap) {
        JSONArray events = new JSONArray();
        try {
            // One object per map entry in the map's iteration order; for example, {level=3}
            // becomes [{"key":"level","value":"3"}].
            for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                JSONObject json = new JSONObject();
                json.put("key", entry.getKey());
                json.put("value", entry.getValue());
                events.put(json);
            }
        } catch (JSONException e) {
            // A null key makes put throw, and then the whole event is dropped without reporting.
            return;
        }
        // The array goes in as its JSON text, not as a JSONArray.
        ActionReporter.getInstance(context).report(new ActionData().applyAction(tagId, events.toString()));
    }

    public static void onPause(Activity activity) {
        TagManager.flush(activity.getApplicationContext());
    }

    public static void onResume(Activity activity) {
        // Records the resumed activity as the one the float icon and isSyncLoad use;
        // PlatformManager clears it when that activity is destroyed.
        PlatformManager.currentActivity = activity;
    }

    public static void destroy(Context context) {
        // A null context skips both steps.
        if (context != null) {
            Heartbeat.stop(context);
            TagManager.flush(context.getApplicationContext());
        }
    }

    public static boolean isSupportMobAd() {
        BDGameSDKSetting setting = BDGameSDK.getSetting();
        // Also false when BDGameSDK has no setting yet.
        return setting != null && setting.isEnableAds();
    }

    public static String getMobAdPlaceId(BDGameSDK.AdPlaceIdType type) {
        return GameSdkManager.getAdPlaceId(type);
    }

    /**
     * Opens the cashier for the order. Its result is told to the game as 0 paid, -31 failed, -30
     * cancelled (cashier left without a result) or -32 submitted with the result unknown.
     */
    public static boolean pay(Activity activity, PayOrderInfo orderInfo, String extraInfo,
            final IResponse<PayOrderInfo> callback) {
        PayCenterActivity.pay(activity, orderInfo, extraInfo, new ICallback<PayOrderInfo>() {
            @Override
            public void onCallback(int code, String msg, PayOrderInfo data) {
                if (callback != null) {
                    // The message and order pass through unchanged; only the code is rewritten.
                    callback.onResponse(toPayCode(code, msg), msg, data);
                }
            }
        });
        // Always true; the outcome comes only through the callback.
        return true;
    }

    /**
     * Maps cashier codes to game codes. 0 stays 0, -3003 becomes -32, and -3002 becomes -30 with
     * no message or -31 with one. Any other code becomes -31, so only -3002 with a null msg counts
     * as leaving the cashier without a result.
     */
    static int toPayCode(int cashierCode, String msg) {
        switch (cashierCode) {
            case 0:
                return 0;
            case -3003:
                return -32;
            case -3002:
                return msg == null ? -30 : -31;
            default:
                return -31;
        }
    }

    /**
     * Asks the server for the state of the game's order; false when nobody is logged in.
     */
    public static boolean queryPayOrderStatus(Context context, String orderNo,
            final IResponse<PayResult> callback) {
        // The return value is the request's own, passed through.
        return PayRequests.queryCouponDetail(context, orderNo,
                new ICallback<com.baidu.platformsdk.pay.order.PayOrder>() {
                    @Override
                    public void onCallback(int code, String msg,
                            com.baidu.platformsdk.pay.order.PayOrder order) {
                        // A missing order gives a null result, with the code and message kept.
                        callback.onResponse(code, msg, order == null ? null : order.toPayResult());
                    }
                });
    }

    public static void enterRechargeHistory(Context context) {
        PayCenterActivity.showHistory(context, PayCenterActivity.PAGE_RECHARGE_HISTORY);
    }

    /**
     * Asks the server for the user's real-name state: 0 not verified, 2 adult, 3 to 5 a minor (by
     * age band). false when nobody is logged in.
     */
    public static boolean queryLoginUserAuthenticateState(Context context, final IResponse<Integer> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken(context);
        // With no token the method returns false, and the callback is never called.
        if (accessToken == null) {
            return false;
        }
        BaiduGameApi.realNameAuth(context, accessToken, "1", new ICallback<RealNameAuthInfo>() {
            @Override
            public void onCallback(int code, String msg, RealNameAuthInfo info) {
                Integer state = null;
                // The state stays null unless the call succeeded with info; otherwise the server's
                // text is parsed to the number, for example "2" gives 2.
                if (code == 0 && info != null) {
                    state = Integer.parseInt(info.getIsRealNameAuth());
                }
                callback.onResponse(code, msg, state);
            }
        });
        return true;
    }

    /**
     * The online time the heartbeat reports for the anti-addiction rules goes to the listener.
     */
    public static void setAntiAddictionListener(final IResponse<Long> callback) {
        // null clears the login callback; otherwise a wrapper adapts the ICallback answers to the
        // game's IResponse.
        LoginManager.getInstance().setLoginCallback(callback == null ? null : new ICallback<Long>() {
            @Override
            public void onCallback(int code, String msg, Long onlineTime) {
                callback.onResponse(code, msg, onlineTime);
            }
        });
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    /**
     * A state raised inside the platform (2005: the player asked to switch account).
     */
    public static void handleOpState(Context context, int scene, IResponse<Void> callback) {
        // Every state handed here is treated as an account switch; scene and callback go straight
        // to changeAccount.
        changeAccount(context, scene, callback);
    }

    /**
     * The session source of the login: the server reporting the login invalid.
     */
    public static class SessionStateModule implements PlatformModule, LoginInvalidListener {
        /**
         * The constructor's context is used both for the listener call and for stopping the
         * heartbeat.
         */
        private final Context context;
        private final SessionListener listener;

        public SessionStateModule(Context context, SessionListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onLoginInvalid(Context context, String message) {
            // The listener gets the module's own context and the module itself, not the context
            // passed in.
            listener.onSessionInvalid(this.context, this);
        }

        @Override
        public void close() {
            Heartbeat.stop(context);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Enabling registers this module with LoginManager; disabling sets the invalid
            // listener to null.
            LoginManager.getInstance().setInvalidListener(enabled ? this : null);
        }

        @Override
        public String getName() {
            return "Login";
        }
    }
}
