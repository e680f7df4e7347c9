/*
 * Amount-and-price dialog for card payments, with a width that comes from the screen size. Each
 * setter stores its raw value and a formatted, partly highlighted string, then writes it at once
 * if the views already exist. bindViews runs on the first show and applies whatever was stored
 * earlier, so values can be set before or after showing. The exchange tip row stays hidden until a
 * tip is given.
 */
package com.baidu.platformsdk.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.pay.model.PayTips;

public class PayCenterExtendDialog extends PayCenterBaseDialog {

    /**
     * Selects which card-name string setCardAmount puts in the total-amount text.
     */
    public enum CardType {
        GameCard,
        MobileCard
    }

    private TextView totalAmountView;
    private TextView goodsPriceView;
    private TextView beanSaveView;
    private LinearLayout exchangeTipLayout;
    private TextView exchangeTipView;

    private Button ensureButton;
    private Button cancelButton;

    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    private String amount;
    /**
     * Stays null until setCardAmount runs, and allAmountText is built only once it has a value.
     */
    private String cardName = null;
    private String price;
    private String beanSave;

    private String exchangeTip;

    /**
     * Each formatted text stays null until its setter runs, and bindViews skips each null one.
     */
    private String allAmountText = null;
    private String priceText;
    private String beanSaveText;
    private String failBeanText;
    private String failBean;

    public PayCenterExtendDialog(Context context) {
        super(context);
    }

    private void bindViews(View view) {
        totalAmountView = (TextView) view.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_all_amount"));
        goodsPriceView = (TextView) view.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_good_price"));
        beanSaveView = (TextView) view.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_baidubean_save"));
        ensureButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_btn_dialog_cancel"));
        exchangeTipLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_layout_dialog_exchange_tips"));
        exchangeTipView = (TextView) view.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_exchange_tips"));

        // Hidden first so that the tip row appears only when a tip was stored.
        exchangeTipLayout.setVisibility(View.GONE);
        if (allAmountText != null) {
            // The highlight covers the amount after a prefix of 3 characters plus the card name: a
            // 4-character card name with amount "50" colours characters 7 to 9.
            PayTips.highlightText(totalAmountView, allAmountText,
                    ResourceUtil.getColor(context, "bdp_color_ff3300"), 3 + cardName.length(),
                    3 + cardName.length() + amount.length());
        }

        if (priceText != null) {
            PayTips.highlightText(goodsPriceView, priceText,
                    ResourceUtil.getColor(context, "bdp_color_ff3300"), 5, 5 + price.length());
        }

        if (beanSaveText != null) {
            PayTips.highlightText(beanSaveView, beanSaveText,
                    ResourceUtil.getColor(context, "bdp_color_ff3300"), 5, 5 + beanSave.length());
        }

        // Runs after the bean-save text, so when both are stored the fail text is what the shared
        // view shows.
        if (failBeanText != null) {
            PayTips.highlightText(beanSaveView, failBeanText,
                    ResourceUtil.getColor(context, "bdp_color_ff3300"), 13, 13 + failBean.length());
        }
        
        if (exchangeTip != null) {
            exchangeTipLayout.setVisibility(View.VISIBLE);
            exchangeTipView.setText(exchangeTip);
        }
        
        if (ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }

        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_layout_dialog_extend"), null);
        // Called through setupWindow on the first show; the views exist only from here on.
        bindViews(view);
        return view;
    }

    public void setEnsureListener(View.OnClickListener listener) {
        this.ensureListener = listener;
        // A null listener here replaces the one already on the button.
        if (ensureButton != null) {
            ensureButton.setOnClickListener(listener);
        }
    }

    /**
     * Calling again with a new amount reformats and re-highlights the total text.
     */
    public void setCardAmount(CardType cardType, String amount) {
        this.amount = amount;
        // bindViews also uses the card name chosen here to compute where the highlight starts.
        switch (cardType) {
            case GameCard:
                cardName = ResourceUtil.getString(context, "bdp_paycenter_game_card");
                break;
            case MobileCard:
                cardName = ResourceUtil.getString(context, "bdp_paycenter_phone_card");
                break;
        }

        if (cardName != null) {
            allAmountText = String.format(ResourceUtil.getString(context,
                    "bdp_paycenter_tip_pay_dialog_all_amount"), cardName, this.amount);
            if (totalAmountView != null) {
                PayTips.highlightText(totalAmountView, allAmountText,
                        ResourceUtil.getColor(context, "bdp_color_ff3300"), 3 + cardName.length(),
                        3 + cardName.length() + this.amount.length());
            }
        }
    }

    public void setPrice(String price) {
        this.price = price;
        // Example: price "6.00" highlights characters 5 to 9 of the formatted text.
        priceText = String.format(ResourceUtil.getString(context,
                "bdp_paycenter_tip_pay_dialog_good_price"), price);
        if (goodsPriceView != null) {
            PayTips.highlightText(goodsPriceView, priceText,
                    ResourceUtil.getColor(context, "bdp_color_ff3300"), 5, 5 + this.price.length());
        }
    }

    @Override
    protected boolean isFullWidth() {
        // False makes adjustSize use the width computed from the screen size and orientation.
        return false;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        }
    }

    public void setBeanSave(String beanSave) {
        // Formatted before beanSave is stored; the highlight starts at offset 5, as for the price.
        beanSaveText = String.format(ResourceUtil.getString(context,
                "bdp_paycenter_tip_pay_dialog_baiduben_save"), beanSave);
        this.beanSave = beanSave;
        if (beanSaveView != null) {
            PayTips.highlightText(beanSaveView, beanSaveText,
                    ResourceUtil.getColor(context, "bdp_color_ff3300"), 5, 5 + this.beanSave.length());
        }
    }

    public void setFailBeanSave(String failBeanSave) {
        // The highlight for this text starts at offset 13; for example, "30" covers characters 13
        // to 15.
        failBeanText = String.format(ResourceUtil.getString(context,
                "bdp_paycenter_tip_pay_dialog_failpay_baidubean"), failBeanSave);
        this.failBean = failBeanSave;
        // Writes to the bean-save view and replaces any bean-save text already there.
        if (beanSaveView != null) {
            PayTips.highlightText(beanSaveView, failBeanText,
                    ResourceUtil.getColor(context, "bdp_color_ff3300"), 13, 13 + failBean.length());
        }
    }

    public void setExchangeTip(String exchangeTip) {
        // The row is made visible here, and no setter hides it again.
        this.exchangeTip = exchangeTip;
        if (exchangeTipLayout != null) {
            exchangeTipLayout.setVisibility(View.VISIBLE);
            exchangeTipView.setText(this.exchangeTip);
        }
    }

    /**
     * Only constructs the dialog; values are set on the built instance.
     */
    public static class Builder {

        private PayCenterExtendDialog dialog;

        public Builder(Context context) {
            dialog = new PayCenterExtendDialog(context);
        }

        public PayCenterExtendDialog build() {
            return dialog;
        }
    }

}
