/*
 * Relays login, payment, account-change and float-view requests through a short-lived activity.
 * The static entry points store the caller's callback in a static slot and start this activity
 * with an action string. onCreate moves the callback into a ResultHandler, clears the slot, and
 * starts a fixed component in another package for a result, passing the action and its extras.
 * onActivityResult turns the returned code and description into a single callback call and
 * finishes. Only one request can be pending: a second start before onCreate overwrites the stored
 * callback.
 */
package com.baidu.gamesdk.flow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

public class ProxyActivity extends Activity {
    /**
     * Built in onCreate. onActivityResult depends on it, and that holds because onCreate finishes
     * without starting a target when no callback is pending.
     */
    private ResultHandler resultHandler;

    /**
     * Passed to the target as isAidlStart, and only for the float-view action.
     */
    public static boolean IS_AIDL_START = true;

    public static final String INTENT_KEY_PARAMS = "intent_key_params";

    /**
     * Single shared slot handed from a static entry point to the next onCreate. It is set before
     * startActivity and cleared as soon as it is taken.
     */
    private static IResponse<Void> pendingCallback;

    /**
     * Every start method launches the same target component with request code 0. The action string
     * in "params" tells the target what to do, and pay also forwards the order as a Parcelable.
     */
    private void startPay(PayOrderInfo payOrderInfo, String executeType) {
        Log.i("CallBackActivity", "startPay ");
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.baidu.platformsdk.wxpay",
                "com.baidu.gamesdk.impl.TempActivity");
        intent.setComponent(componentName);
        intent.putExtra("params", executeType);
        intent.putExtra("PayOrderInfo", payOrderInfo);
        startActivityForResult(intent, 0);
    }

    private void startLogin(String executeType) {
        Log.i("CallBackActivity", "startLogin ");
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.baidu.platformsdk.wxpay",
                "com.baidu.gamesdk.impl.TempActivity");
        intent.setComponent(componentName);
        intent.putExtra("params", executeType);
        startActivityForResult(intent, 0);
    }

    /**
     * Float view also forwards the AIDL flag, the toggle, the URL and the H5 string unchanged.
     */
    private void startFloatView(String executeType, int downOnOff, String url, String buildH5) {
        Log.i("CallBackActivity", "startShowFloatView ");
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.baidu.platformsdk.wxpay",
                "com.baidu.gamesdk.impl.TempActivity");
        intent.setComponent(componentName);
        intent.putExtra("isAidlStart", IS_AIDL_START);
        intent.putExtra("params", executeType);
        intent.putExtra("downOnOff", downOnOff);
        intent.putExtra("url", url);
        intent.putExtra("buildH5", buildH5);
        startActivityForResult(intent, 0);
    }

    private void startChangeAccount(String executeType) {
        Log.i("CallBackActivity", "change_account ");
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.baidu.platformsdk.wxpay",
                "com.baidu.gamesdk.impl.TempActivity");
        intent.setComponent(componentName);
        intent.putExtra("params", executeType);
        startActivityForResult(intent, 0);
    }

    /**
     * The callback is stored before startActivity because onCreate reads it and finishes at once
     * when it is null.
     */
    public static void changeAccount(Context context, String data, IResponse<Void> cb) {
        Intent proxy = new Intent(context, ProxyActivity.class);
        proxy.putExtra(INTENT_KEY_PARAMS, "change_account");
        ProxyActivity.pendingCallback = cb;
        context.startActivity(proxy);
    }

    public static void login(Context context, String data, IResponse<Void> cb) {
        Intent proxy = new Intent(context, ProxyActivity.class);
        proxy.putExtra(INTENT_KEY_PARAMS, "login");
        ProxyActivity.pendingCallback = cb;
        context.startActivity(proxy);
    }

    /**
     * The order info travels in the proxy Intent and is read back in onCreate with
     * getParcelableExtra.
     */
    public static void pay(Activity activity, PayOrderInfo payOrderInfo, IResponse<Void> cb) {
        Intent proxy = new Intent(activity, ProxyActivity.class);
        proxy.putExtra(INTENT_KEY_PARAMS, "pay");
        proxy.putExtra("PayOrderInfo", payOrderInfo);

        ProxyActivity.pendingCallback = cb;
        activity.startActivity(proxy);
    }

    public static void showFloatView(Activity activity, int downOnOff, String url, String buildH5, IResponse<Void> cb) {
        Log.i("CallBackActivity", "showFloatView ");
        Intent proxy = new Intent(activity, ProxyActivity.class);
        proxy.putExtra(INTENT_KEY_PARAMS, "float_view");
        proxy.putExtra("downOnOff", downOnOff);
        proxy.putExtra("url", url);
        proxy.putExtra("buildH5", buildH5);

        ProxyActivity.pendingCallback = cb;

        activity.startActivity(proxy);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A missing "resultCode" extra reads as 1. When data is null, as when the target is
            // cancelled without a result Intent, the callback is reported with the same code.
            int state = data.getIntExtra("resultCode", 1);
            String des = data.getStringExtra("resultDes");
            resultHandler.deliverResult(state, des);
        } else {
            resultHandler.deliverResult(1, null);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, since requestWindowFeature throws once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Started without a pending callback, the activity closes without launching any target.
        if (ProxyActivity.pendingCallback == null) {
            finish();
            return;
        } else {
            resultHandler = ResultHandler.create(this, ProxyActivity.pendingCallback);
            // Clearing the slot keeps one request's callback from being delivered to a later
            // proxy.
            ProxyActivity.pendingCallback = null;
        }

        String executeType = null;
        if (getIntent() != null) {
            executeType = getIntent().getStringExtra(INTENT_KEY_PARAMS);
        }
        // A missing or unrecognised action launches no target.
        if (!TextUtils.isEmpty(executeType)) {
            if (executeType.equals("pay")) {
                PayOrderInfo payOrderInfo = getIntent().getParcelableExtra("PayOrderInfo");
                startPay(payOrderInfo, executeType);
            } else if (executeType.equals("login")) {
                startLogin(executeType);
            } else if (executeType.equals("float_view")) {
                // downOnOff falls back to 0 when the extra is absent.
                startFloatView(executeType, getIntent().getIntExtra("downOnOff", 0),
                        getIntent().getStringExtra("url"), getIntent().getStringExtra("buildH5"));
            } else if (executeType.equals("change_account")) {
                startChangeAccount(executeType);
            }
        }
    }

    private static class ResultHandler {
        private Activity activity;
        private IResponse<Void> response;

        public static ResultHandler create(Activity activity, IResponse<Void> cb) {
            ResultHandler handler = new ResultHandler();
            handler.activity = activity;
            handler.response = cb;
            return handler;
        }

        /**
         * Reports once, then finishes the proxy unless it is already finishing, which returns the
         * user to the caller's activity.
         */
        public void deliverResult(int code, String msg) {
            response.onResponse(code, msg, null);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
