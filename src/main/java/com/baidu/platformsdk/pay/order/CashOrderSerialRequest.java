/*
 * Asks the server to create a cash-register order for a PayOrder alone and returns its serial.
 * create sets the action, encryption and notice type. buildBody adds fixed MergePayment and CpRate
 * fields to the PayRequest body. handleResult requires a non-empty CashOrderSerial.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成收银台订单
 */
public class CashOrderSerialRequest extends PayRequest<CashOrderSerialResult> {

    private CashOrderSerialRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    public static CashOrderSerialRequest create(Context context, PayOrder order) {
        // The product is null because this request is built from the order alone.
        CashOrderSerialRequest request = new CashOrderSerialRequest(context, null, order);
        request.setAction((short) 0x171);
        request.setEncryptType(4);
        request.setNoticeType(0);
        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext pc) throws JSONException {
        JSONObject body = super.buildBody(pc);
        // Adds an empty MergePayment and a CpRate of "0" to the inherited body, replacing any base
        // values under those names.
        body.put("MergePayment", "");
        body.put("CpRate", "0");
        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext pc, int resultCode, MutablePair<String, CashOrderSerialResult> result, JSONObject resultJson) {
        // Non-zero codes return true without creating a result object.
        if (resultCode != 0) {
            return true;
        }

        String serialNumber = JsonUtils.getString(resultJson, "CashOrderSerial");
        // An empty serial puts the absentMessage text in result.first and returns false with no
        // result.
        if (TextUtils.isEmpty(serialNumber)) {
            result.first = absentMessage("CashOrderSerial");
            return false;
        }

        CashOrderSerialResult orderResult = new CashOrderSerialResult();
        orderResult.setSerial(serialNumber);
        result.second = orderResult;
        return true;
    }
}
