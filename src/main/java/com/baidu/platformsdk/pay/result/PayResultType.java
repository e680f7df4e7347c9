/*
 * Five outcomes in all; submit marks a payment that is still being processed, which is what
 * AliPay's 8000 and 6004 codes map to.
 */
package com.baidu.platformsdk.pay.result;

/**
 * Outcome of one payment as the pay flows and the result page see it.
 */
public enum PayResultType {
    success, fail, cancel, notSupport, submit
}
