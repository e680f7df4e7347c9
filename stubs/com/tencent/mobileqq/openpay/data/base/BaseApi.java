package com.tencent.mobileqq.openpay.data.base;

/**
 * Stand-in for the QQ wallet SDK's request base (see OpenApiFactory).
 */
public abstract class BaseApi {
    public String appId;

    public abstract boolean checkParams();
}
