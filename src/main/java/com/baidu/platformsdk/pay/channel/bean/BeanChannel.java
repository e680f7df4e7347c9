/*
 * Starts a Baidu Bean payment for the first product in the channel list and turns the reply into a
 * pay result. doPay shows a loading tip and logs the request. It then passes the product,
 * payConfig, callback and paymentInfo to PayRequests along with an inner callback. The inner
 * callback stores the order result and calls startPayTask with success or fail. For codes that
 * StatusCodes does not accept, it shows a network error tip instead.
 */
package com.baidu.platformsdk.pay.channel.bean;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.PerformanceTag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.PayOrderResult;
import com.baidu.platformsdk.pay.result.PayResultType;

/**
 * 百度币支付流程管理
 *
 */
public class BeanChannel extends NamedChannelFlow {
	private PayFlowCenter context;
	/**
	 * Set only on a success reply; the fail branch also reads its order serial from this field.
	 */
	private PayOrderResult response;

	public BeanChannel(PayFlowCenter context) {
		super("BaiduBean");
		this.context = context;
	}

	// 发送请求
	@Override
	public void doPay() {
		context.showLoadingTip();
		PayTips.logOrderRequest(this.getClass(), payConfig);
		// A false return means the request was not started, so the view is refreshed and a
		// request-failed tip is shown.
		if (!PayRequests.startBaiduBeanPayment(context.getAppContext(), (ChannelProduct) channelList.getProducts().get(0), payConfig, callback, paymentInfo, new ICallback<PayOrderResult>() {

			@Override
			public void onCallback(int resultCode, String resultDesc, PayOrderResult object) {
				handleResult(resultCode, resultDesc, object);
			}

			private void handleResult(int resultCode, String resultDesc, PayOrderResult object) {
				context.refreshLater();
				TagManager.reportNow(context.getAppContext(), PerformanceTag.create(226).withState(false));
				// Stays empty when there is no order result, so startPayTask gets an empty serial
				// rather than null.
				String orderSerial = "";
				if (resultCode == 0) {
					response = object;
					orderSerial = response != null ? response.getOrderSerial() : orderSerial;
					startPayTask(PayResultType.success, resultDesc, orderSerial);
				} else if (StatusCodes.isValidCode(resultCode)) {
					orderSerial = response != null ? response.getOrderSerial() : orderSerial;
					startPayTask(PayResultType.fail, resultDesc, orderSerial);
				} else {
					PayTips.showNetworkErrorTip(context.getAppContext());
				}
			}
		})) {
			context.refreshLater();
			PayTips.showRequestFailedTip(context.getAppContext());
		} else {
			TagManager.reportNow(context.getAppContext(), PerformanceTag.create(225).withState(true));
		}
	}
}
