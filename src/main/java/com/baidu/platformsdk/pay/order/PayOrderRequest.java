/*
 * Creates a payment order with the body built by PayRequest, adds the calling app's package name,
 * and reads the reply into a PayItem. The only factory sets encrypt type 4 and action 387 on the
 * request.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderRequest extends PayRequest<PayItem> {
    protected PayOrderRequest(Context context, ChannelProduct<?> product,
            PayOrder order) {
        super(context, product, order);
    }

    public static PayOrderRequest createOrderRequest(Context context,
            ChannelProduct<?> product, PayOrder order) {
        PayOrderRequest request =
                new PayOrderRequest(context, product, order);
        request.setEncryptType(4);
        request.setAction((short) 387);
        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject body = super.buildBody(context);
        // Adds the host app's package name on top of whatever the base body already contains.
        body.put("SdkPackageName", getContext().getPackageName());
        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext context, int time, MutablePair<String, PayItem> result, JSONObject body) {
        if (time == 0) {
            Number temp = JsonUtils.getNumber(body, "Status");
            if (temp == null) {
                result.first = formatMessage("Status");
                return false;
            }
            String cashOrderSerial = JsonUtils.getString(body, "CashOrderSerial");
            String jumpUrl = JsonUtils.getString(body, "JumpInfo");
            PayItem payItem = new PayItem();
            payItem.setCount(temp.intValue());
            payItem.setName(cashOrderSerial);
            payItem.setDescription(jumpUrl);
            result.second = payItem;
        }
        return true;
    }

}
