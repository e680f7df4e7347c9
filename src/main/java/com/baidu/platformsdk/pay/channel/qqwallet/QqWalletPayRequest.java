/*
 * Builds the QQ wallet order request. Everything except its action, encryption type and notice
 * type is inherited from ParameterRequest.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.order.ParameterRequest;

/**
 * QQ wallet order request (action 389): the common pay body; the reply, read as ParameterRequest
 * reads it, carries the cashier order serial and the Parameter the QQ wallet app is opened with.
 */
public class QqWalletPayRequest extends ParameterRequest {

    private QqWalletPayRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    /**
     * The constructor is private, so create is the only way to get a request, and every request
     * gets action 389, encryption type 4 and notice type 0 before it is returned.
     */
    public static QqWalletPayRequest create(Context context, ChannelProduct<?> product, PayOrder order) {
        QqWalletPayRequest request = new QqWalletPayRequest(context, product, order);
        request.setAction((short) 389);
        request.setEncryptType(4);
        request.setNoticeType(0);
        return request;
    }
}
