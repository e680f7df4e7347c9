/*
 * Uploads a data string together with an access token. It uses the same endpoint and encrypt type
 * as OperateRequest but a different action, and its reply carries no payload.
 */
package com.baidu.platform.request;

import android.content.Context;

import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataRequest extends BaseRequest<Void> {
    private String accessToken;
    private String data;

    /**
     * Factory that mirrors OperateRequest.create; data is sent as-is under the Data key.
     */
    public static UploadDataRequest create(Context context, String accessToken, String data) {
        UploadDataRequest request = new UploadDataRequest(context);
        request.setAction((short) 0xc9);
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.data = data;
        return request;
    }

    private UploadDataRequest(Context context) {
        super(context, "https://mg.baidu.com/operation/game/call", ProtocolContext.getInstance());
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int code, MutablePair<String, Void> result, JSONObject responseJson) {
        // After the base handling, code 0 sets result.first to "ok" and leaves result.second
        // unset; every code returns true.
        super.handleResult(protocolContext, code, result, responseJson);
        if (code == 0) {
            result.first = "ok";
        }
        return true;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", this.accessToken);
        body.put("Data", this.data);
        return body;
    }
}
