/*
 * Runs the card payment flow, starting when doPay creates a CardRechargeChannel page controller,
 * reports a tag, and registers a RechargeListener before pushing the page onto payHost. When the
 * user submits an amount with a card number and password, the listener reports another tag and
 * calls payWithCard. payWithCard stores the chosen channel and amount in payConfig and sends the
 * order request. The callback maps code 0 to success, codes StatusCodes accepts to failure, and
 * any other code to a network error tip.
 */
package com.baidu.platformsdk.pay.channel.card;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.flow.ChannelCheckFlow;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.BankCardResult;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.Logger;

/**
 * 卡类型支付.
 */
public class CardPayChannel extends ChannelCheckFlow {

	/**
	 * Result of the last successful request; its serial goes to the result task, or an empty
	 * string when it is null.
	 */
	private BankCardResult payResult;
	private CardRechargeChannel controller;

	@Override
	public void doPay() {

		controller = new CardRechargeChannel(payHost);
		TagManager.reportNow(controller.getAppContext(), Tag.obtain(22));
		prepareCardPayment();
	}

	private void prepareCardPayment() {
		// The listener is set before the page is pushed, so a submission on the page reaches
		// payWithCard.
		controller.setCallback(new RechargeListener() {

			@Override
			public void onAmountSubmitted(ChannelProduct<CardPayParams> channel, long money, String cardNumber,
					String cardPwd) {
				Logger.debug(getClass(), "payChannel name :" + channel.getName() + ",money cent :" + money);
				TagManager.reportNow(controller.getAppContext(), Tag.obtain(23));
				payWithCard(channel, cardNumber, cardPwd, money);
			}
		});

		// Single mode and the minimum amount both follow payConfig.isPositivePrice(), so a
		// non-positive price gives a page with no minimum.
		controller.setSingleMode(payConfig.isPositivePrice());
		// For a fixed price, channelPayCent is passed as the minimum amount; otherwise there is no minimum.
		controller.setMinAmount(payConfig.isPositivePrice() ? channelPayCent : 0);
		controller.setChannelData(channelList, payConfig);
		payHost.push(controller, null);
	}

	private void payWithCard(final ChannelProduct<CardPayParams> payChannel, String cardNumber,
			String cardPwd, long money) {
		// When the price is not positive, the amount the user picked becomes the total price; with
		// a positive price the configured total is kept.
		if (!payConfig.isPositivePrice()) {
			payConfig.setTotalPriceCent(money);
		}

		this.payChannel = payChannel;
		// set cent
		payConfig.setChannelPayCent(money);

		controller.showLoadingTip();
		PayTips.logOrderRequest(getClass(), payConfig);

		boolean submitted = PayRequests.startChannelPayment(controller.getAppContext(), payChannel, payParam, callback,
				paymentInfo, payConfig, cardNumber, cardPwd, new ICallback() {

					public void onResult(int resultCode, String resultMsg, BankCardResult result) {
						// Runs first on every outcome, matching the refreshLater call on the
						// not-submitted path below.
						controller.refreshLater();
						if (resultCode == 0) {
							payResult = result;
							startPayTask(PayResultType.success, resultMsg,
									payResult == null ? "" : payResult.getSerial());
						} else if (StatusCodes.isValidCode(resultCode)) {
							startPayTask(PayResultType.fail, resultMsg,
									payResult == null ? "" : payResult.getSerial());
						} else {
							PayTips.showNetworkErrorTip(controller.getAppContext());
						}
					}

					@Override
					public void onCallback(int code, String msg, Object extra) {
						// Adapts the generic callback; extra is cast to BankCardResult, so an
						// object of another type would throw ClassCastException.
						onResult(code, msg, (BankCardResult) extra);
					}
				});
		// A false return means no result will come through this request, so the page is refreshed
		// and a request-failed tip is shown instead.
		if (!submitted) {
			controller.refreshLater();
			PayTips.showRequestFailedTip(controller.getAppContext());
		}
	}
}
