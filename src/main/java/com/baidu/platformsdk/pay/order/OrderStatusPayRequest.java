/*
 * Builds the order status query (action 0x184, encryption type 4) and turns a successful reply
 * into an OrderStatusResult. That result holds the numeric status, the jump info, and a
 * ParameterResult with the cash order serial and the parameter string.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 订单状态查询请求
 */
public class OrderStatusPayRequest extends PayRequest<OrderStatusResult> {

    protected OrderStatusPayRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    public static OrderStatusPayRequest create(Context context, ChannelProduct<?> product, PayOrder order) {
        OrderStatusPayRequest request = new OrderStatusPayRequest(context, product, order);
        request.setEncryptType(4);
        // No notice type is set here, unlike the other pay requests in this package.
        request.setAction((short) 0x184);
        return request;
    }

    @Override
    protected boolean handleResult(ProtocolContext pc, int resultCode, MutablePair<String, OrderStatusResult> result, JSONObject resultJson) {
        // A non-zero result code returns true at once, without building a result and without
        // touching either field of result.
        if (resultCode != 0) {
            return true;
        }

        // 处理状态码
        Number status = JsonUtils.getNumber(resultJson, "Status");
        // Only Status is required; a missing one fails with formatMessage.
        if (status == null) {
            result.first = formatMessage("Status");
            return false;
        }

        // Serial, parameter and jump info are optional and may be null in the result.
        String serialNumber = JsonUtils.getString(resultJson, "CashOrderSerial");
        String param = JsonUtils.getString(resultJson, "Parameter");
        String jumpInfo = JsonUtils.getString(resultJson, "JumpInfo");

        // A ParameterResult object is attached even when both of its values are null, so a
        // successful reply always carries one.
        ParameterResult parameter = new ParameterResult();
        parameter.setSerial(serialNumber);
        parameter.setParameter(param);

        OrderStatusResult oResult = new OrderStatusResult();
        oResult.setStatus(status.intValue());
        oResult.setJumpInfo(jumpInfo);
        oResult.setParameters(parameter);
        result.second = oResult;
        return true;
    }
}
