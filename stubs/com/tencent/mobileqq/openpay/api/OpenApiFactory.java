package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Stand-in for the QQ wallet SDK and the QQ app behind it (a billing service that cannot be had
 * here). execApi checks the pay request and answers the way QQ does, by opening the app's
 * callback scheme with the result: -1 (the user cancelled), unless a test's own call to
 * setPaid(true) makes it answer 0 (paid). A request that fails checkParams is refused.
 * handleIntent reads such an answer back for the listener.
 */
public class OpenApiFactory {

    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                // Always true in this stub, unlike the QQ wallet SDK, which reports whether the QQ
                // app is installed.
                return true;
            }

            @Override
            public boolean isMobileQQSupportApi(String feature) {
                // True for "pay" alone, whatever QQ is present, where the SDK checks whether the
                // installed QQ version supports the feature.
                return "pay".equals(feature);
            }

            @Override
            public boolean execApi(BaseApi api) {
                if (!(api instanceof PayApi) || !api.checkParams() || !api.appId.equals(appId)) {
                    return false;
                }
                PayApi pay = (PayApi) api;
                Intent answer = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(pay.callbackScheme + "://qwallet/pay"));
                answer.setPackage(context.getPackageName());
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra("_mqqpay_appid", appId);
                answer.putExtra("_mqqpay_serial", pay.serialNumber);
                answer.putExtra("_mqqpay_retcode", paid ? 0 : -1);
                answer.putExtra("_mqqpay_retmsg", paid ? "" : "user cancelled");
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !appId.equals(intent.getStringExtra("_mqqpay_appid"))) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("_mqqpay_retcode", -9999);
                response.retMsg = intent.getStringExtra("_mqqpay_retmsg");
                response.serialNumber = intent.getStringExtra("_mqqpay_serial");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
