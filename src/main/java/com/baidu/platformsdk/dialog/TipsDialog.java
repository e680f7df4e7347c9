/*
 * Builds a two-button message dialog from a layout and view ids looked up by name through
 * ResourceUtil. Taps on its cancel and OK views go to one caller-supplied OnButtonClickListener.
 * The content view is inflated once in the constructor, and show() then sets the window width.
 */
package com.baidu.platformsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.OrientationUtils;

/**
 * 消息提示框
 */

public class TipsDialog extends Dialog implements View.OnClickListener {

    private TextView contentText;
    private View cancelButton;
    private View okButton;
    private OnButtonClickListener listener;

    public TipsDialog(Context context) {
        // The theme is resolved by resource name at runtime, so a missing "bdp_dialog_style" only
        // shows up when the dialog is constructed.
        super(context, ResourceUtil.getStyleId(context, "bdp_dialog_style"));
        initView(context);
    }

    public void setDialogWidth() {
        // Width is 278 dp converted to pixels for the current screen density; height wraps the
        // content.
        getWindow().setLayout(OrientationUtils.dpToPx(this.getContext(), 278f),
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called from the constructor, so contentText and both buttons exist before any setter or
     * click can use them.
     */
    protected void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_tips_dialog"), null);
        contentText = (TextView) view.findViewById(ResourceUtil.getViewId(context, "bdpContentText"));
        cancelButton = view.findViewById(ResourceUtil.getViewId(context, "btnCancel"));
        cancelButton.setOnClickListener(this);
        okButton = view.findViewById(ResourceUtil.getViewId(context, "bdpOk"));
        okButton.setOnClickListener(this);
        setContentView(view);
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {

    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    @Override
    public void onClick(View view) {

        // With no listener set, taps on either button do nothing, and nothing here dismisses the
        // dialog.
        if (listener == null) {
            return;
        }
        if (view == cancelButton) {
            listener.onCancelClick();
        } else if (view == okButton) {
            listener.onOkClick();
        }
    }

    public interface OnButtonClickListener {
        void onCancelClick();
        void onOkClick();
    }

    @Override
    public void show() {
        super.show();
        // The width is applied on every show, after the window has been displayed.
        setDialogWidth();
    }
}
