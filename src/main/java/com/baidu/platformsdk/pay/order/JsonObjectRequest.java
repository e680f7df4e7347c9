/*
 * Sends action 371 without encryption to the cash call URL and hands back the whole reply object.
 * The body is whatever the base request builds, and a successful reply is not checked for any
 * field.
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

public class JsonObjectRequest extends BaseRequest<JSONObject> {

    private JsonObjectRequest(Context context, String s, ProtocolContext protocolContext) {
        super(context, s, protocolContext);
    }

    public static JsonObjectRequest create(Context context) {
        JsonObjectRequest request = new JsonObjectRequest(context, UrlConfig.cashCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.setAction((short) 371);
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
        // Delegates to BaseRequest and adds no fields of its own.
        return super.buildBody(protocolContext);
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int errorCode, MutablePair<String, JSONObject> result, JSONObject json) {
        // A nonzero error code returns true and leaves result untouched.
        if (errorCode != 0) {
            return true;
        }
        // Any reply with a zero error code succeeds, so callers receive the raw JSON and must
        // check its fields themselves.
        result.second = json;
        return true;
    }
}
