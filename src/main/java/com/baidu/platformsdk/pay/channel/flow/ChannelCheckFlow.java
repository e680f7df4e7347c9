/*
 * Pay flow base that is ready whenever the channel list holds at least one product.
 */
package com.baidu.platformsdk.pay.channel.flow;

/**
 * 校验支付通道列表
 */
public abstract class ChannelCheckFlow extends PayFlow {
    @Override
    protected boolean isChannelReady() {
        return channelList.getProducts().size() > 0;
    }
}
