/*
 * A listener whose two methods separate a submitted password from a request to recover a forgotten
 * one.
 */
package com.baidu.platformsdk.pay.channel.balance;

/**
 * Events of the pay-password dialog.
 */
public interface PayCallback {
    void onPasswordConfirmed(String password);

    void onFindPassword();
}
