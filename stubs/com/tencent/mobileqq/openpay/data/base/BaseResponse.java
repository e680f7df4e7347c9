package com.tencent.mobileqq.openpay.data.base;

/**
 * Stand-in for the QQ wallet SDK's answer base (see OpenApiFactory): retCode 0 is success, -1
 * the user cancelled.
 */
public abstract class BaseResponse {
    public int retCode = -9999;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
