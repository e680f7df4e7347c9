package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

/**
 * Stand-in for the QQ wallet SDK's entry (see OpenApiFactory).
 */
public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String feature);

    boolean execApi(BaseApi api);

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
