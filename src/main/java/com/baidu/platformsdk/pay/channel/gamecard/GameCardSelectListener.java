/*
 * A single-method listener that delivers one complete game card submission in one call, with the
 * amount as a long count of cents.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.pay.channel.ChannelProduct;

/**
 * A game card chosen and filled in: its product, the amount in cents, its number and password.
 */
public interface GameCardSelectListener {
    void onCardSelected(ChannelProduct<GameCardChannelInfo> payChannel, long payCent, String cardNumber, String cardPwd);
}
