/*
 * A single-method listener that delivers one complete recharge card submission in one call, with
 * the amount as a long count of cents.
 */
package com.baidu.platformsdk.pay.channel.card;

import com.baidu.platformsdk.pay.channel.ChannelProduct;

/**
 * A recharge card chosen and filled in: its product, the amount in cents, its number and password.
 */
public interface RechargeListener {
    void onAmountSubmitted(ChannelProduct<CardPayParams> channel, long money, String cardNumber, String cardPwd);
}
