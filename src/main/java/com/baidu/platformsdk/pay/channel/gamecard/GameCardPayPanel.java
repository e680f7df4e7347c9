/*
 * Input page for game card payment, backed by a GameCardPayMode that supplies the card types,
 * amounts, length rules and texts. selectedIndex picks the card type and selectedAmountId the
 * amount; the amount id equals the index of its amount view, so both are plain list positions. The
 * content hooks find views, choose the starting amount and wire the pay button, and bindViews then
 * repaints the card types, amounts, hints and title from the current selection. The pay button
 * checks the trimmed number and password against the type's allowed lengths before handing the
 * selection to payData.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.ui.PayCenterContentPage;
import com.baidu.platformsdk.pay.widget.AmountPanel;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.InputUtils;
import com.baidu.platformsdk.utils.OrientationUtils;

import java.util.List;

public class GameCardPayPanel extends PayCenterContentPage {
    /**
     * 当前支付通道索引号
     */
    private int selectedIndex = 0;
    /**
     * 当前选择的金额
     */
    private int selectedAmountId = 0;

    /** 处理数据类型 **/
    private GameCardPayMode payData;

    //金额列表
    private String[] amounts;

    //标题栏
    private TextView titleText;
    //标题栏内容
    private TextView contentText;
    //剩余充值金额
    private LinearLayout surplusInfoLayout;
    //剩余充值金额内容
    private TextView surplusInfoText;
    /**
     * Shows the card info title; showCardInfoTitle highlights its leading tip part.
     */
    private TextView sweetInfoText;
    //具体金额容器
    private AmountPanel amountPanel;
    //卡号内容
    private EditText cardNumberEdit;
    //卡密内容
    private EditText cardPwdEdit;
    //确认支付
    private Button payButton;
    //支持的商品名称列表容器
    private ViewGroup amountItems;

    //商品列表
    private ScrollView itemsScroll;
    //当前商品信息
    private LinearLayout currentItemsLayout;
    // 商品名
    private TextView currentItemName;

    public GameCardPayPanel(ControllerStack controller, GameCardPayMode payData) {
        super(controller, payData);
        // The superclass also receives payData; this typed reference is kept to call the game-card
        // methods.
        this.payData = payData;
    }

    private void refreshInputs() {
        // Clears both fields and resets their hints, so any card data already typed is lost each
        // time the selection is redrawn.
        refreshCardNumberHint();
        refreshCardPwdHint();
    }

    private void refreshCardNumberHint() {
        cardNumberEdit.setText("");

        List<Integer> numberLengths = payData.getCardNumberLengths(selectedIndex);
        StringBuffer hint = new StringBuffer(ResourceUtil.getString(activity, "bdp_paycenter_pay_card_number_limit"));
        // The exact length goes into the hint only when the type allows exactly one length. For
        // example, allowed [16] adds a hint formatted with 16, while [15, 17] or null keeps the
        // plain hint.
        if (hasSingleLength(numberLengths)) {
            hint.append("(" + String.format(ResourceUtil.getString(activity, "bdp_paycenter_tip_card_number"), numberLengths.get(0)) + ")");
        }
        cardNumberEdit.setHint(hint);
        cardNumberEdit.setHintTextColor(ResourceUtil.getColor(activity, "bdp_color_text_hint"));
    }

    private void refreshCardPwdHint() {
        cardPwdEdit.setText("");

        List<Integer> pwdLengths = payData.getCardPwdLengths(selectedIndex);
        StringBuffer hint = new StringBuffer(ResourceUtil.getString(activity, "bdp_paycenter_pay_card_pwd_limit"));
        // Same rule as the number hint, applied to the type's password lengths.
        if (hasSingleLength(pwdLengths)) {
            hint.append("(" + String.format(ResourceUtil.getString(activity, "bdp_paycenter_tip_card_pass"), pwdLengths.get(0)) + ")");
        }
        cardPwdEdit.setHint(hint);
        cardPwdEdit.setHintTextColor(ResourceUtil.getColor(activity, "bdp_color_text_hint"));
    }

    private boolean hasSingleLength(List<Integer> lengths) {
        return lengths != null && lengths.size() == 1;
    }

    private void onAmountSelected(View view) {
        // The view id is the amount's list index, set in refreshAmounts, so it doubles as the
        // selected amount.
        selectedAmountId = view.getId();
        amountPanel.setViewClickBg(view);

        boolean enough = payData.isEnough(selectedIndex, view.getId());
        // Picks the enough or not-enough text for this type and amount, then highlights the range
        // from 1 to label.length() - 1.
        String label = ResourceUtil.getString(activity, enough ? "bdp_paycenter_tip_pay_info_inaccount" : "bdp_paycenter_tip_unpay_info_inaccount");
        PayTips.highlightTextAlt(surplusInfoText, label, ResourceUtil.getColor(activity, "bdp_color_666666"), 1, label.length() - 1);
    }

    private boolean checkCardNumber(String input) {
        List<Integer> numberLengths = payData.getCardNumberLengths(selectedIndex);

        // Empty input fails before the length is checked. Otherwise StatusCodes.matchesCode must
        // accept the length against the type's allowed lengths, and any failure shows one toast
        // and returns false.
        if (TextUtils.isEmpty(input) || !StatusCodes.matchesCode(input.length(), numberLengths)) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity, "bdp_paycenter_pay_card_number_error"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //显示标题
    private void showCardInfoTitle(int pos) {
        //卡名称
        String tip = ResourceUtil.getString(activity, "bdp_paycenter_tip_card_info_title");
        // The tip text and the subtitle for card type pos are joined, and only the tip part, 0 to
        // tip.length(), is highlighted.
        String content = tip + payData.getSubtitle(pos);
        PayTips.highlightText(sweetInfoText, content, ResourceUtil.getColor(activity, "bdp_color_ff3300"), 0, tip.length());
    }

    private void toggleCurrentItems(boolean expanded) {
        // expanded is the layout's minimum-size flag. When it is true, the type list is hidden and
        // only the current card name shows; when it is false, the list shows and the name row is
        // hidden.
        currentItemName.setText(buildContent());

        itemsScroll.setVisibility(expanded ? View.GONE : View.VISIBLE);
        currentItemsLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    private boolean checkCardPwd(String input) {
        List<Integer> pwdLengths = payData.getCardPwdLengths(selectedIndex);

        if (TextUtils.isEmpty(input) || !StatusCodes.matchesCode(input.length(), pwdLengths)) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void updateTitle() {
        titleText.setText(payData.getSelectTips(selectedIndex));
        contentText.setText(payData.getBalanceText(selectedIndex));
    }

    private void inflateContent() {
        // The remaining-amount row only appears in card mode, which GameCardPayFlow sets for
        // positive-price orders.
        surplusInfoLayout.setVisibility(payData.isCardMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * In portrait orientation only, applies the input filter to both input fields.
     */
    private void configureInputs() {
        if (OrientationUtils.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
            InputUtils.configure(cardNumberEdit, activity);
            InputUtils.configure(cardPwdEdit, activity);
        }
    }

    private void refreshAmounts() {
        amounts = payData.getAmountLabels(selectedIndex);
        // Rebuilds the amount views from scratch for the current type; removeAllViews keeps old
        // views from piling up on each refresh.
        amountPanel.removeAllViews();

        for (int i = 0; i < amounts.length; i++) {
            TextView amountView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
            amountView.setId(i);
            amountView.setText(String.format(ResourceUtil.getString(activity, "bdp_paycenter_pay_money_unit"), amounts[i]));
            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAmountSelected(v);
                }
            });
            amountPanel.addView(amountView);

            // Only the view at selectedAmountId is marked as selected. If that id is past the end
            // of the new list, for example 5 with three amounts, no view is marked.
            if (i == selectedAmountId) {
                onAmountSelected(amountView);
            }
        }
    }

    @Override
    protected void onContentInflated(ViewGroup contentView) {
        // Every other method uses these lookups, so each id must exist in the inflated layout.
        amountPanel = (AmountPanel) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_line_feed_panel"));
        amountItems = (ViewGroup) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_card_types"));
        titleText = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_select_title"));
        contentText = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_select_content"));
        surplusInfoLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_tip_pay_surplus_info"));
        surplusInfoText = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_pay_surplus_info"));
        sweetInfoText = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_sweet_info"));
        cardNumberEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_et_card_number"));
        cardPwdEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_et_card_password"));
        payButton = (Button) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_game_card_pay"));
    }

    @Override
    protected void bindContent(ViewGroup contentView) {
        // With the alternate landscape layout, the item list views and the size listener are not
        // set up, so toggleCurrentItems is never triggered from here.
        if (isUseAlternateLayout()) {
            return;
        }

        itemsScroll = (ScrollView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_list_parent_sc"));
        currentItemsLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_curr_items"));
        currentItemName = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_curr_item_name"));

        setScreenSizeListener(new ScreenSizeObRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean sizeIsMin) {
                toggleCurrentItems(sizeIsMin);
            }
        });
    }

    @Override
    protected void prepareContent() {
        // Sets the starting amount index that refreshAmounts pre-selects.
        selectedAmountId = payData.findBestIndex(selectedIndex);
    }

    @Override
    protected void onContentReady() {
        inflateContent();

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Briefly disables the button so that quick repeated taps are absorbed.
                disableClickBriefly(v);

                String cardNumber = cardNumberEdit.getText().toString().trim();
                String cardPwd = cardPwdEdit.getText().toString().trim();

                // The number is checked first, and the password is not checked if the number
                // fails, so at most one error toast appears per tap.
                if (!checkCardNumber(cardNumber)) {
                    return;
                }
                if (!checkCardPwd(cardPwd)) {
                    return;
                }
                // Passes the card type and amount as list positions, together with the validated
                // inputs.
                payData.selectOption(selectedIndex, selectedAmountId, cardNumber, cardPwd);
            }
        });
        bindViews();
    }

    @Override
    protected int getAlternateLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    protected int getLayoutId() {
        String layoutId;
        // Nine or more card types use the full layout and fewer use the small-card one; for
        // example, 9 gives the full layout and 8 the small one.
        if (payData.getCount() >= 9) {
            layoutId = "bdp_paycenter_pay_body_game_card";
        } else {
            layoutId = "bdp_paycenter_pay_body_game_card_smallcard";
        }
        return ResourceUtil.getLayoutId(activity, layoutId);
    }

    protected String buildContent() {
        // Name of the selected card type, shown in the collapsed row by toggleCurrentItems.
        return payData.getCardName(selectedIndex);
    }

    /**
     * Every child of amountItems must be a TextView whose id equals its card type index.
     */
    protected void bindViews() {
        TextView itemView;
        //render payTypes
        for (int i = 0; i < amountItems.getChildCount(); i++) {
            itemView = (TextView) amountItems.getChildAt(i);
            //Note:因为selector会覆盖padding, 所以需要重新赋值
            int paddingB = itemView.getPaddingBottom();
            int paddingT = itemView.getPaddingTop();
            int paddingR = itemView.getPaddingRight();
            int paddingL = itemView.getPaddingLeft();
            // The selected type gets white text on the selector background; the others get black
            // text and a transparent background, colour 0.
            if (itemView.getId() == selectedIndex) {
                itemView.setTextColor(Color.WHITE);
                itemView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "bdp_paycenter_selector_info"));
            } else {
                itemView.setTextColor(Color.BLACK);
                itemView.setBackgroundColor(0);
            }
            itemView.setGravity(Gravity.CENTER);
            // Restores the padding that was saved before the background change.
            itemView.setPadding(paddingL, paddingT, paddingR, paddingB);
        }
        //render payItems
        refreshAmounts();
        // Runs after the type buttons so that amounts, title, hints and header all follow
        // selectedIndex.
        showCardInfoTitle(selectedIndex);
        refreshInputs();
        updateTitle();
        configureInputs();
    }

}
