/*
 * Runs the exit flow: showExitDialog asks the server for exit-ad content through
 * PreviousTagRequest, then shows an ExitAdDialog built from the reply, or goes straight to
 * destroyAndExit when the reply is unusable. The static lastClickTime is shared by every caller
 * and keeps repeated taps from starting the flow again.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.gamesdk.flow.GameSdkManager;
import com.baidu.platform.ExitAction;
import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.RequestExecutor;

public class GameExitHelper {

    /**
     * Time of the last accepted showExitDialog call, in milliseconds; for example, a call 400 ms
     * after the previous one returns without sending a request.
     */
    public static long lastClickTime;

    public static void showExitDialog(final Activity activity, final OnGameExitListener listener) {
        // ignore repeated calls within one second
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();

        requestPreviousTag(activity, new ICallback<String>() {

            public void onExitResult(int resultCode, String resultDesc, String extraData) {
                try {
                    // Only a success code with a body that mentions a "type" key gets the dialog;
                    // an error code, a null body or any other body exits without it.
                    if (resultCode == 0 && extraData != null && extraData.contains("\"type\"")) {
                        ExitAdDialog exitDialog = new ExitAdDialog(activity, extraData, listener);
                        exitDialog.show();
                    } else {
                        GameExitHelper.destroyAndExit(activity, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCallback(int code, String desc, String result) {
                onExitResult(code, desc, result);
            }
        });
    }

    /**
     * Sends the request asynchronously, with the login user name value passed as the request's
     * access token; it returns true whatever the outcome.
     */
    public static boolean requestPreviousTag(Context context, ICallback<String> callback) {
        PreviousTagRequest request = PreviousTagRequest.create(context,
                LoginManager.getInstance().getLoginUserNameValue());

        RequestExecutor.getInstance().sendAsync(request, CallbackAdapter.wrap(callback));

        return true;
    }

    public static void exitGame(final Activity activity, final OnGameExitListener listener) {
        showExitDialog(activity, listener);
    }

    /**
     * Registers an exit action with GameSdkManager; when its onExit runs, the listener, if there
     * is one, is told before BDGameSDK.destroy() is called.
     */
    public static void destroyAndExit(final Activity activity, final OnGameExitListener listener) {
        GameSdkManager.registerCallback(activity, new ExitAction() {

            @Override
            public void onExit() {
                if (listener != null) {
                    listener.onGameExit();
                }
                BDGameSDK.destroy();
            }
        });
    }
}
