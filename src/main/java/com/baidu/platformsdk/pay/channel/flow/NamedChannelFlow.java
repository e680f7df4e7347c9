/*
 * Pay flow base that is ready only when the channel list has a product whose id equals the name
 * given at construction. Finding that product also makes it the flow's pay channel.
 */
package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.ali.AliPayChannel;
import com.baidu.platformsdk.utils.Logger;

/**
 * 使用指定名字查找支付通道的Flow
 */
public abstract class NamedChannelFlow extends PayFlow {

	private String channelName;

	//keep special channel name
	public NamedChannelFlow(String name) {
		channelName = name;
	}

	@Override
	protected boolean isChannelReady() {
		ChannelProduct<?> channel = findChannel(channelName);
		if(channel == null) {
			return false;
		}
		payChannel = channel;
		Logger.debug(AliPayChannel.class.getSimpleName(), "paychannel ok");
		return true;
	}
}
