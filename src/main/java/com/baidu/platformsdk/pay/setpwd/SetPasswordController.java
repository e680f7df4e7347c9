/*
 * Drives the set-password page: it builds the page for either orientation and relays the view's
 * actions to two optional callbacks. A confirmed password goes to the PayDialogCallback's
 * onPrepay, skip goes to onChannelPay and retry goes to the SimpleCallback. Cancel and reload both
 * end the flow through onPayFinished(null).
 */
package com.baidu.platformsdk.pay.setpwd;

import android.os.Bundle;

import com.baidu.platformsdk.listener.SimpleCallback;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.PageController;
import com.baidu.platformsdk.pay.ui.PayCenterController;

public class SetPasswordController extends PayCenterController {
    private SimpleCallback listener;
    private String payPassword;
    private String accessToken;
    private PayDialogCallback callback;

    public SetPasswordController(ControllerStack stack) {
        super(stack);
    }

    @Override
    protected PageController createLandscapePage(ControllerStack stack) {
        SetPasswordView page = new SetPasswordView(stack, this);
        page.setUseAlternateLayout(true);
        return page;
    }

    @Override
    protected PageController createPortraitPage(ControllerStack stack) {
        SetPasswordView page = new SetPasswordView(stack, this);
        page.setUseAlternateLayout(false);
        return page;
    }

    @Override
    protected void onPayCancelled() {
        onPayFinished(null);
    }

    @Override
    public void onRetry() {
        if (listener != null) {
            listener.onEvent();
        }
    }

    /**
     * Reloading ends the flow exactly as a cancel does.
     */
    public void reload() {
        onPayCancelled();

    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Inclusive range, so a 5-character password fails and 6 or 16 pass. pwd must be non-null; the
     * view checks for emptiness before calling this.
     */
    public boolean isValidLength(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 16;
    }

    /**
     * Each notify method does nothing while no callback has been set.
     */
    public void notifySkip() {
        if (callback != null) {
            callback.onChannelPay();
        }
    }

    public void notifyPassword(String pwd) {
        if (callback != null) {
            callback.onPrepay(pwd);
        }
    }

    @Override
    protected void onEnter(boolean createPage, Bundle bundle) {
        super.onEnter(createPage, bundle);
    }

    public void setListener(SimpleCallback listener) {
        this.listener = listener;

    }

    public void setCallback(PayDialogCallback callback) {
        this.callback = callback;

    }
}
