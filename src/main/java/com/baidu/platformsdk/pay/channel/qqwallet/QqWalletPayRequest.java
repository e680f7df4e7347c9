package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * QQ wallet order request (action 389): the common pay body; the reply carries the cashier order
 * serial and the Parameter the QQ wallet app is opened with.
 */
public class QqWalletPayRequest extends PayRequest<QqWalletPayResult> {

    private QqWalletPayRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    public static QqWalletPayRequest create(Context context, ChannelProduct<?> product, PayOrder order) {
        QqWalletPayRequest request = new QqWalletPayRequest(context, product, order);
        request.setAction((short) 389);
        request.setEncryptType(4);
        request.setNoticeType(0);
        return request;
    }

    @Override
    protected boolean handleResult(ProtocolContext pc, int resultCode, Pair2<String, QqWalletPayResult> result,
                                   JSONObject resultJson) {
        if (resultCode != 0) {
            return true;
        }
        String serial = JsonUtils.getString(resultJson, "CashOrderSerial");
        if (TextUtils.isEmpty(serial)) {
            result.first = absentMessage("CashOrderSerial");
            return false;
        }
        String parameter = JsonUtils.getString(resultJson, "Parameter");
        if (TextUtils.isEmpty(parameter)) {
            result.first = absentMessage("Parameter");
            return false;
        }
        QqWalletPayResult payResult = new QqWalletPayResult();
        payResult.setSerial(serial);
        payResult.setParameter(parameter);
        result.second = payResult;
        return true;
    }
}
