/*
 * Chooses and runs the PayFlow for a payment and keeps at most one active flow in currentFlow.
 * Each start method builds a flow, fills it through the PayFlow setters and calls startChannel;
 * only then does it swap the flow in, which releases the previous one. The two start methods that
 * take a ChannelInfo check their arguments first. Named-channel flows come from a static table
 * that maps a channel name to a factory creating a fresh flow per call, and an unknown name shows
 * a tip instead. clearChannels and destroyCurrentFlow tear the active flow down.
 */
package com.baidu.platformsdk.pay.channel.flow;

import android.app.Activity;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.ChannelManager;
import com.baidu.platformsdk.pay.channel.ali.AliPayChannel;
import com.baidu.platformsdk.pay.channel.bean.BeanChannel;
import com.baidu.platformsdk.pay.channel.directpay.DirectPayChannel;
import com.baidu.platformsdk.pay.channel.mo9.Mo9CreditChannel;
import com.baidu.platformsdk.pay.channel.tencent.TencentWapChannel;
import com.baidu.platformsdk.pay.channel.card.CardPayChannel;
import com.baidu.platformsdk.pay.channel.balance.Bean91Channel;
import com.baidu.platformsdk.pay.channel.balance.KubiChannel;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardPayFlow;
import com.baidu.platformsdk.pay.channel.qqwallet.QQWalletPayChannel;
import com.baidu.platformsdk.pay.channel.weixin.WeixinWalletChannel;
import com.baidu.platformsdk.pay.model.ApiVersion;
import com.baidu.platformsdk.pay.model.KeyValuePair;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.utils.Logger;

import java.util.HashMap;

/**
 * 新增channel类型的流程操作
 */
public class PayFlowDispatcher {
	/**
	 * Base factory that returns null; every entry in the table overrides createFlow, so a factory
	 * that is found always yields a new flow.
	 */
	private static class PayFlowFactory {
		PayFlow createFlow() {
			return null;
		}
	}

	/**
	 * Static and shared by all dispatchers. Keys are matched exactly against the name returned by
	 * ChannelInfo.getName.
	 */
	private static HashMap<String, PayFlowFactory> channelFactories = new HashMap<String, PayFlowFactory>();
	static {
		channelFactories.put("AliPay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new AliPayChannel();
			}
		});
		channelFactories.put("Mo9Pay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new Mo9CreditChannel();
			}
		});
		channelFactories.put("TencentPay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new TencentWapChannel();
			}
		});
		channelFactories.put("RechargeCardPay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new CardPayChannel();
			}
		});
		channelFactories.put("Bean91Pay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new Bean91Channel();
			}
		});
		channelFactories.put("KubiPay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new KubiChannel();
			}
		});
		channelFactories.put("GameCardPay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new GameCardPayFlow();
			}
		});
		channelFactories.put("QQWalletPay", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new QQWalletPayChannel();
			}
		});
		channelFactories.put("WeixinWallet", new PayFlowFactory() {
			@Override
			PayFlow createFlow() {
				return new WeixinWalletChannel();
			}
		});
	}

	//当前flow
	private PayFlow currentFlow;
	private PayFlowCenter channelList;

	/**
	 * Releases the old flow before storing the new one. Callers start the new flow first, so the
	 * old flow lives until the new flow's startChannel returns.
	 */
	private void replaceCurrentFlow(PayFlow payFlow) {
		destroyCurrentFlow();
		currentFlow = payFlow;
	}

	/**
	 * Any null argument fails the check; the unordered tip is shown only when payHost itself is
	 * present, because the tip needs its activity.
	 */
	private boolean validatePayArgs(PayOrder payConfig, ChannelInfo channelList, ControllerStack payHost) {
		if (payConfig == null || channelList == null || payHost == null) {
			if (payHost != null) {
				PayTips.showUnorderedTip(payHost.getActivity());
			}
			return false;
		}
		return true;
	}

	public PayFlowCenter getChannelList() {
		return channelList;
	}

	public void setChannelList(PayFlowCenter channelList) {
		this.channelList = channelList;
	}

	/**
	 * 内部调用流程
	 *
	 * @param payConfig
	 * 			支付数据
	 * @param channelList
	 * 			渠道列表
	 */
	public void startPayFlow(PayFlowCenter dispatcher, PayOrder payConfig, ChannelInfo channelList,
							 KeyValuePair callback, PayActionList paymentInfo, ControllerStack payHost) {
		if (!validatePayArgs(payConfig, channelList, payHost)) {
			return;
		}

		// This path always uses the bean flow, whatever channelList.getName returns. The
		// channelList parameter here is a ChannelInfo, separate from the PayFlowCenter field of
		// the same name.
		BeanChannel beanFlow = new BeanChannel(dispatcher);
		beanFlow.setPayHost(payHost);
		beanFlow.setPayConfig(payConfig);
		beanFlow.setChannelList(channelList);
		beanFlow.setCallback(callback);
		beanFlow.setPaymentInfo(paymentInfo);
		beanFlow.setFlowManager(this);
		beanFlow.startChannel();
		replaceCurrentFlow(beanFlow);
	}

	public void startInstantPayFlow(PayFlowCenter dispatcher, PayOrder payConfig,
							 KeyValuePair callback, PayActionList paymentInfo, ControllerStack payHost) {
		// No argument check here, and the direct-pay flow gets null for channelList, so its
		// readiness check must not read the list.
		DirectPayChannel beanFlow = new DirectPayChannel(dispatcher, 0);
		beanFlow.setPayHost(payHost);
		beanFlow.setPayConfig(payConfig);
		beanFlow.setChannelList(null);
		beanFlow.setCallback(callback);
		beanFlow.setPaymentInfo(paymentInfo);
		beanFlow.setFlowManager(this);
        beanFlow.startChannel();
        replaceCurrentFlow(beanFlow);
	}

	public void startNamedChannelPayFlow(PayOrder payConfig, ChannelInfo channelList,
										 KeyValuePair callback, PayActionList paymentInfo,
										 boolean closeOnFinish, ApiVersion payParam,
										 long channelPayCent,
										 ControllerStack payHost) {
		if (!validatePayArgs(payConfig, channelList, payHost)) {
			return;
		}

		// Example: a list named "GameCardPay" finds its factory and runs a new GameCardPayFlow,
		// while a name with no entry only shows the channel-version tip.
		String payChannel = channelList.getName();
		PayFlowFactory factory = channelFactories.get(payChannel);

		if (factory != null) {
			PayFlow flow = factory.createFlow();
			flow.setPayHost(payHost);
			flow.setPayConfig(payConfig);
			flow.setChannelList(channelList);
			flow.setCallback(callback);
			flow.setPaymentInfo(paymentInfo);
			flow.setFlowManager(this);
			// closeOnFinish, payParam and channelPayCent are set only on this path;
			// GameCardPayFlow, for one, reads channelPayCent to fix the amount for positive-price
			// orders.
			flow.setCloseOnFinish(closeOnFinish);
			flow.setPayParam(payParam);
			flow.setChannelPayCent(channelPayCent);
			flow.startChannel();
			replaceCurrentFlow(flow);

			// Runs after startChannel and the swap, even when the readiness check failed and only
			// a toast was shown.
			ChannelManager.launchChannel(payHost.getActivity(), channelList);
		} else {
			Activity activity = payHost.getActivity();
			PayTips.showTip(activity, "bdp_paycenter_tips_un_opay_channel_version");
		}
	}

	public void clearChannels() {
		// Also drops the PayFlowCenter reference, so getChannelList returns null until
		// setChannelList is called again.
		destroyCurrentFlow();

		if (channelList != null) {
			channelList = null;
		}
	}

	public void destroyCurrentFlow() {
		// A second call does nothing, because currentFlow is cleared after release.
		if (currentFlow != null) {
			Logger.debug(getClass(), "destory mPayFlow " + currentFlow);
			currentFlow.release();
			currentFlow = null;
		}
	}
}
