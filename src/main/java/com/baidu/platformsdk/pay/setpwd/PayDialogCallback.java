/*
 * A two-method listener: onChannelPay carries no data, while onPrepay carries the entered
 * password.
 */
package com.baidu.platformsdk.pay.setpwd;

/**
 * The choice made on the pay-password page: skip it, or go on with the entered password.
 */
public interface PayDialogCallback {
    void onChannelPay();

    void onPrepay(String password);
}
