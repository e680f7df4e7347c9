/*
 * pay() stores the callback in a static field and starts this Activity with the order JSON.
 * onCreate forwards that JSON to the plug-in's pay action. onActivityResult, or a failed start,
 * turns the outcome into a code for deliver, which answers the callback once and finishes.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a WeChat pay order to the pay plug-in app (package com.baidu.gameplugin), which runs the
 * WeChat client, and reports the plug-in's answer to the PayCallback given to pay().
 */
public class PayActivity extends Activity {

    public static final String PLUGIN_PACKAGE = "com.baidu.gameplugin";
    public static final String ACTION_PAY = "com.baidu.gameplugin.action.WXPAY";
    public static final String EXTRA_PAY_INFO = "payinfo";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MESSAGE = "message";

    private static final int REQUEST_PAY = 1;

    /**
     * Shared by pay and deliver; a later pay() replaces it, and deliver clears it before calling,
     * so each callback gets at most one answer.
     */
    private static PayCallback pendingCallback;

    public static void pay(Activity activity, String jsonInfo, PayCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(EXTRA_PAY_INFO, jsonInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated Activity has already sent the request; sending it again would open the
        // plug-in a second time, and the pending result still comes to onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(ACTION_PAY);
        intent.setPackage(PLUGIN_PACKAGE);
        intent.putExtra(EXTRA_PAY_INFO, getIntent().getStringExtra(EXTRA_PAY_INFO));
        try {
            startActivityForResult(intent, REQUEST_PAY);
        } catch (ActivityNotFoundException e) {
            deliver(2, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PAY) {
            return;
        }
        // Without an answer from the plug-in the pay counts as cancelled.
        if (resultCode != RESULT_OK || data == null) {
            deliver(3, null);
        } else {
            // An answer without a code counts as failed (2).
            deliver(data.getIntExtra(EXTRA_CODE, 2), data.getStringExtra(EXTRA_MESSAGE));
        }
    }

    private void deliver(int code, String message) {
        PayCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onResult(code, message);
        }
        finish();
    }
}
