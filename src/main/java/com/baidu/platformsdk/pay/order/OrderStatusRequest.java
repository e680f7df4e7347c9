/*
 * Queries an order's status by one of two serial numbers and maps the JSON reply onto a PayOrder.
 * The two factories differ only in action (304 or 305) and in the body key that carries the
 * serial; both use encrypt type 4 and the access token. handleResult requires five reply fields in
 * a fixed order and stops at the first missing or malformed one, putting its message in
 * result.first.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends BaseRequest<PayOrder> {
    private String accessToken;
    /**
     * Body key for serialValue, either CashOrderSerial or CooperatorOrderSerial depending on which
     * factory built the request.
     */
    private String serialKey;
    private String serialValue;

    /**
     * Private, so serialKey is always set by one of the two factories and buildBody never writes a
     * null key.
     */
    private OrderStatusRequest(Context context, String key,
            ProtocolContext protocolContext) {
        super(context, key, protocolContext);
    }

    public static OrderStatusRequest newCashOrderQuery(Context context, String accessToken, String serialValue) {
        OrderStatusRequest request =
                new OrderStatusRequest(context, UrlConfig.cashCallUrl,
                        ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setAction((short) 304);
        request.serialKey = "CashOrderSerial";
        request.serialValue = serialValue;
        request.accessToken = accessToken;
        return request;
    }

    public static OrderStatusRequest newCooperatorOrderQuery(Context context, String accessToken, String serialValue) {
        OrderStatusRequest request =
                new OrderStatusRequest(context, UrlConfig.cashCallUrl,
                        ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setAction((short) 305);
        request.serialKey = "CooperatorOrderSerial";
        request.serialValue = serialValue;
        request.accessToken = accessToken;
        return request;
    }

    /**
     * Uses the current UrlConfig.cashCallUrl whenever it is non-empty, otherwise the base class
     * key.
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
        // The serial goes under the factory's key, e.g. a cooperator query sends
        // {"CooperatorOrderSerial": value, "AccessToken": token}.
        body.put(serialKey, serialValue);
        body.put("AccessToken", accessToken);
        return body;
    }

    /**
     * Only status 0 is parsed; any other status returns true with result untouched.
     */
    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int status, MutablePair<String, PayOrder> result, JSONObject body) {
        if (status == 0) {
            PayOrder payOrder = new PayOrder();

            // BackgroundUrl and PayDesc are optional and are stored as signature and token without
            // checks.
            payOrder.setSignature(JsonUtils.getString(body, "BackgroundUrl"));
            payOrder.setToken(JsonUtils.getString(body, "PayDesc"));
            // Both serials are required in the reply, whichever one the request queried by.
            String temp = JsonUtils.getString(body, "CashOrderSerial");
            if (!TextUtils.isEmpty(temp)) {
                payOrder.setOrderId(temp);
            } else {
                result.first = absentMessage("CashOrderSerial");
                return false;
            }
            temp = JsonUtils.getString(body, "CooperatorOrderSerial");
            if (!TextUtils.isEmpty(temp)) {
                payOrder.setTitle(temp);
            } else {
                result.first = absentMessage("CooperatorOrderSerial");
                return false;
            }
            temp = JsonUtils.getString(body, "OrderMoney");
            if (!TextUtils.isEmpty(temp)) {
                temp = temp.trim();
                try {
                    // The trimmed text is parsed as a double and converted by
                    // MoneyUtils.doubleToCents; any exception becomes a format error.
                    payOrder.setAmount(MoneyUtils.doubleToCents(Double.parseDouble(temp)));
                } catch (Exception e) {
                    result.first = formatMessage("OrderMoney");
                    return false;
                }
            } else {
                result.first = absentMessage("OrderMoney");
                return false;
            }
            temp = JsonUtils.getString(body, "OrderStatus");
            if (!TextUtils.isEmpty(temp)) {
                try {
                    // Trimming is needed because Integer.parseInt rejects surrounding spaces, e.g.
                    // " 1" would otherwise fail.
                    temp = temp.trim();
                    int orderStatus = Integer.parseInt(temp);
                    // Only 0, 1 and 2 are accepted; a value such as 3 fails with a format error
                    // before setStatus runs.
                    switch (orderStatus) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    default:
                        result.first = formatMessage("OrderStatus");
                        return false;
                    }
                    payOrder.setStatus(orderStatus);
                } catch (Exception e) {
                    result.first = formatMessage("OrderStatus");
                    return false;
                }
            } else {
                result.first = absentMessage("OrderStatus");
                return false;
            }
            // StatusMsg is required and is stored as the order's channel code.
            temp = JsonUtils.getString(body, "StatusMsg");
            if (!TextUtils.isEmpty(temp)) {
                payOrder.setChannelCode(temp);
            } else {
                result.first = absentMessage("StatusMsg");
                return false;
            }
            // ActivityInfo is the only optional trailing field; when it is absent, notifyUrl stays
            // unset.
            temp = JsonUtils.getString(body, "ActivityInfo");
            if (!TextUtils.isEmpty(temp)) {
                payOrder.setNotifyUrl(temp);
            }
            // Reached only after every required field passed, so a rejected reply leaves
            // result.second unset.
            result.second = payOrder;
        }
        return true;
    }

}
