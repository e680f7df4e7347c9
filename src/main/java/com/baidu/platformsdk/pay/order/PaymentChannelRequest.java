/*
 * Asks the server which payment channel applies for the account's platform type. It returns the
 * whole reply once the reply carries a non-empty PaymentChannel. create fixes action 300 and
 * encryption type 4, buildBody sends the platform type, and handleResult checks that one field.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelRequest extends BaseRequest<JSONObject> {

    private PaymentChannelRequest(Context context, String s, ProtocolContext protocolContext) {
        super(context, s, protocolContext);
    }

    public static PaymentChannelRequest create(Context context) {
        PaymentChannelRequest request = new PaymentChannelRequest(context, UrlConfig.cashCallUrl, ProtocolContext.getInstance());
        request.setAction((short) 300);
        request.setEncryptType(4);
        return request;
    }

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
        int type = protocolContext.getPlatformType(getContext());
        // The platform type from ProtocolContext is sent as a string, not a number.
        body.put("AccountPreferType", String.valueOf(type));
        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int errorCode, MutablePair<String, JSONObject> result, JSONObject json) {
        // A nonzero error code returns true with result untouched.
        if (errorCode != 0) {
            return true;
        }
        String field = "PaymentChannel";
        String channelId = JsonUtils.getString(json, field);
        if (!TextUtils.isEmpty(channelId)) {
            // Only PaymentChannel is checked, and the full JSON object is returned so callers can
            // read any other fields.
            result.second = json;
            return true;
        }
        result.first = absentMessage(field);
        return false;
    }
}
