/*
 * Failure dialog for a guest upgrade, with a message, a change-account button, a sign-in button
 * and a close image. Its setters store values that onInflateView applies on the first show. They
 * must be called before show; a later call changes nothing on screen.
 */
package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;

/**
 * Tells a guest that the upgrade failed (the chosen account is taken) and offers to change the
 * account or to sign in with the chosen one. Setters take effect when the dialog is shown.
 */
public class GuestUpgradeFailedDialog extends BaseDialog {

    private String content;
    /**
     * The change-account button shows unless setAccountChangeListener passes false.
     */
    private boolean accountChangeVisible = true;
    private View.OnClickListener accountChangeListener;
    private View.OnClickListener accountLoginListener;
    private View.OnClickListener closeListener;

    public GuestUpgradeFailedDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_dialog_guest_upgrade_failed"), null);
        ((TextView) view.findViewById(ResourceUtil.getViewId(context, "txtContent"))).setText(content);
        View change = view.findViewById(ResourceUtil.getViewId(context, "btnChangeAccount"));
        change.setVisibility(accountChangeVisible ? View.VISIBLE : View.GONE);
        change.setOnClickListener(accountChangeListener);
        view.findViewById(ResourceUtil.getViewId(context, "btnLoginAccount")).setOnClickListener(accountLoginListener);
        // Without a close listener the image does nothing, though the back key can still cancel
        // the dialog, since it stays cancelable.
        view.findViewById(ResourceUtil.getViewId(context, "imgClose")).setOnClickListener(closeListener);
        return view;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAccountChangeListener(boolean visible, View.OnClickListener listener) {
        // Visibility and listener are set together, so hiding the button also replaces its
        // listener.
        this.accountChangeVisible = visible;
        this.accountChangeListener = listener;
    }

    public void setAccountLoginListener(View.OnClickListener listener) {
        this.accountLoginListener = listener;
    }

    public void setColseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }
}
