/*
 * Keeps a wait dialog's text in a field and pushes it to the TextView through applyMessage, both
 * when the view is built and on every loadStatusShow, so text given before the view exists still
 * appears once it does.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;

/**
 * Modal "please wait" dialog with a spinner and a message; without a message the default
 * loading text shows.
 */
public class LoadingDialog extends BaseDialog {

    private TextView messageView;
    private String message;

    public LoadingDialog(Context context) {
        super(context);
        // Back key and outside taps do not close it; only loadStatusHide does.
        setCancelable(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_dialog_loading"), null);
        messageView = (TextView) root.findViewById(ResourceUtil.getViewId(context, "txtLoading"));
        applyMessage();
        return root;
    }

    public void loadStatusShow(String text) {
        message = text;
        applyMessage();
        // Calling it while the dialog is shown only changes the text; show is not repeated.
        if (!isShowing()) {
            show();
        }
    }

    public void loadStatusShow(int stringResourceId) {
        loadStatusShow(context.getString(stringResourceId));
    }

    public void loadStatusHide() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void applyMessage() {
        // Null until onInflateView has run; the stored message is applied at that point.
        if (messageView == null) {
            return;
        }
        if (message == null) {
            messageView.setText(ResourceUtil.getStringId(context, "bdp_dialog_loading"));
        } else {
            messageView.setText(message);
        }
    }
}
