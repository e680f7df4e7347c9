package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PriceDetail;

/**
 * Pairs a chosen PriceDetail with its position; index defaults to 0.
 */
public class ChannelSelection {

    private int index = 0;

    private PriceDetail channel;

    public PriceDetail getChannel() {
        return channel;
    }

    /**
     * @param index the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(PriceDetail channel) {
        this.channel = channel;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

}
