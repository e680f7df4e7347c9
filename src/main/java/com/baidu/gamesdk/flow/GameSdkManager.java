/*
 * Connects the game-facing calls to PlatformSdk. Static methods build a PlatformConfig from the
 * game's settings and forward init, login, exit and suspend-window requests. Each IResponse
 * callback is wrapped in an ActionListener adapter that parses the SDK's JSON reply. On init_state
 * 1 the init adapter applies the settings and starts session watching through SessionManager. When
 * a suspend window shows successfully, a one-second Timer posts the foreground state to a
 * main-thread Handler, and the bubble appears once tickCount reaches onlineTimeLimit. The timer,
 * task, count and limit are static fields shared by every caller.
 */
package com.baidu.gamesdk.flow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.ActionListener;
import com.baidu.platform.ExitAction;
import com.baidu.platform.PlatformConfig;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.PlatformSdk;
import com.baidu.platform.floatweb.FloatWindow;
import com.baidu.platform.resource.HttpClient;
import com.baidu.platform.ui2.SdkLifecycleHelper;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platform.resource.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkManager {
    /**
     * Created together in startTimer and cleared together in stopTimer, so a new countdown always
     * replaces the old one instead of running beside it.
     */
    private static Timer timer;
    private static GameSdkManager.ForegroundCheckTask timerTask;
    /**
     * Counts foreground seconds. It goes back to 0 on any background tick (message 2) and in
     * stopTimer.
     */
    private static int tickCount = 0;
    /**
     * Foreground seconds before the bubble shows. The default 900 gives 15 minutes at one tick per
     * second, and fetchOnlineTimeLimit replaces it when the server answers.
     */
    private static int onlineTimeLimit = 900;
    // Counts the seconds spent in the foreground and shows the bubble once the online time limit is reached.
    private static Handler timerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 comes from ForegroundCheckTask while the activity is in the
                // foreground. msg.obj is that activity, or null once the weak reference has been
                // cleared.
                case 1:
                    GameSdkManager.tickCount++;
                    // With the default limit of 900, the 900th uninterrupted foreground tick shows
                    // the bubble. stopTimer then cancels the countdown, so the bubble fires once
                    // per countdown.
                    if (GameSdkManager.tickCount == GameSdkManager.onlineTimeLimit) {
                        FloatWindow.bubbleTriggerTime = 3;
                        PlatformSdk.showBubble((Activity) msg.obj);
                        GameSdkManager.stopTimer();
                    }
                    break;
                // Because any background tick resets the count, the limit must be reached in one
                // unbroken foreground stretch.
                case 2:
                    GameSdkManager.tickCount = 0;
            }
        }
    };

    public GameSdkManager() {
    }

    /**
     * Maps ONLINE to ONLINE and any other mode to SINGLE. The numeric app ID is passed as its
     * decimal string, e.g. 123 becomes "123".
     */
    private static PlatformConfig buildConfig(BDGameSDKSetting setting) {
        PlatformConfig config = new PlatformConfig();
        config.setMode(setting.getMode() == BDGameSDKSetting.SDKMode.ONLINE ?
                PlatformConfig.Mode.ONLINE : PlatformConfig.Mode.SINGLE);
        config.setAppId(String.valueOf(setting.getAppID()));
        config.setAppKey(setting.getAppKey());
        config.setEnableAds(setting.isEnableAds());
        int orientation;
        // Only PORTRAIT maps to portrait; every other orientation value falls through to
        // landscape.
        switch (setting.getOrientation()) {
            case PORTRAIT:
                orientation = PlatformConfig.ORIENTATION_PORTRAIT;
                break;
            default:
                orientation = PlatformConfig.ORIENTATION_LANDSCAPE;
                break;
        }
        config.setOrientation(orientation);
        return config;
    }

    public static String getAdPlaceId(BDGameSDK.AdPlaceIdType type) {
        return PlatformSdk.getAdPlaceId(type);
    }

    public static void releasePlatform() {
        PlatformSdk.release();
    }

    /**
     * Shows the bubble at once with trigger value 1; the countdown path uses 3.
     */
    public static void startPlatform(Activity context) {
        FloatWindow.bubbleTriggerTime = 1;
        PlatformSdk.showBubble(context);
    }

    /**
     * ResponseCallback delivers the SDK's string reply to cb as code 0 when the reply is empty and
     * -40 otherwise.
     */
    public static void loginWithCallback(Activity context, IResponse<Void> cb) {
        PlatformSdk.login(context, new GameSdkManager.ResponseCallback(cb));
    }

    /**
     * Hands cb straight to PlatformSdk.exit; nothing is stored here.
     */
    public static void registerCallback(Activity activity, ExitAction cb) {
        PlatformSdk.exit(activity, cb);
    }

    public static void init(Application app) {
        PlatformSdk.init(app);
    }

    /**
     * In sync-load mode, login success is reported only after the window answers, and login is not
     * cleared on failure. Otherwise the window is requested with no callback, so it gets no retry,
     * and login success is reported at once.
     */
    public static void loadSuspendWindow(Context context) {
        if (NativeSdkApi.isSyncLoad(context)) {
            showSuspendWindow(context, GameSdkManager.LoginResultCallback.create(context));
        } else {
            showSuspendWindow(context, null);
            NativeSdkApi.onLoginSuccess(context);
        }

    }

    /**
     * cb receives its result through InitCallback, which also applies the settings and starts
     * session watching when init succeeds.
     */
    public static void initSdk(Context context, BDGameSDKSetting setting, IResponse<Void> cb) {
        Log.i("Platform", "Version: " + PlatformSdk.getVersion());
        PlatformSdk.init(context, buildConfig(setting),
                GameSdkManager.InitCallback.create(context, setting, cb));
    }

    /**
     * State code 2005 replies reaching this callback are passed to NativeSdkApi.handleOpState
     * together with cb.
     */
    public static void registerOpCallback(Context context, IResponse<Void> cb) {
        setPlatformCallback(GameSdkManager.OpSdkCallback.create(context, cb));
    }

    public static void setPlatformParam(String sdkParams) {
        PlatformSdk.setParams(sdkParams);
    }

    public static void setPlatformCallback(ActionListener callback) {
        PlatformSdk.setCallback(callback);
    }

    /**
     * Runs on a background thread, so onlineTimeLimit may change after the countdown has started;
     * the handler reads the field on every tick. The value changes only when status is 0 and
     * statusInfo is "success". A missing onlineTimeLimit restores 900, and a JSON error keeps the
     * current value.
     */
    private static void fetchOnlineTimeLimit(final Context context) {
        ThreadUtil.runInBackground(new Runnable() {
            public void run() {
                try {
                    // The POST body is form-encoded as accessToken=<token> for the current
                    // account.
                    String accessToken =
                            "accessToken=" + AccountManager.getInstance().getAccessToken(context);
                    ByteArrayOutputStream os = HttpClient
                            .post(context, "https://api.gameservice.example/operation/bubble/getBubbleConfig",
                                    accessToken);
                    // A null response body leaves the limit unchanged.
                    if (os != null) {
                        String jsData = new String(os.toByteArray());
                        JSONObject jsonObject = new JSONObject(jsData);
                        int status = jsonObject.getInt("status");
                        String statusInfo = jsonObject.getString("statusInfo");
                        if (status == 0 && "success".equals(statusInfo)) {
                            // With org.json a missing "data" object throws JSONException, which
                            // the catch below absorbs.
                            JSONObject object = jsonObject.getJSONObject("data");
                            if (object != null) {
                                Number result = JsonUtils.getNumber(object, "onlineTimeLimit");
                                GameSdkManager.onlineTimeLimit =
                                        result == null ? 900 : result.intValue();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unhooks the callback, releases the platform, then stops the countdown and resets tickCount.
     */
    public static void shutdown(Context context) {
        setPlatformCallback(null);
        releasePlatform();
        stopTimer();
    }


    /**
     * Sync mode reports to cb only after the window answers and clears login on failure. Async
     * mode reports success to cb immediately, then shows the window 3000 ms later on the main
     * thread with no callback.
     */
    public static void showLoginSuspendWindow(final Context context, IResponse<Void> cb) {
        if (NativeSdkApi.isSyncLoad(context)) {
            Log.i("login", "synchronous load SuspendWindonw");
            IResponse<Void> callback = GameSdkManager.LoginResultCallback.createWithCallback(context, cb);
            showSuspendWindow(context, callback);
        } else {
            Log.i("login", "asynchronous load SuspendWindonw");
            NativeSdkApi.onLoginSuccess(context);
            if (cb != null) {
                cb.onResponse(0, ResourceStrings.getLocalizedString(context, "bd_game_login_success"), null);
            }

            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                public void run() {
                    GameSdkManager.showSuspendWindow(context, null);
                }
            }, 3000L);
        }

    }


    public static void onAppStart(Context context) {
        PlatformSdk.onAppStart(context);
    }

    /**
     * Each call creates a new SuspendWindowCallback, so every request starts with a failure count
     * of 0.
     */
    public static void showSuspendWindow(Context context, IResponse<Void> cb) {
        ActionListener callback = GameSdkManager.SuspendWindowCallback.create(context, cb);
        PlatformSdk.showSuspendWindow(callback);
    }

    /**
     * Starts the limit fetch, then replaces any running countdown with a task that checks the
     * activity every 1000 ms, starting at once. The cast requires an Activity. A
     * ClassCastException is caught and printed after the old timer was already stopped, so no
     * countdown runs.
     */
    private static void startTimer(Context context) {
        fetchOnlineTimeLimit(context);
        try {
            // A TimerTask cannot be scheduled twice and a cancelled Timer accepts no new tasks, so
            // both are discarded and rebuilt.
            if (timer != null || timerTask != null) {
                stopTimer();
            }

            if (timerTask == null) {
                timerTask = new GameSdkManager.ForegroundCheckTask((Activity) context);
            }

            if (timer == null) {
                timer = new Timer();
            }

            timer.schedule(timerTask, 0L, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resetting tickCount here makes every new countdown start from zero. purge removes the
     * cancelled task from the timer's queue.
     */
    private static void stopTimer() {
        try {
            tickCount = 0;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the Timer thread and only reports the state; the counting is left to timerHandler on
     * the main looper.
     */
    private static class ForegroundCheckTask extends TimerTask {
        /**
         * A weak reference so the countdown does not keep a finished activity alive; get() may
         * return null.
         */
        private WeakReference<Activity> activityRef;

        ForegroundCheckTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void run() {
            boolean isRunning = PlatformSdk.isForeground(this.activityRef.get());
            Message msg = GameSdkManager.timerHandler.obtainMessage();
            // 1 means foreground and 2 background, matching the cases in timerHandler.
            msg.what = isRunning ? 1 : 2;
            msg.obj = this.activityRef.get();
            msg.sendToTarget();
        }
    }

    /**
     * Unparseable replies are printed and dropped. Only state code 2005 reaches
     * NativeSdkApi.handleOpState, with state 1 and the stored callback; other codes are just
     * logged.
     */
    private static class OpSdkCallback extends ActionListener {
        private Context context;
        private IResponse<Void> callback;

        private OpSdkCallback(Context context, IResponse<Void> cb) {
            this.context = context;
            this.callback = cb;
        }

        public static GameSdkManager.OpSdkCallback create(Context cxt, IResponse<Void> cb) {
            return new GameSdkManager.OpSdkCallback(cxt, cb);
        }

        @Override
        public void onCallback(String msg) {
            int respCode;
            try {
                JSONObject json = new JSONObject(msg);
                respCode = json.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (respCode == 2005) {
                NativeSdkApi.handleOpState(this.context, 1, this.callback);
            } else {
                Log.e("op sdk", "IOPSDKCallBack response code is : " + respCode);
            }

        }
    }

    /**
     * Reads init_state from the SDK reply. Value 1 applies the settings, sets up lifecycle hooks
     * and starts session watching before reporting 0. A parse failure or any other value reports
     * -10.
     */
    private static class InitCallback extends ActionListener {
        private BDGameSDKSetting setting;
        private IResponse<Void> callback;
        private Context context;

        private InitCallback(Context context, BDGameSDKSetting setting, IResponse<Void> cb) {
            this.setting = setting;
            this.callback = cb;
            this.context = context;
        }

        public static GameSdkManager.InitCallback create(Context context,
                                                         BDGameSDKSetting setting,
                                                         IResponse<Void> cb) {
            return new GameSdkManager.InitCallback(context, setting, cb);
        }

        /**
         * Session watching starts even without a callback; only the report is skipped.
         */
        private void onInitSuccess() {
            SessionManager.getInstance().startWatching();
            if (this.callback != null) {
                this.callback.onResponse(0,
                        ResourceStrings.getLocalizedString(this.context, "bd_game_init_success"),
                        null);
                Log.i("BaiduPlatformSDK", "init success");
            }

        }

        private void onInitFail() {
            if (this.callback != null) {
                this.callback.onResponse(-10,
                        ResourceStrings.getLocalizedString(this.context, "bd_game_init_fail"), null);
                Log.i("BaiduPlatformSDK", "init fail");
            }

        }

        /**
         * The cast requires the context passed to initSdk to be an Activity.
         */
        private void setupPlatform() {
            NativeSdkApi.applySetting(this.context, this.setting);
            SdkLifecycleHelper.setup((Activity) context);
        }

        @Override
        public void onCallback(String msg) {
            int state;
            try {
                state = (new JSONObject(msg)).getInt("init_state");
            } catch (Exception ex) {
                this.onInitFail();
                return;
            }
            switch (state) {
                case 1:
                    // Settings are applied before the success report, so the game's callback runs
                    // against a configured platform.
                    this.setupPlatform();
                    this.onInitSuccess();
                    return;
                default:
                    this.onInitFail();
            }

        }
    }

    /**
     * One of the two modules SessionWatcher builds. While enabled it is the SDK's state listener.
     * State code 1004 tells the listener the session is invalid and passes this module as the
     * reporter.
     */
    public static class OPlatformCallback extends ActionListener implements PlatformModule {
        private Context context;
        private SessionListener listener;

        public OPlatformCallback(Context context, SessionListener cb) {
            this.context = context;
            this.listener = cb;
        }

        @Override
        public void close() {
            PlatformSdk.close();
        }

        @Override
        public void onCallback(String msg) {
            int respCode;
            try {
                JSONObject json = new JSONObject(msg);
                respCode = json.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (respCode == 1004 && this.listener != null) {
                this.listener.onSessionInvalid(this.context, this);
            }

        }

        @Override
        public void setEnabled(boolean enabled) {
            // Disabling clears the SDK's state listener by setting it to null.
            if (enabled) {
                PlatformSdk.setStateListener(this);
            } else {
                PlatformSdk.setStateListener((ActionListener) null);
            }

        }

        @Override
        public String getName() {
            return "OPlatform";
        }
    }

    public static class ResponseCallback extends ActionListener {
        private IResponse<Void> callback;

        private ResponseCallback(IResponse<Void> cb) {
            this.callback = cb;
        }

        /**
         * An empty or null reply means success and arrives as (0, ""). Any other text is passed
         * through with code -40, e.g. a reply "x" arrives as (-40, "x").
         */
        private void notifyResult(String code) {
            if (this.callback != null) {
                if (TextUtils.isEmpty(code)) {
                    this.callback.onResponse(0, "", null);
                } else {
                    this.callback.onResponse(-40, code, null);
                }
            }

        }

        @Override
        public void onCallback(final String msg) {
            // Off the main looper the result goes through ThreadUtil.runOnMainThread; on it,
            // notifyResult runs directly.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    public void run() {
                        notifyResult(msg);
                    }
                });
            } else {
                this.notifyResult(msg);
            }

        }
    }

    /**
     * Turns a suspend-window result into a login outcome. errno 0 marks login success in
     * NativeSdkApi and reports 0 with the localized text. Any other errno reports -21 with the
     * original message, after clearing login when clearOnFail is set.
     */
    public static class LoginResultCallback implements IResponse {
        private boolean clearOnFail = true;
        private IResponse<Void> callback;
        private Context context;

        private LoginResultCallback(Context context, boolean clearOnFail, IResponse<Void> callback) {
            this.callback = callback;
            this.context = context;
            this.clearOnFail = clearOnFail;
        }

        /**
         * Has no downstream callback and keeps the stored login when the window fails.
         */
        public static IResponse<Void> create(Context context) {
            return new GameSdkManager.LoginResultCallback(context, false, null);
        }

        /**
         * Clears the stored login when the window fails, then reports to the callback.
         */
        public static IResponse<Void> createWithCallback(Context context,
                                                         IResponse<Void> callback) {
            return new GameSdkManager.LoginResultCallback(context, true, callback);
        }

        private void onSuccess() {
            NativeSdkApi.onLoginSuccess(this.context);
            if (this.callback != null) {
                this.callback.onResponse(0,
                        ResourceStrings.getLocalizedString(this.context, "bd_game_login_success"),
                        null);
            }

        }

        public void onResult(int errno, String info, Void result) {
            if (errno == 0) {
                this.onSuccess();
            } else {
                this.onFailure(info);
            }

        }

        /**
         * The raw interface entry point; it forwards to the typed onResult.
         */
        @Override
        public void onResponse(int errno, String info, Object result) {
            onResult(errno, info, (Void) result);
        }

        private void onFailure(String desc) {
            if (this.clearOnFail) {
                NativeSdkApi.clearLogin(this.context);
            }

            if (this.callback != null) {
                this.callback.onResponse(-21, desc, null);
            }

        }
    }

    /**
     * Tracks failures for a single suspend-window request and re-submits itself to PlatformSdk
     * while canRetry allows.
     */
    private static class SuspendWindowCallback extends ActionListener {
        private Context context;
        private IResponse<Void> callback;
        private int failCount = 0;

        private SuspendWindowCallback(Context context, IResponse<Void> cb) {
            this.context = context;
            this.callback = cb;
        }

        public static GameSdkManager.SuspendWindowCallback create(Context context,
                                                                  IResponse<Void> cb) {
            return new GameSdkManager.SuspendWindowCallback(context, cb);
        }

        private boolean canRetry() {
            if (this.callback == null) {
                return false;
            } else {
                // Allows one retry, and only when someone is waiting for the result; failCount 2
                // stops further retries.
                return this.failCount <= 1;
            }
        }

        /**
         * Success also starts the foreground countdown, using the platform's current activity
         * rather than the stored context; with no current activity, no countdown starts.
         */
        private void onSuccess() {
            Log.i("BDGameSDK", "ShowSuspendWindonw Success");
            if (this.callback != null) {
                this.callback.onResponse(0, null, null);
            }

            if (PlatformManager.currentActivity != null) {
                GameSdkManager.startTimer(PlatformManager.currentActivity);
            }

        }

        /**
         * With a callback, the first failure sets failCount to 1 and retries. The second sets it
         * to 2, reports -10 and sends report 46. Without a callback, the first failure reports at
         * once.
         */
        private void onFail(String desc) {
            this.failCount++;
            Log.i("BDGameSDK", "ShowSuspendWindonw Fail " + this.failCount);
            if (!this.canRetry()) {
                if (this.callback != null) {
                    this.callback.onResponse(-10, desc, null);
                }

                NativeSdkApi.report(this.context, 46);
            } else {
                PlatformSdk.showSuspendWindow(this);
            }

        }

        @Override
        public void onCallback(String msg) {
            int respCode;
            try {
                JSONObject json = new JSONObject(msg);
                respCode = json.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                this.onFail(ResourceStrings
                        .getLocalizedString(this.context, "bd_game_login_suspend_window_fail"));
                return;
            }

            // Only state code 1021 counts as success. Parse errors and every other code go to
            // onFail with the same localized message.
            if (respCode == 1021) {
                this.onSuccess();
            } else {
                this.onFail(ResourceStrings
                        .getLocalizedString(this.context, "bd_game_login_suspend_window_fail"));
            }

        }
    }
}
