/*
 * A single-method listener; the amount arrives as a long count of cents, so no fractional value is
 * passed.
 */
package com.baidu.platformsdk.pay.channel.balance;

/**
 * The amount, in cents, to pay from the balance page.
 */
public interface PayMoneyListener {
    void onPayMoney(long cents);
}
