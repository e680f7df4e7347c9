/*
 * Fetches a channel's payment parameter string for an order and returns it with the cash-register
 * serial. create sets the action, encryption and notice type on top of the PayRequest body.
 * handleResult requires both CashOrderSerial and Parameter to be non-empty.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 参数信息请求
 */
public class ParameterRequest extends PayRequest<ParameterResult> {

    protected ParameterRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    public static ParameterRequest create(Context context, ChannelProduct<?> product, PayOrder order) {
        ParameterRequest request = new ParameterRequest(context, product, order);
        request.setAction((short) 0x160);
        request.setEncryptType(4);
        request.setNoticeType(4);
        return request;
    }

    @Override
    protected boolean handleResult(ProtocolContext pc, int resultCode, MutablePair<String, ParameterResult> result, JSONObject resultJson) {
        // Non-zero result codes return true with no result built.
        if (resultCode != 0) {
            return true;
        }

        String serialNumber = JsonUtils.getString(resultJson, "CashOrderSerial");
        // The serial is checked before Parameter, so a reply missing both reports CashOrderSerial
        // as absent.
        if (TextUtils.isEmpty(serialNumber)) {
            result.first = absentMessage("CashOrderSerial");
            return false;
        }

        String parameter = JsonUtils.getString(resultJson, "Parameter");
        // An empty Parameter is an error here, whereas OrderStatusPayRequest accepts it missing.
        if (TextUtils.isEmpty(parameter)) {
            result.first = absentMessage("Parameter");
            return false;
        }

        // Both fields are known to be non-empty at this point.
        ParameterResult orderResult = new ParameterResult();
        orderResult.setSerial(serialNumber);
        orderResult.setParameter(parameter);
        result.second = orderResult;
        return true;
    }
}
