/*
 * A single-method listener; AliPayChannel and QQWalletPayChannel use the value as both the total
 * price and the channel price.
 */
package com.baidu.platformsdk.pay.channel.paymode;

/**
 * The amount, in cents, chosen or typed on an amount page.
 */
public interface AmountListener {
    void onAmountSelected(long cents);
}
