/*
 * A one-method listener that receives the result code and its text together in a single call.
 */
package com.baidu.platformsdk.pay.result;

/**
 * Result of a web cashier page: the result code and its text.
 */
public interface PayCallback {
    void onResult(int code, String message);
}
