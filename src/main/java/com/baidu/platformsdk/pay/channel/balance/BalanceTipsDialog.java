/*
 * Shows a full-width dialog with a tips text and a close button that dismisses it. The tips can be
 * set before or after the views exist: setTips stores the text and writes it into the view only
 * once it is bound, while createContentView inflates the layout, finds both views and applies any
 * stored text through setupWindow.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.pay.ui.PayCenterBaseDialog;
import com.baidu.platform.resource.ResourceUtil;

/**
 * 余额提示对话框
 */
public class BalanceTipsDialog extends PayCenterBaseDialog {

    private View closeButton;
    private TextView tipsView;
    private String amountText;
    private String tipsText;

    public BalanceTipsDialog(Context context) {
        super(context);
    }

    /**
     * 设置关闭按钮点击事件和提示文本
     */
    private void setupWindow() {
        // The dialog itself is the click listener, so the close button ends up in onClick, which
        // dismisses for any view.
        closeButton.setOnClickListener(this);
        if (tipsText != null) {
            tipsView.setText(tipsText);
        }
    }

    private void initViews(View contentView) {
        closeButton = contentView.findViewById(
                ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_close"));
        tipsView = (TextView) contentView.findViewById(
                ResourceUtil.getViewId(context, "bdp_paycenter_layout_balance_tips"));
        // Runs only after both views are looked up, because setupWindow uses them directly.
        setupWindow();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(ResourceUtil.getLayoutId(
                context, "bdp_paycenter_layout_dialog_balance_can_pay"), null);
        initViews(contentView);
        return contentView;
    }

    /**
     * 设置提示内容文本
     */
    public void setTips(String amount, String tips) {
        tipsText = tips;
        amountText = amount;
        // Before createContentView runs, tipsView is null, so the text is only kept in tipsText
        // and applied later by setupWindow.
        if (tipsView != null) tipsView.setText(tips);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
