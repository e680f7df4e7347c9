/*
 * Asks the server for a jump URL tied to a payment order and turns the reply into a
 * CashJumpResult. The create method fixes the action, encryption type and notice type. The request
 * body comes unchanged from PayRequest.buildBody, and handleResult checks the two fields of the
 * reply.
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

public class CashJumpUrlRequest extends PayRequest<CashJumpResult> {

    private CashJumpUrlRequest(Context context, ChannelProduct<?> payType, PayOrder orderInfo) {
        super(context, payType, orderInfo);
    }

    public static CashJumpUrlRequest create(Context context, ChannelProduct<?> payType, PayOrder orderInfo) {
        CashJumpUrlRequest request = new CashJumpUrlRequest(context, payType, orderInfo);
        request.setAction((short) 354);
        request.setEncryptType(4);
        request.setNoticeType(7);
        return request;
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int errorCode, MutablePair<String, CashJumpResult> result, JSONObject json) {
        // A nonzero error code returns true and leaves result untouched.
        if (errorCode != 0) {
            return true;
        }
        // field always names the key checked last, so an empty CashOrderSerial reports that key,
        // while a present serial with an empty JumpURL reports JumpURL.
        String field = "CashOrderSerial";
        String cashOrderSerial = JsonUtils.getString(json, field);
        if (!TextUtils.isEmpty(cashOrderSerial)) {
            field = "JumpURL";
            String jumpUrl = JsonUtils.getString(json, field);
            if(!TextUtils.isEmpty(jumpUrl)) {
                CashJumpResult cashJumpResult = new CashJumpResult();
                cashJumpResult.setCashOrderSerial(cashOrderSerial);
                cashJumpResult.setJumpUrl(jumpUrl);
                result.second = cashJumpResult;
                return true;
            }
        }
        result.first = absentMessage(field);

        return false;
    }
}
