/*
 * Connects the cashier's voucher choices to the PayFlowDispatcher, with all amounts in cents. At
 * construction it takes a VoucherBalance snapshot from the PayFlowCenter's account info and order.
 * The lazily built callback either pays with the voucher at once or, when the voucher exceeds the
 * order total, shows a tips dialog first. Every pay path merges the voucher's channel data into
 * the center's pay info and then starts a dispatcher flow. The order, dispatcher and pay data are
 * read from the center on each call, so they must be set by then.
 */
package com.baidu.platformsdk.pay.flow.balance;

import android.content.Context;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.flow.PayFlowDispatcher;
import com.baidu.platformsdk.pay.order.VoucherInfo;
import com.baidu.platformsdk.pay.model.ApiVersion;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.dialog.TipsDialog;

public class VoucherPayHelper {

	public interface VoucherCallback {

		void onProceed();

		void onVoucherSelected(VoucherInfo voucher);
	}

	private VoucherCallback callback;

	private PayFlowCenter payFlow;

	private VoucherBalance voucherState;

	/**
	 * Built once and reused. Its OK button pays whatever pendingItem holds at click time.
	 */
	private TipsDialog tipDialog;

	private VoucherInfo pendingItem;

	private ControllerStack request;

	public VoucherPayHelper(final PayFlowCenter flow,
			final ControllerStack session) {
		payFlow = flow;
		request = session;
		initVoucherState();
	}

	private long roundUpToHundred(final long value) {
		// Rounds up to the next multiple of 100: 250 gives 300, and 300 stays 300. Negative values
		// have a non-positive remainder and are returned unchanged.
		long mod = value % 100;
		if (mod > 0)
			return value / 100 * 100 + 100;
		return value;
	}

	private long roundedDifference(final long lhs, final long rhs) {
		// Integer division truncates toward zero: 1250 - 300 = 950 gives 900, and -150 gives -100.
		return (lhs - rhs) / 100 * 100;
	}

	private void payVoucherDirectly(final VoucherInfo item) {
		// Merges the voucher's channel data into the pay info, creating it if needed, then starts
		// an instant pay.
		PayActionList channelId = item.getChannel();
		getOrCreatePayInfo().merge(channelId);
		startChannelPay();
	}

	private void showVoucherDialog(final VoucherInfo item, final long leftAmount) {
		pendingItem = item;

		Context activity = payFlow.getActivity();
		long itemAmount = MoneyUtils.doubleToCents(item.getAmount());
		// leftAmount is the order total, so this is how far the voucher exceeds the order. The
		// onVoucherSelected path always makes it positive.
		long itemLeftAmount = itemAmount - leftAmount;
		String tips;

		if (item.getType() == VoucherInfo.VoucherType.Balance_Voucher) {
			if (payFlow.getAccountInfo().isDiscounted()) {
				if (itemLeftAmount == 0) {
					payVoucherDirectly(item);
					return;
				}

				tips = activity.getResources().getString(
						ResourceUtil.getStringId(activity,
								"bdp_paycenter_balance_voucher_pay_tips"),
						item.getAmount(), MoneyUtils.formatAmount(itemLeftAmount));

			} else {
				if (itemLeftAmount == 0) {
					payVoucherDirectly(item);
					return;
				}

			        // Example: voucher 1250 and order 300 give voucherPay 900 and balancePay 300,
			        // which uses the two-amount tip. Voucher 350 and order 300 give voucherPay 0,
			        // which uses tips_1 with 300.
			        long voucherPay = roundedDifference(itemAmount, leftAmount);
			        long balancePay = roundUpToHundred(leftAmount);
			        if (voucherPay == 0) {
					tips = activity.getResources().getString(
							ResourceUtil.getStringId(activity,
									"bdp_paycenter_balance_voucher_pay_tips_1"),
							MoneyUtils.formatAmount(balancePay));
				} else {
					tips = activity.getResources().getString(
							ResourceUtil.getStringId(activity,
							"bdp_paycenter_balance_voucher_pay_tips"),
							MoneyUtils.formatAmount(balancePay),
							MoneyUtils.formatAmount(voucherPay));
				}
			}
		} else {
			if (itemLeftAmount == 0) {
				payVoucherDirectly(item);
				return;
			}
			tips = activity.getResources().getString(
					ResourceUtil.getStringId(activity,
							"bdp_paycenter_voucher_pay_tips"), item.getAmount());
		}

		// The title and listener are set only once, while the content text is replaced on every
		// call.
		if (tipDialog == null) {
			tipDialog = new TipsDialog(activity);
			tipDialog.setTitleText(activity.getResources().getString(
					ResourceUtil.getStringId(activity, "bdp_tips")));

			tipDialog.setListener(new TipsDialog.OnButtonClickListener() {

				@Override
				public void onOkClick() {
					// Reads the field rather than a captured item, because this single listener
					// serves every later dialog.
					payVoucherDirectly(pendingItem);
				}

				@Override
				public void onCancelClick() {
					tipDialog.cancel();
				}
			});
		}

		tipDialog.setContentText(tips);
		tipDialog.show();
	}

	private void createCallback() {
		callback = new VoucherCallback() {
			@Override
			public void onProceed() {
				payWithRemainder();
			}

			@Override
			public void onVoucherSelected(VoucherInfo voucher) {
				long totalAmount = payFlow.getGuard().getTotalPriceCent();
				// A voucher worth more than the order total goes through the dialog. Equal or
				// smaller vouchers pay at once.
				long voucherAmount = MoneyUtils.doubleToCents(voucher
						.getAmount());
				if (voucherAmount > totalAmount) {
					showVoucherDialog(voucher, totalAmount);
				} else {
					payVoucherDirectly(voucher);
				}
			}
		};
	}

	private void startChannelPay() {
		// The channel is asked for the full order total here, with no voucher amount subtracted.
		long price = payFlow.getGuard().getTotalPriceCent();
		payFlow.getGuard().setChannelPayCent(price);
		PayFlowDispatcher payChannel = payFlow.getPayChannel();
		PayFlowCenter center = payFlow;
		payChannel.startInstantPayFlow(center, center.getGuard(),
				center.getOrderInfo(), center.getPayInfo(), request);
	}

	private void payWithRemainder() {
		refreshVoucherSelection();
		long totalPriceCent = payFlow.getGuard().getTotalPriceCent();
		long usedVoucherCent = voucherState.usedAmount;
		// For example, total 1000 and usedAmount 300 ask the primary channel for 700.
		long ChannelPayCent = totalPriceCent - usedVoucherCent;

		payFlow.getGuard().setChannelPayCent(ChannelPayCent);
		PayFlowDispatcher payChannel = payFlow.getPayChannel();
		PayFlowCenter center = payFlow;
		payChannel.startPayFlow(center, center.getGuard(),
				center.getPresenter().getPrimaryChannel(), center.getOrderInfo(),
				center.getPayInfo(), request);
	}

	private boolean hasDeduction() {
		// The deduction is only non-zero after setAutoDeduct(true) on the current state.
		return voucherState.getDeduction() > 0;
	}

	private void refreshVoucherSelection() {
		VoucherInfo selected = voucherState.getSelectedVoucher();
		if (selected != null) {
			getOrCreatePayInfo().merge(selected.getChannel());
		}
	}

	private ApiVersion buildDeductionInfo() {
		if (hasDeduction()) {
			// Carries the current deduction in cents. Null means no deduction.
			return new ApiVersion("1",
					voucherState.getDeduction());
		}
		return null;
	}

	private PayActionList getOrCreatePayInfo() {
		// The pay info is stored on the center, so later reads through center.getPayInfo() see
		// this same object.
		if (payFlow.getPayInfo() == null) {
			payFlow.setPayInfo(new PayActionList());
		}
		return payFlow.getPayInfo();
	}

	/**
	 * 获取代金券回调。
	 * 
	 * @return 代金券回调
	 */
	public VoucherCallback getCallback() {

		if (callback == null) {
			createCallback();
		}

		return callback;
	}

	/**
	 * 使用渠道提供方法支付。
	 * 
	 * @param channel 渠道信息
	 */
	public void payWithChannel(ChannelInfo channel) {
		// The payable amount is read before the selected voucher's channel data is merged. Both
		// are then passed to the named-channel flow, along with the deduction flag and details.
		long amount = getPayableAmount();
		PayActionList payInfo = getOrCreatePayInfo();
		refreshVoucherSelection();
		payFlow.getPayChannel().startNamedChannelPayFlow(payFlow.getGuard(),
				channel, payFlow.getOrderInfo(), payInfo, hasDeduction(),
				buildDeductionInfo(), amount, request);
	}

	/**
	 * 获得代金券信息。
	 * 
	 * @return 当前代金券信息
	 */
	public VoucherBalance getVoucherState() {
		return voucherState;
	}

	public final void initVoucherState() {
		// Maps the inputs as follows: limit is the account price, balance is the order total,
		// voucherItems are the account channels, locked is isInProgress, available is checkGuard,
		// and vouchers are the account items. Calling this again drops any earlier selection and
		// auto-deduct setting.
		voucherState = new VoucherBalance();
		voucherState.configure(payFlow.getAccountInfo().getPriceCent(),
				payFlow.getGuard().getTotalPriceCent(),
				payFlow.getAccountInfo().getChannels(), payFlow.isInProgress(),
				payFlow.checkGuard(), payFlow.getAccountInfo().getItems());
	}

	public long getPayableAmount() {
		return voucherState.getPayableAmount();
	}

	/**
	 * 是否有可用代金券或者余额。
	 * 
	 * @return true表示有可用代金券或余额
	 */
	public boolean hasVoucherOrBalance() {
		// True when vouchers are usable, or when a limit is set but the account is not available.
		return voucherState.canUseVoucher() || voucherState.isBalanceOnly();
	}
}
