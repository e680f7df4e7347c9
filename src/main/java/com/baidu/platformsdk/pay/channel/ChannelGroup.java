/*
 * Holds the result of ChannelManager.loadChannels: the last-used channel as primary, the
 * BaiduBeanPay channel as secondary, and the remaining list, which the loader fills in for the
 * payment screen.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

/**
 * 渠道分组，分为主要渠道，次要渠道和其余渠道列表，其中主要渠道是上次使用的渠道，
 * 次要渠道是百度币渠道。
 */
public class ChannelGroup {
    /**
     * This list already has the primary and secondary entries taken out, and either pick is null
     * when no entry matched.
     */
    private List<ChannelInfo> channels;
    private ChannelInfo primaryChannel;
    private ChannelInfo secondaryChannel;

    public ChannelInfo getPrimaryChannel() {
        return primaryChannel;
    }

    public void setPrimaryChannel(ChannelInfo primaryChannel) {
        this.primaryChannel = primaryChannel;
    }

    public void setChannels(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    public ChannelInfo getSecondaryChannel() {
        return secondaryChannel;
    }

    public void setSecondaryChannel(ChannelInfo secondaryChannel) {
        this.secondaryChannel = secondaryChannel;
    }

    public List<ChannelInfo> getChannels() {
        return channels;
    }
}
