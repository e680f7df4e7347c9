/*
 * Sends a pay password together with an access token and accepts any reply. The two factories
 * share everything except the action, 306 or 368, and both use encrypt type 4. buildBody puts
 * PayPassword and AccessToken in the body, and handleResult never inspects the response.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both pay password requests use this one class. They differ only in action: 306
 * (createVerifyRequest) is what the cashier's set-password page sends and sets the password, 368
 * (createSetRequest) is what the 91-bean password dialog sends and checks it.
 */
public class VerifyPayPasswordRequest extends BaseRequest<Void> {
    /**
     * Sent exactly as passed to the factory; this class applies no empty or length check to it.
     */
    private String payPassword;
    private String accessToken;

    private VerifyPayPasswordRequest(Context context, String key,
            ProtocolContext protocolContext) {
        super(context, key, protocolContext);
    }

    public static VerifyPayPasswordRequest createVerifyRequest(Context context,
            String accessToken, String payPassword) {
        VerifyPayPasswordRequest request =
                new VerifyPayPasswordRequest(context, UrlConfig.cashCallUrl,
                        ProtocolContext.getInstance());
        request.payPassword = payPassword;
        request.accessToken = accessToken;
        request.setEncryptType(4);
        request.setAction((short) 306);
        return request;
    }

    public static VerifyPayPasswordRequest createSetRequest(Context context,
            String accessToken, String payPassword) {
        VerifyPayPasswordRequest request =
                new VerifyPayPasswordRequest(context, UrlConfig.cashCallUrl,
                        ProtocolContext.getInstance());
        request.payPassword = payPassword;
        request.accessToken = accessToken;
        request.setEncryptType(4);
        request.setAction((short) 368);
        return request;
    }

    /**
     * Uses UrlConfig.cashCallUrl whenever it is non-empty, otherwise the base class key.
     */
    @Override
    protected String getKey() {
        if (!TextUtils.isEmpty(UrlConfig.cashCallUrl)) {
            return UrlConfig.cashCallUrl;
        }
        return super.getKey();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("PayPassword", payPassword);
        body.put("AccessToken", accessToken);
        return body;
    }

    /**
     * Returns true for every value of i without touching result, so no field of the reply body is
     * read here.
     */
    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int i, MutablePair<String, Void> result,
            JSONObject body) {
        return true;
    }

}
