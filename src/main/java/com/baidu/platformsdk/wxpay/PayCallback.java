/*
 * One callback method receives each outcome as a code with an optional message.
 */
package com.baidu.platformsdk.wxpay;

/**
 * Result of a WeChat pay or of a pay plug-in install: 0 success, 2 failed, 3 cancelled.
 */
public interface PayCallback {
    void onResult(int code, String message);
}
