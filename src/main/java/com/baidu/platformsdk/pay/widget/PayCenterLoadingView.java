/*
 * A vertical, centred view with three children (spinner, error text and retry button) that
 * switches between a loading state and an error state, starting in loading. The error flag records
 * which state is showing. Pressing retry with a listener set returns the view to loading before
 * onRetry is called, so the listener starts from the loading state and can call showError again if
 * the retry fails.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;

/**
 * Loading state of a pay center page: a spinner while loading, or an error text with a retry
 * button.
 */
public class PayCenterLoadingView extends LinearLayout {

    public interface RetryListener {
        void onRetry();
    }

    private ProgressBar progressBar;
    private TextView errorText;
    private Button retryButton;
    private RetryListener retryListener;
    /**
     * True only from showError until the next showLoading or hideLoading.
     */
    private boolean error;

    public PayCenterLoadingView(Context context) {
        this(context, null);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        errorText = new TextView(context);
        errorText.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText(ResourceUtil.getString(context, "bdp_paycenter_btn_retry"));
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing and the error stays on screen.
                if (retryListener != null) {
                    showLoading();
                    retryListener.onRetry();
                }
            }
        });
        addView(progressBar);
        addView(errorText);
        addView(retryButton);
        showLoading();
    }

    /**
     * show and hide simply call showLoading and hideLoading.
     */
    public void show() {
        showLoading();
    }

    public void hide() {
        hideLoading();
    }

    public void showLoading() {
        error = false;
        progressBar.setVisibility(VISIBLE);
        errorText.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        error = false;
        // Only the whole view is hidden; the children keep their visibility until the next
        // showLoading or showError sets it.
        setVisibility(GONE);
    }

    public void showError() {
        error = true;
        progressBar.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * Sets the text before switching to the error state; plain showError keeps whatever text was
     * set last.
     */
    public void showError(String message) {
        errorText.setText(message);
        showError();
    }

    public boolean isError() {
        return error;
    }

    public void setBtnText(String text) {
        retryButton.setText(text);
    }

    public void setOnRetryListener(RetryListener listener) {
        retryListener = listener;
    }
}
