/*
 * Creates a cash-register order for a channel product and returns both its serial and the URL to
 * jump to. create sets the action, encryption and notice type, and the body comes unchanged from
 * PayRequest. handleResult demands both fields.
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

public class CashOrderUrlRequest extends PayRequest<CashOrderUrlResult> {

    private CashOrderUrlRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    public static CashOrderUrlRequest create(Context context, ChannelProduct<?> product, PayOrder order) {
        CashOrderUrlRequest request = new CashOrderUrlRequest(context, product, order);
        request.setAction((short) 0x163);
        request.setEncryptType(4);
        request.setNoticeType(6);
        return request;
    }

    @Override
    protected boolean handleResult(ProtocolContext pc, int resultCode, MutablePair<String, CashOrderUrlResult> result, JSONObject resultJson) {
        // A non-zero code returns true and skips parsing.
        if (resultCode != 0) {
            return true;
        }

        String serialNumber = JsonUtils.getString(resultJson, "CashOrderSerial");
        // The serial is checked first, so a reply lacking both fields reports CashOrderSerial as
        // absent.
        if (TextUtils.isEmpty(serialNumber)) {
            result.first = absentMessage("CashOrderSerial");
            return false;
        }

        String url = JsonUtils.getString(resultJson, "JumpURL");
        // An empty JumpURL fails the same way even when the serial was present, and no partial
        // result is stored.
        if (TextUtils.isEmpty(url)) {
            result.first = absentMessage("JumpURL");
            return false;
        }

        CashOrderUrlResult orderResult = new CashOrderUrlResult();
        orderResult.setSerial(serialNumber);
        orderResult.setUrl(url);
        result.second = orderResult;
        return true;
    }
}
