/*
 * Base for each payment channel flow. A dispatcher fills in the order, channel list, host and
 * related inputs through the setters, then calls startChannel. startChannel runs the subclass
 * readiness check and, if it passes, the subclass doPay. Subclasses finish by calling one of the
 * startPayTask variants, which build a PayResultPresenter to poll the outcome and report a result
 * tag at once. The fields are state shared between the base class and its subclasses, so every
 * input a subclass reads must be set before startChannel.
 */
package com.baidu.platformsdk.pay.channel.flow;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.ApiVersion;
import com.baidu.platformsdk.pay.model.KeyValuePair;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.result.PayResultPresenter;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platform.resource.ResourceUtil;

import java.util.List;

/**
 * 封装不同调用形式的支付通道
 * such as
 * mo9 alipay weixin etc
 */
public abstract class PayFlow {
	protected ChannelInfo channelList;
	/**
	 * Set by subclasses, for example by NamedChannelFlow's readiness check, and read by
	 * startPayTask and startPayTaskWithCode, so it must be non-null before either of them runs.
	 */
	protected ChannelProduct<?> payChannel;
	protected PayOrder payConfig;
	protected KeyValuePair callback;
	protected PayActionList paymentInfo;
	protected ApiVersion payParam;
	/**
	 * Amount in cents handed in by the dispatcher; it is not written into payConfig until
	 * applyChannelPayCent runs or a subclass sets it itself.
	 */
	protected long channelPayCent;
	private boolean closeOnFinish;
	protected PayResultPresenter payTask;
	protected ControllerStack payHost;
	protected PayFlowDispatcher flowManager;

	public void setChannelPayCent(long channelPayCent) {
		this.channelPayCent = channelPayCent;
	}

	public void setPayHost(ControllerStack payHost) {
		this.payHost = payHost;
	}

	public void setFlowManager(PayFlowDispatcher flowManager) {
		this.flowManager = flowManager;
	}

	public void setChannelList(ChannelInfo channelList) {
		this.channelList = channelList;
	}

	public void setPaymentInfo(PayActionList paymentInfo) {
		this.paymentInfo = paymentInfo;
	}

	public void setPayParam(ApiVersion payParam) {
		this.payParam = payParam;
	}

	public void setPayConfig(PayOrder payConfig) {
		this.payConfig = payConfig;
	}

	public void setCallback(KeyValuePair callback) {
		this.callback = callback;
	}

	/**
	 * Builds the result presenter with the current channel's count and starts its polling, then
	 * reports the result tag with the channel icon as the extra text.
	 */
	protected void startPayTask(PayResultType mode, String message, String requestId) {
		payTask = new PayResultPresenter(this, payHost, mode, payConfig,
				channelList, payChannel.getCount(), message, requestId);
        payTask.startPolling();

		sendPayResult(mode, message, payChannel.getIcon());
	}

	protected void startPayTaskWithCode(PayResultType mode, String message, String requestId, int endResultCode) {
		payTask = new PayResultPresenter(this, payHost, mode, payConfig,
				channelList, payChannel.getCount(), message, requestId, endResultCode);
		payTask.startPolling();

		sendPayResult(mode, message, payChannel.getIcon());
	}

	/**
	 * Unlike the other two variants, this one does not touch payChannel. It passes no channel list
	 * and a fixed count of 30, and it reports extraMessage in place of a channel icon.
	 */
	protected void startPayTaskWithSubmit(PayResultType mode, String message, String requestId, String extraMessage) {
		payTask = new PayResultPresenter(this, payHost, mode, payConfig, null, 30, message, requestId);
        payTask.startPolling();

        sendPayResult(mode, message, extraMessage);
    }

    public void setCloseOnFinish(boolean closeOnFinish) {
        this.closeOnFinish = closeOnFinish;
    }

    protected void sendPayResult(PayResultType mode, String message, String extraMessage) {
        //上报支付结果
        int tagCode = payConfig.isPositivePrice() ? 57 : 58;
        Tag tag = Tag.obtain(tagCode).setPayStatus(mode, message, extraMessage);
        TagManager.reportNow(payHost.getActivity(), tag);
    }

	protected abstract void doPay();
	protected abstract boolean isChannelReady();

	public ControllerStack getPayHost() {
		return payHost;
	}

	public PayActionList getPaymentInfo() {
		return paymentInfo;
	}

	/**
	 * Copies channelPayCent into the order's channel pay amount in cents.
	 */
	protected void applyChannelPayCent() {
		payConfig.setChannelPayCent(channelPayCent);
	}

	public void startChannel() {
		// When the check fails, only a short toast is shown and doPay is skipped.
		if (!isChannelReady()) {
			int readyMsg = ResourceUtil.getStringId(payHost.getActivity(), "bdp_paycenter_channel_check_fail");
			Toast.makeText(payHost.getActivity(), readyMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		doPay();
	}

	/**
	 * PayFlowDispatcher calls this when the flow is replaced or destroyed; the base does nothing,
	 * and subclasses may override it.
	 */
	public void release() {

	}

	/**
	 * Returns the first product whose id equals channelName, or null when the list is empty or
	 * nothing matches. channelName is the receiver of equals, so it must not be null.
	 */
	protected ChannelProduct<?> findChannel(String channelName) {
		List<ChannelProduct<?>> list = channelList.getProducts();
		if(list.size() == 0) {
			return null;
		}

		for(int i = 0; i < list.size(); i++){
			if(channelName.equals(list.get(i).getProductId())){
				return list.get(i);
			}
		}
		return null;
	}

    protected void reportSubmitError() {
		// Reads the order parcelable stored under "order" in the host activity's intent and hands
		// it back through payHost.setResult, with code -3003 and the localized submit message.
		Intent intent = payHost.getActivity().getIntent();

		PayOrderInfo info = (PayOrderInfo) intent.getParcelableExtra("order");
		String string = payHost.getActivity().getString(ResourceUtil.getStringId(payHost.getActivity(), "bdp_passport_pay_submit"));
		payHost.setResult(-3003, string, info);
    }
}
