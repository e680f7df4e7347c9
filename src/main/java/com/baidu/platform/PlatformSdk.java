/*
 * Static entry points whose only state is the current float icon. init records the settings and
 * starts the protocol. It then sends a retried and an unretried request on the request executor
 * and, if both succeed, lets the container's view manager finish on the main thread.
 * showSuspendWindow and showBubble replace the icon, then fetch operation info, which
 * fetchOperateInfo stores in FloatWindow.bubbleInfo before passing it on. Every answer goes
 * through answer, which runs the listener on the main thread.
 */
package com.baidu.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.floatweb.FloatWindow;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platform.launcher.ServiceLauncher;
import com.baidu.platform.model.OperateInfo;
import com.baidu.platform.resource.ThreadUtil;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.notice.NoticeDialogManager;
import com.baidu.platform.ui2.SplashView;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;

/**
 * The platform layer that GameSdkManager drives: init with the SDK server, the splash, the float
 * icon ("suspend window") and its bubble, the announcement, the exit dialog and the state
 * listeners. Answers go to an ActionListener as JSON ({"init_state":n}, {"state_code":n}).
 */
public final class PlatformSdk {

    /**
     * The version text returned by getVersion and, through it, by NativeSdkApi.getVersion.
     */
    private static final String VERSION = "1.9.0.2";

    /** state_code answered when the float icon is shown. */
    static final int STATE_SUSPEND_WINDOW_SHOWN = 1021;
    /** state_code answered when the float icon can not be shown. */
    static final int STATE_SUSPEND_WINDOW_FAIL = 1022;

    /** How long the channel splash stays on screen. */
    static final long SPLASH_MILLIS = 2000L;

    /**
     * At most one icon exists: showFloatWindow releases the old one before making a new one, and
     * release sets this field to null.
     */
    private static FloatWindow floatWindow;

    private PlatformSdk() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void init(Application application) {
        PlatformManager.getInstance().attach(application);
    }

    /**
     * Starts the protocol with the app's id and key and opens the session with the SDK server
     * (init handshake and channel request) off the main thread; answers {"init_state":1} when the
     * server accepted it, {"init_state":0} when not.
     */
    public static void init(final Context context, PlatformConfig config, final ActionListener listener) {
        // Stored before the id is checked, so even a rejected init leaves the config and the
        // activity recorded.
        PlatformManager.getInstance().setConfig(context, config);
        long appId;
        try {
            // A null or non-numeric id makes parseLong throw NumberFormatException, a kind of
            // IllegalArgumentException. So an id such as "12a" answers init_state 0 without any
            // request being sent.
            appId = Long.parseLong(config.getAppId());
            ProtocolContext.getInstance().init(context, appId, config.getAppKey(), LoginManager.getInstance());
        } catch (IllegalArgumentException e) {
            answer(listener, JsonInfoHolder.getBuilder().initStateJson(0));
            return;
        }
        // on the executor that opens sessions for requests, so the two never overlap
        RequestExecutor.getSyncExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Failure details are dropped; only the boolean results decide the answer.
                ICallback<Object> failure = new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String msg, Object data) {
                    }
                };
                // The second request goes out only when the first returned true; if either returns
                // false, the answer is init_state 0.
                boolean ok = RequestExecutor.sendWithRetry(context, failure)
                        && RequestExecutor.sendWithoutRetry(context, failure);
                if (!ok) {
                    answer(listener, JsonInfoHolder.getBuilder().initStateJson(0));
                    return;
                }
                // The last step is posted to the main thread, and its InitListener result becomes
                // init_state unchanged.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PlatformManager.getInstance().getContainerManager().getViewManager()
                                .handle(context, new InitListener() {
                                    @Override
                                    public void onInitResult(int result) {
                                        answer(listener, JsonInfoHolder.getBuilder().initStateJson(result));
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Shows the channel splash over the activity for SPLASH_MILLIS, then answers "" (done), or
     * the error text when the splash can not be shown.
     */
    public static void login(Activity activity, final ActionListener listener) {
        final SplashView splash;
        try {
            // A failure building or adding the splash answers the exception's text, so the
            // listener can tell an error from done by a non-empty string.
            splash = new SplashView(activity);
            activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (RuntimeException e) {
            answer(listener, String.valueOf(e));
            return;
        }
        // The splash stays for SPLASH_MILLIS (2000 ms) before it is removed and the listener is
        // told.
        ThreadUtil.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // getParent is checked first, so a splash no longer attached to a ViewGroup is
                // skipped rather than cast.
                if (splash.getParent() instanceof ViewGroup) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                }
                splash.reset();
                answer(listener, "");
            }
        }, SPLASH_MILLIS);
    }

    public static void exit(Activity activity, ExitAction action) {
        NoticeDialogManager.getInstance().showExitDialog(activity, action, true);
    }

    /**
     * Shows the float icon on the activity in front (replacing one already shown) and answers
     * state 1021, or 1022 when there is no activity to show it on. The operation info (float page,
     * announcement, unread count) is fetched afterwards for the icon.
     */
    public static void showSuspendWindow(ActionListener listener) {
        Activity activity = PlatformManager.currentActivity;
        // The checks run in order, so no icon is built for a missing or finishing activity; a
        // constructor failure also answers 1022.
        if (activity == null || activity.isFinishing() || !showFloatWindow(activity)) {
            answer(listener, JsonInfoHolder.getBuilder().stateCodeJson(STATE_SUSPEND_WINDOW_FAIL));
            return;
        }
        // Answered before the fetch, so the listener hears 1021 before the operation info arrives.
        answer(listener, JsonInfoHolder.getBuilder().stateCodeJson(STATE_SUSPEND_WINDOW_SHOWN));
        fetchForIcon(activity);
    }

    /**
     * Shows the float icon on the activity; a new icon asks for its bubble
     * (FloatWindow.bubbleTriggerTime tells why) and the operation info is fetched for it.
     */
    public static void showBubble(Activity activity) {
        if (activity != null && !activity.isFinishing() && showFloatWindow(activity)) {
            fetchForIcon(activity);
        }
    }

    /** Fetches the operation info (the old icon's release() cleared it) for the new icon and refreshes it. */
    private static void fetchForIcon(Activity activity) {
        fetchOperateInfo(activity, new ICallback<OperateInfo>() {
            @Override
            public void onCallback(int code, String msg, OperateInfo info) {
                // The icon may have been released or replaced by the time the info arrives; the
                // refresh goes to whichever icon is current, if any.
                if (floatWindow != null) {
                    floatWindow.refresh();
                }
            }
        });
    }

    /**
     * Fetches the operation info and opens the announcement page when it names one.
     */
    public static void onAppStart(final Context context) {
        fetchOperateInfo(context, new ICallback<OperateInfo>() {
            @Override
            public void onCallback(int code, String msg, OperateInfo info) {
                // Opens the container only on success with a non-empty announcement URL; otherwise
                // the fetch only updates bubbleInfo.
                if (code == 0 && info != null && !TextUtils.isEmpty(info.getAnnounceUrl())) {
                    Intent intent = new Intent(context, BDContainerActivity.class);
                    intent.putExtra("function_code", 10002);
                    // Android needs NEW_TASK to start an activity from a non-activity context.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    PlatformManager.getInstance().getContainerManager().open(context, intent, null);
                }
            }
        });
    }

    /**
     * Sends the game's role data to the server.
     */
    public static void setParams(String params) {
        Context context = PlatformManager.getInstance().getContext();
        // Before any context exists, the params are dropped without notice.
        if (context != null) {
            // No callback is given, so the server's answer is not looked at.
            ServiceLauncher.sendTextRequest(context, params, null);
        }
    }

    public static void setCallback(ActionListener callback) {
        ActionDispatcher.setCallback(callback);
    }

    public static void setStateListener(ActionListener listener) {
        ActionDispatcher.setStateListener(listener);
    }

    /**
     * Ad place ids come from the app's meta-data "BDGameAdPlaceId_<TYPE>", and only when ads are
     * enabled in the settings.
     */
    public static String getAdPlaceId(BDGameSDK.AdPlaceIdType type) {
        PlatformManager manager = PlatformManager.getInstance();
        // Returns null when ads are off or before any context exists. Otherwise the meta-data key
        // is the prefix followed by the type's exact name().
        if (!manager.isAdsEnabled() || manager.getContext() == null) {
            return null;
        }
        return ProtocolContext.getInstance().getChannelParam(manager.getContext(),
                "BDGameAdPlaceId_" + type.name());
    }

    public static boolean isForeground(Activity activity) {
        // Needs both this activity to be alive and some activity of the app to be between onStart
        // and onStop.
        return activity != null && !activity.isFinishing()
                && PlatformManager.getInstance().isAppForeground();
    }

    /**
     * Removes the float icon.
     */
    public static void release() {
        // Setting the field to null after release makes a second call do nothing.
        if (floatWindow != null) {
            floatWindow.release();
            floatWindow = null;
        }
    }

    /**
     * Closes what the platform shows (the float icon) after the session ended.
     */
    public static void close() {
        release();
    }

    private static boolean showFloatWindow(Activity activity) {
        // Releasing first keeps two icons from existing at once; if the constructor throws, no
        // icon remains and false is returned.
        release();
        try {
            floatWindow = new FloatWindow(activity);
            return true;
        } catch (RuntimeException e) {
            floatWindow = null;
            return false;
        }
    }

    private static void fetchOperateInfo(Context context, final ICallback<OperateInfo> callback) {
        // Sends 2 for landscape, otherwise 1.
        ServiceLauncher.sendCodeRequest(context,
                PlatformManager.getInstance().isHorizontalScreen() ? PlatformConfig.ORIENTATION_LANDSCAPE
                        : PlatformConfig.ORIENTATION_PORTRAIT,
                new ICallback<OperateInfo>() {
                    @Override
                    public void onCallback(int code, String msg, OperateInfo info) {
                        // Only a successful answer overwrites bubbleInfo; a failed fetch leaves it
                        // as it was.
                        if (code == 0 && info != null) {
                            FloatWindow.bubbleInfo = info;
                        }
                        // The caller hears every answer, whether it succeeded or not.
                        callback.onCallback(code, msg, info);
                    }
                });
    }

    private static void answer(final ActionListener listener, final String json) {
        // With no listener, the answer is dropped.
        if (listener == null) {
            return;
        }
        // On the main thread the listener runs before the calling method returns; from other
        // threads, such as the request executor, it is posted.
        if (ThreadUtil.isMainThread()) {
            listener.onCallback(json);
        } else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCallback(json);
                }
            });
        }
    }
}
