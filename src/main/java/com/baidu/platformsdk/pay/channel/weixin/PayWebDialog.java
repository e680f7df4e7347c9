/*
 * Shows a Weixin H5 payment page in a WebView dialog and asks the user to confirm the outcome by
 * hand. show() first opens the dialog, then shrinks its window to a single pixel so the page loads
 * while staying almost invisible. A second later it opens a ConfirmDialog. Each choice there, or
 * cancelling it, goes through notifyResult, which passes a code and message to the PayCallback
 * given at construction and closes this dialog.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platformsdk.utils.WebViewUtils;
import com.baidu.platformsdk.widget.BaseDialog;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.PayCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信H5购买web页面
 *
 */
public class PayWebDialog extends BaseDialog {

    /**
     * Address of the payment page; onInflateView passes it to createWebView.
     */
    String url;
    PayCallback callback;

    public PayWebDialog(Context context, String url, PayCallback callback) {
        super(context);
        this.url = url;
        this.callback = callback;
    }

    /**
     * Returns null when the url is empty, so no WebView is loaded. Otherwise it configures the
     * WebView with the context cast to Activity, so the dialog must be built with an Activity
     * context or the cast throws.
     */
    public View createWebView(String url) {
        WebView webView = new WebView(context);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        WebViewUtils.configure((Activity)context, webView);
        Map<String, String> map = new HashMap<String, String>();
        // Extra headers given to loadUrl go with this request, so the page gets a fixed Referer.
        map.put("Referer", "http://www.example ");
        webView.loadUrl(url, map);
        return webView;
    }

    public void hideWindow() {
        try {
            // A 1x1 layout keeps the dialog showing, and the page loading, without covering the
            // screen; any failure is only printed.
            getWindow().setLayout(1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback always runs first. dismiss() is skipped when the dialog is already gone, so a
     * late call only reports the result.
     */
    public void notifyResult(int resultCode, String message) {
        callback.onResult(resultCode, message);
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        return createWebView(url);
    }

    @Override
    public void show() {
        // super.show() must come first so the window exists before hideWindow resizes it.
        super.show();
        hideWindow();
        Handler handler = new Handler(Looper.getMainLooper());
        // The one-second delay on the main looper gives the page time to load before the user is
        // asked; the Runnable reads this dialog's context and owner activity when it runs.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent("请确认支付完成情况");
                dialog.setButtonB("支付完成", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Code 0 is the success code; WeixinWalletChannel.toPayResult maps it to
                        // success.
                        notifyResult(0, "支付成功");
                        dialog.dismiss();
                    }
                });
                dialog.setButtonA("支付未完成", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Code 2 maps to fail in WeixinWalletChannel.toPayResult.
                        notifyResult(2, "支付未完成");
                        dialog.dismiss();
                    }
                }, ConfirmDialog.ButtonType.notSuggestion);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the confirm dialog reports the same code and message as the
                        // "not completed" button.
                        notifyResult(2, "支付未完成");
                    }
                });
                // If the owner activity has finished, the confirm dialog is not shown and no
                // result reaches the callback.
                if (!ActivityUtils.isActivityFinished(getOwnerActivity())) {
                    dialog.show();
                }
            }
        }, 1000);
    }
}
