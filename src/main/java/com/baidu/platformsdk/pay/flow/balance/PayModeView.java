/*
 * Builds the checkout panel for a fixed-amount order. It inflates a layout holding order details,
 * up to two quick-pick pay channel tiles plus a "more" tile, a voucher row and a coin auto-deduct
 * checkbox. The constructor inflates the layout, wires the listeners in initViews, then fills the
 * views from PayFlowCenter in bindData. bindData also selects the first channel and computes the
 * amounts. A single VoucherBalance is shared state: the checkbox switches auto-deduct, the voucher
 * choice sets its percent, and refreshAmount recomputes the payable amount. When that amount is
 * zero, the channel tiles are greyed out and disabled. Voucher and channel-list requests go to the
 * host's SelectionListener.
 */
package com.baidu.platformsdk.pay.flow.balance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.channellist.ChannelIcons;
import com.baidu.platformsdk.pay.channellist.ChannelSelector;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.order.VoucherInfo;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ClickUtils;
import com.baidu.platformsdk.utils.OrientationUtils;

import java.util.List;

/**
 * The inflated tree is exposed through getView, and all view lookups go through rootView.
 */
public class PayModeView extends LinearLayout implements View.OnClickListener,
        CashierPage.SelectionListener {
    private Context context;
    /**
     * This is the channel the pay button hands to selectChannel. It stays null when
     * setmCurrentGroup receives null, for example when no channels are listed.
     */
    private ChannelInfo currentGroup;
    private VoucherInfo currentVoucher;
    private ChannelSelector payGroup;
    /**
     * Taken from the voucher helper in the constructor. The bean checkbox, setmCurrentVoucher and
     * refreshAmount all change or read this same object.
     */
    private VoucherBalance amountCalculator;
    private CashierPage.SelectionListener callback;
    private PayFlowCenter payChannel;
    /**
     * Holds entries 0 and 1 of the presenter's display list. setmCurrentGroup may replace
     * firstGroup with a channel picked from the full list.
     */
    private ChannelInfo firstGroup;
    private ChannelInfo secondGroup;
    private TextView voucherReduceText;
    private BaseController listener;
    View rootView;
    private TextView goodsNameText;
    private TextView payMoneyText;
    private Button payButton;
    private TextView bankMoneyText;
    private View firstModeView;
    private View secondModeView;
    private View moreModeView;
    private TextView moreModeText;
    private LinearLayout channelLayout;
    private TextView firstModeText;
    private ImageView firstModeIcon;
    private ImageView firstModeSelectIcon;
    private View firstModeBackground;
    private ImageView firstModeMark;
    private TextView secondModeText;
    private ImageView secondModeIcon;
    private ImageView secondModeSelectIcon;
    private View secondModeBackground;
    private ImageView secondModeMark;
    private View beanLayout;//百度币view
    private CheckBox beanCheckBox;//百度币选择框
    private TextView beanContentText;
    private View beanDottedLine;//虚线
    private View voucherLayout;
    private List<ChannelInfo> channelGroups;
    /**
     * Remembers the last enable state, so that the first channel is selected again only when the
     * tiles go from disabled to enabled.
     */
    private boolean channelEnabled = false;
    private VoucherPayHelper payDataHolder;

    /**
     * The order matters. The helper and amountCalculator must exist before initViews, which calls
     * setAutoDeduct. rootView must be inflated before initViews looks up views. bindData comes
     * last because it writes into those views and uses the context field set in initViews.
     */
    public PayModeView(Context context, BaseController baseView, PayFlowCenter payChannel,
                       CashierPage.SelectionListener activity) {
        super(context);
        listener = baseView;
        this.payChannel = payChannel;
        payDataHolder = payChannel.getVoucherHelper();
        payChannel.getVoucherHelper();
        callback = activity;
        amountCalculator = payDataHolder.getVoucherState();
        boolean lanscape = OrientationUtils.isLandscape(getContext());
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "bdp_paycenter_view_fix_account_new"), null);
        initViews();
        bindData();
    }

    /**
     * context is assigned first because almost every lookup below resolves ids through it.
     */
    private final void initViews() {
        context = listener.getAppContext();

        goodsNameText = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_tv_goods_namenumber"));
        payMoneyText = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_tv_pay_money"));

        payButton = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_btn_pay"));
        payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VoucherBalance amountCalculator = PayModeView.this.amountCalculator;
                long balance = amountCalculator.balance;
                long usedAmount = amountCalculator.usedAmount;
                // Worked case: balance 1000, usedAmount 300, deduction 700. The first test fails
                // because 300 < 1000. The second gives 1000 - 300 - 700 = 0, so onProceed runs.
                // With a deduction of 500, 200 is still owed and the current channel is used. When
                // checkGuard is false, only the channel path can run.
                long deduction = amountCalculator.getDeduction();
                // Full voucher coverage is tested first, so the voucher path wins even when an
                // auto deduction would also cover the rest; only after that is the deduction
                // checked, and the channel payment runs only when money is still owed. An order
                // without a fixed price has its amount chosen on the channel's page.
                if (payChannel.checkGuard() && usedAmount >= balance) {
                    VoucherInfo selectedVoucher = amountCalculator.getSelectedVoucher();
                    // The helper's callback receives the voucher held by the calculator, not this
                    // view's currentVoucher field.
                    payDataHolder.getCallback().onVoucherSelected(selectedVoucher);
                } else if (payChannel.checkGuard() && balance - usedAmount - deduction <= 0) {
                    payDataHolder.getCallback().onProceed();
                } else {
                    // currentGroup is whichever tile was last selected, or a channel set through
                    // setmCurrentGroup.
                    payChannel.selectChannel(currentGroup);
                }
            }
        });

        bankMoneyText = rootView.findViewById(ResourceUtil.getViewId(context, "bd_payment_bankmoney"));

        voucherLayout = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_voucher_layout"));

        // The voucher row forwards through onVoucherRequested to the host listener, so the host
        // decides how vouchers are chosen.
        voucherLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onVoucherRequested();
            }
        });

        firstModeView = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_paymod_first"));

        firstModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // refreshAmount runs after selecting the tile so the amount text and the tile
                // enable state are recomputed.
                selectFirstChannel();
                refreshAmount();
            }
        });

        secondModeView = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_paymod_second"));

        secondModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectSecondChannel();
                refreshAmount();
            }
        });

        moreModeView = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_paymod_more"));

        moreModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "more" tile does not change the selection. It passes the current channel to
                // the host, which can later call setmCurrentGroup with whatever is picked there.
                onGroupChosen(currentGroup);
            }
        });

        firstModeText = firstModeView.findViewById(ResourceUtil.getViewId(context, "bdp_tv_payment_text"));

        firstModeIcon = firstModeView.findViewById(ResourceUtil.getViewId(context, "bdp_iv_payment_icon"));

        firstModeSelectIcon = firstModeView.findViewById(ResourceUtil.getViewId(context,
                "bdp_iv_paymod_icon_select"));

        firstModeBackground = firstModeView.findViewById(ResourceUtil.getViewId(context,
                "bdp_rl_paymod_bg"));

        firstModeMark = firstModeView.findViewById(ResourceUtil
                .getViewId(context, "bdp_paycenter_iv_payment_ic_mark"));

        secondModeText = secondModeView.findViewById(ResourceUtil.getViewId(context, "bdp_tv_payment_text"));

        secondModeIcon = secondModeView.findViewById(ResourceUtil.getViewId(context, "bdp_iv_payment_icon"));

        secondModeSelectIcon = secondModeView.findViewById(ResourceUtil.getViewId(context,
                "bdp_iv_paymod_icon_select"));

        secondModeBackground = secondModeView.findViewById(ResourceUtil.getViewId(context,
                "bdp_rl_paymod_bg"));

        secondModeMark = secondModeView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_iv_payment_ic_mark"));

        // The "more" tile never shows a selected state, so its selection marker is hidden and its
        // background is made transparent.
        moreModeView.findViewById(ResourceUtil.getViewId(context, "bdp_iv_paymod_icon_select")).setVisibility(
                View.INVISIBLE);

        moreModeView.findViewById(ResourceUtil.getViewId(context, "bdp_rl_paymod_bg")).setBackgroundColor(
                ResourceUtil.getColor(context, "bdp_transparent"));

        moreModeText = moreModeView.findViewById(ResourceUtil.getViewId(context, "bdp_tv_payment_text"));
        moreModeText.setText(ResourceUtil.getString(context, "bdp_paycenter_recommend_pay_other_mode_select"));
        channelLayout = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_pay_channel_layout"));

        voucherReduceText = rootView.findViewById(ResourceUtil.getViewId(context, "bdp_voucher_reduce"));

        //百度币view设置
        beanLayout = rootView.findViewById(ResourceUtil.getViewId(getContext(), "bdp_baidu_bean_layout"));
        // Both the bean row and the checkbox route to this class's onClick, which toggles the box
        // itself.
        beanLayout.setOnClickListener(this);
        beanCheckBox = rootView.findViewById(ResourceUtil.getViewId(getContext(), "bdp_baidu_bean_check"));
        beanCheckBox.setOnClickListener(this);

        // 勾选按钮替换为没有点击效果按钮.
        beanCheckBox.setChecked(true);
        // setOnClickListener makes a view clickable, so this call must come after it. Once the
        // checkbox is not clickable, taps reach the row instead.
        beanCheckBox.setClickable(false);
        // Auto-deduct has to start in step with the checked box, because onClick sets the flag
        // from the box state after each toggle.
        amountCalculator.setAutoDeduct(true);

        beanContentText = rootView.findViewById(ResourceUtil.getViewId(getContext(), "bdp_baidu_bean_content"));
        beanDottedLine = rootView.findViewById(ResourceUtil.getViewId(getContext(), "bdp_baidu_bean_dotted_line"));

    }

    /**
     * setmCurrentGroup already sets these icons when firstGroup matches. Setting them here also
     * covers a null firstGroup, where setmCurrentGroup returns early and leaves currentGroup null.
     */
    private void selectFirstChannel() {
        setmCurrentGroup(firstGroup);
        firstModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(context,
                "bd_pay_mode_selected"));
        secondModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(context,
                "bd_pay_mode_unselect"));
    }

    /**
     * Only reachable from the second tile, which bindData hides unless at least two channels are
     * listed.
     */
    private void selectSecondChannel() {
        setmCurrentGroup(secondGroup);
        firstModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(context,
                "bd_pay_mode_unselect"));
        secondModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(context,
                "bd_pay_mode_selected"));
    }

    /**
     * Only the visuals are cleared. currentGroup keeps its value while the tiles are disabled.
     */
    private void clearChannelSelection() {
        firstModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(context,
                "bd_pay_mode_unselect"));
        firstModeBackground.setBackgroundResource(ResourceUtil.getDrawableId(context,
                "bdp_transparent"));
        secondModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(context,
                "bd_pay_mode_unselect"));
        secondModeBackground.setBackgroundResource(ResourceUtil.getDrawableId(context,
                "bdp_transparent"));
    }

    /**
     * Order details are written only when checkGuard passes. The channel tiles are filled in
     * either case.
     */
    private void bindData() {
        if (payChannel.checkGuard()) {
            goodsNameText.setText(payChannel.getOrderNo());
            String format = String.format(
                    ResourceUtil.getString(context, "bdp_paycenter_order_list_recharge_money"),
                    payChannel.getFormattedTime());
            payMoneyText.setText(format);
        }
        payGroup = payChannel.getPresenter();
        channelGroups = payGroup.getDisplayChannels();
        // Tile layout by list size: an empty list hides all three tiles, one channel shows only
        // the first, two show both, and three or more also show "more".
        if (!channelGroups.isEmpty()) {
            firstGroup = channelGroups.get(0);
            if (firstGroup != null) {
                // A channel with a non-zero type gets an extra mark image on its tile. Type 0
                // leaves the mark unchanged.
                if (firstGroup.getType() != 0) {
                    firstModeMark.setImageResource(ChannelIcons.getMarkResource(
                            getContext(), firstGroup));
                    firstModeMark.setVisibility(View.VISIBLE);
                }
                firstModeIcon.setImageResource(ResourceUtil.getDrawableId(
                        context, ChannelIcons.getIconName(firstGroup.getName())));
                // The tile label comes from getCode, while the icon is resolved from getName.
                firstModeText.setText(firstGroup.getCode());
            }
            if (channelGroups.size() > 1) {
                secondGroup = channelGroups.get(1);
                if (secondGroup != null) {
                    if (secondGroup.getType() != 0) {
                        secondModeMark.setImageResource(ChannelIcons.getMarkResource(
                                getContext(), secondGroup));
                        secondModeMark.setVisibility(View.VISIBLE);
                    }
                    secondModeIcon.setImageResource(ResourceUtil.getDrawableId(
                            context, ChannelIcons.getIconName(secondGroup.getName())));
                    secondModeText.setText(secondGroup.getCode());
                }
            } else {
                secondModeView.setVisibility(View.GONE);
            }
            if (channelGroups.size() < 3) {
                moreModeView.setVisibility(View.GONE);
            }
        } else {
            firstModeView.setVisibility(View.GONE);
            secondModeView.setVisibility(View.GONE);
            moreModeView.setVisibility(View.GONE);
        }
        // The first channel is selected before refreshAmount. If the payable amount is zero,
        // refreshAmount then clears those visuals and disables the tiles.
        selectFirstChannel();
        refreshAmount();
    }

    /**
     * When disabled, each tile uses the icon name with "_gray" appended and light text. When
     * enabled, it gets the plain icon and dark text. Null groups are skipped in both cases.
     */
    private void setPayChannelEnable(boolean enable) {
        if (enable) {
            if (firstGroup != null) {
                firstModeIcon.setImageResource(ResourceUtil.getDrawableId(
                        context, ChannelIcons.getIconName(firstGroup.getName())));
                firstModeText.setTextColor(Color.parseColor("#333333"));
            }
            if (secondGroup != null) {
                secondModeIcon.setImageResource(ResourceUtil.getDrawableId(
                        context, ChannelIcons.getIconName(secondGroup.getName())));
                secondModeText.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            if (firstGroup != null) {
                firstModeIcon.setImageResource(ResourceUtil.getDrawableId(context,
                        ChannelIcons.getIconName(firstGroup.getName()) + "_gray"));
                firstModeText.setTextColor(Color.parseColor("#CCCCCC"));
            }
            if (secondGroup != null) {
                secondModeIcon.setImageResource(ResourceUtil.getDrawableId(context,
                        ChannelIcons.getIconName(secondGroup.getName()) + "_gray"));
                secondModeText.setTextColor(Color.parseColor("#CCCCCC"));
            }
            clearChannelSelection();
        }

        // channelEnabled starts false, so the first refresh with money owed selects the first
        // tile. Later refreshes that stay enabled keep the user's choice.
        if (!channelEnabled && enable) {
            selectFirstChannel();
        }
        channelEnabled = enable;
        // While nothing is owed the tiles ignore taps, because their listeners are not reached on
        // non-clickable views.
        firstModeView.setClickable(enable);
        secondModeView.setClickable(enable);
        moreModeView.setClickable(enable);
    }

    /**
     * This method and the two below only forward to the host listener passed into the constructor.
     */
    @Override
    public void onVoucherRequested() {
        callback.onVoucherRequested();
    }

    @Override
    public void onVoucherChosen(VoucherInfo voucher, ChannelInfo group) {
        callback.onVoucherChosen(voucher, group);
    }

    @Override
    public void onGroupChosen(ChannelInfo group) {
        callback.onGroupChosen(group);
    }

    /**
     * refreshAutoDeduct runs first so the payable amount and the deduction reflect the current
     * auto-deduct flag and voucher percent. A payable amount of zero disables the channel tiles.
     * Any other value enables them.
     */
    public final void refreshAmount() {
        amountCalculator.refreshAutoDeduct();
        long payableAmount = amountCalculator.getPayableAmount();
        bankMoneyText.setText(MoneyUtils.formatAmount(payableAmount));
        setPayChannelEnable(payableAmount != 0);

        String formatLimitStr = MoneyUtils.formatCentsSmart(amountCalculator.getLimit());
        String deductFormatStr = MoneyUtils.formatCents(amountCalculator.getDeduction());
        // The bean row shows the deduction in cents format, followed by the limit in brackets.
        beanContentText.setText("¥ " + deductFormatStr + " (" + formatLimitStr + "可用)");

    }

    /**
     * Returns the inflated layout, which the constructor already builds, rather than this
     * LinearLayout itself.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    public ChannelInfo getmCurrentGroup() {
        return currentGroup;
    }

    public VoucherInfo getmCurrentVoucher() {
        return currentVoucher;
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by ClickUtils are dropped before the checkbox toggles, so the box and
        // the auto-deduct flag stay in step.
        if(!ClickUtils.isClickEnabled())
        {
            return;
        }
        if (v == beanLayout || v == beanCheckBox) {
            // The box is toggled by hand because it is not clickable itself. The flag is then
            // copied from the new state, and the amounts are recomputed.
            beanCheckBox.toggle();
            VoucherBalance amountCalculator = this.amountCalculator;
            if (beanCheckBox.isChecked()) {
                amountCalculator.setAutoDeduct(true);
            } else {
                amountCalculator.setAutoDeduct(false);
            }
            refreshAmount();
        }
    }

    /**
     * Channels are matched by name, first against the first tile and then against the second. This
     * relies on firstGroup being set, and on secondGroup being set whenever g does not match
     * firstGroup.
     */
    public void setmCurrentGroup(ChannelInfo g) {
        if (g == null) {
            // nothing to select when no channel is available
            currentGroup = null;
            return;
        }
        if (firstGroup.getName().equals(g.getName())) {
            firstModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(
                    context, "bd_pay_mode_selected"));
            secondModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(
                    context, "bd_pay_mode_unselect"));
        } else if (secondGroup.getName().equals(g.getName())) {
            firstModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(
                    context, "bd_pay_mode_unselect"));
            secondModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(
                    context, "bd_pay_mode_selected"));
        } else {
            // A channel that matches neither tile replaces the first tile's content. The first
            // tile is shown as selected, and the second tile stays unselected with a transparent
            // background.
            firstGroup = g;
            if (firstGroup.getType() != 0) {
                firstModeMark.setImageResource(ChannelIcons.getMarkResource(
                        getContext(), firstGroup));
                firstModeMark.setVisibility(View.VISIBLE);
            }
            firstModeIcon.setImageResource(ResourceUtil.getDrawableId(
                    context, ChannelIcons.getIconName(firstGroup.getName())));
            firstModeText.setText(firstGroup.getCode());
            firstModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(
                    context, "bd_pay_mode_selected"));
            secondModeSelectIcon.setImageResource(ResourceUtil.getDrawableId(
                    context, "bd_pay_mode_unselect"));
            secondModeBackground.setBackgroundColor(ResourceUtil.getColor(context,
                    "bdp_transparent"));
        }
        currentGroup = g;
    }

    /**
     * Sets the voucher and its reduction text, then the calculator's percent. It then applies the
     * guard and account rules, and finally recomputes the amounts.
     */
    public void setmCurrentVoucher(VoucherInfo v) {
        currentVoucher = v;
        if (currentVoucher != null) {
            voucherReduceText.setText(String.format(ResourceUtil.getString(
                    context, "bdp_paycenter_pay_voucher_reduce"),
                    String.format("%.2f", currentVoucher.getAmount())));
            // A Baidu coin voucher sets percent 1, any other voucher sets 2, and no voucher sets
            // 0. refreshAmount at the end applies the new value.
            if (currentVoucher.getType() == VoucherInfo.VoucherType.Baidu_coin_Voucher) {
                amountCalculator.setPercent(1);
            } else {
                amountCalculator.setPercent(2);
            }
        } else {
            voucherReduceText.setText(ResourceUtil.getString(context,
                    "bdp_paycente_voucher_no_use"));

            amountCalculator.setPercent(0);
        }
        
        if(payChannel != null && payChannel.getGuard() != null){
        	// The guard's disableVoucher flag is a string, and only the exact value "true" hides
        	// the voucher row.
        	if("true".equals(payChannel.getGuard().disableVoucher)){
        		voucherLayout.setVisibility(View.GONE);
        	}
        }
        
        if(payChannel != null && payChannel.getAccountInfo() != null){
        	List<VoucherInfo> voucherList = payChannel.getAccountInfo().getChannels();
        	// This runs after the reduction text is set, so an empty or null list from the account
        	// overrides it with the grey "none available" text.
        	if(voucherList == null || voucherList.isEmpty()){
        		voucherReduceText.setText("无可用");
        		voucherReduceText.setTextColor(ResourceUtil.getColor(getContext(), "bd_color_999999"));
        	}
        	
        	// The bean row is shown only when the account's price in cents is above zero. A price
        	// of 0 hides it.
        	if(payChannel.getAccountInfo().getPriceCent() > 0){
        		beanLayout.setVisibility(View.VISIBLE);
        	}else{
        		beanLayout.setVisibility(View.GONE);
        	}
        }

        // Recomputes the amounts so the new percent and any hidden rows take effect.
        refreshAmount();
    }

}
