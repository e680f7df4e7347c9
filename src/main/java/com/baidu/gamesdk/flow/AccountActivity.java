/*
 * Works as a two-step relay. show stores the callback in a static field and starts an instance
 * flagged as relay. That instance restarts its own intent for a result without the flag, and the
 * copy builds the controller stack and pushes the requested page. When the copy finishes, the
 * relay reads the code and text from the returned intent, hands them to the stored callback and
 * finishes itself. Because the callback slot is static, only one flow can be pending at a time.
 */
package com.baidu.gamesdk.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.BaseActivity;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.login.AccountInfo;
import com.baidu.platformsdk.login.AutoLoginViewController;
import com.baidu.platformsdk.login.BindPhoneCheckController;
import com.baidu.platformsdk.login.BindPhoneController;
import com.baidu.platformsdk.login2.AutoLoginInfo;

/**
 * Holds the account screens that BDGameSDK opens in process (login, bind phone, change the bound
 * phone) and hands the screens' result to the caller's callback. Started as a relay that starts
 * itself for the result, as the screens report through the activity result.
 */
public class AccountActivity extends BaseActivity {

    static final String EXTRA_PAGE = "page";
    static final String EXTRA_RELAY = "relay";

    /**
     * Page values carried in EXTRA_PAGE; a missing or unknown value opens the regular login.
     */
    static final int PAGE_LOGIN = 0;
    static final int PAGE_LOGIN_LOCAL = 1;
    static final int PAGE_BIND_PHONE = 2;
    static final int PAGE_CHANGE_BIND_PHONE = 3;

    /** Code told when the screens are left without a result (back, close). */
    static final int RESULT_CANCELLED = -20;

    private static final int REQUEST_SCREENS = 1;

    /**
     * Static so that the relay instance can reach the callback show was given. A second show
     * before a result replaces it, and the first caller hears nothing.
     */
    private static IResponse<Void> pendingCallback;

    /**
     * Stays null in the relay instance, which is how onActivityResult tells the relay from the
     * screens instance.
     */
    private ControllerStack stack;

    static void show(Context context, int page, IResponse<Void> callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_RELAY, true);
        // Android needs NEW_TASK to start an activity from a non-activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public ControllerStack getViewControllerManager() {
        return stack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_RELAY, false)) {
            // After recreation the screens instance is already running, so starting it again would
            // stack a second copy.
            if (savedInstanceState == null) {
                Intent intent = new Intent(getIntent());
                // If the flag stayed, the copy would relay again instead of showing the screens.
                intent.removeExtra(EXTRA_RELAY);
                // Clears copied flags such as NEW_TASK; with that flag, Android returns a
                // cancelled result at once instead of waiting for the screens.
                intent.setFlags(0);
                startActivityForResult(intent, REQUEST_SCREENS);
            }
            return;
        }
        stack = createViewControllerManager();
        switch (getIntent().getIntExtra(EXTRA_PAGE, PAGE_LOGIN)) {
            case PAGE_BIND_PHONE:
                stack.push(new BindPhoneController(stack), null);
                break;
            case PAGE_CHANGE_BIND_PHONE:
                stack.push(new BindPhoneCheckController(stack), null);
                break;
            case PAGE_LOGIN_LOCAL:
                startLogin(true);
                break;
            default:
                startLogin(false);
                break;
        }
    }

    /**
     * The saved account signs in again at the server (its auto-login sign) when there is one; else
     * the one-key login (local: a guest account on this device) and from there the login choice.
     */
    private void startLogin(boolean local) {
        AutoLoginViewController controller = new AutoLoginViewController(stack);
        controller.oneKeyMode = local;
        stack.push(controller, null);
        AutoLoginInfo saved = AutoLoginInfo.loadSaved(this);
        if (saved != null) {
            controller.autoLogin(AccountInfo.fromLoginUser(saved, System.currentTimeMillis()));
        } else {
            controller.onLoginClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screens instance ignores results from its own children; only the relay forwards a
        // result.
        if (stack != null || requestCode != REQUEST_SCREENS) {
            return;
        }
        IResponse<Void> callback = pendingCallback;
        // Cleared before the call, so a callback that starts a new flow keeps the fresh callback
        // it set.
        pendingCallback = null;
        if (callback != null) {
            // No result intent means the screens were left, which gives -20; a missing code extra
            // also gives -20.
            if (data == null) {
                callback.onResponse(RESULT_CANCELLED, null, null);
            } else {
                callback.onResponse(data.getIntExtra("intent_key_callback_result_code", RESULT_CANCELLED),
                        data.getStringExtra("intent_key_callback_result_desc"), null);
            }
        }
        finish();
    }
}
