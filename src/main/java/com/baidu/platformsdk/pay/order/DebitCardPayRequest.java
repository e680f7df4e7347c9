/*
 * Submits a debit-card payment for an order and returns the cash-register order serial. The
 * PayRequest body is extended with the bank id, card number and card password. create takes the
 * bank id from the CardPayParams channel name and sets the action, encryption and notice type.
 * setCardNo and setCardPwd must be called before the body is built; a field left null is dropped
 * from the JSON by put.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.card.CardPayParams;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借记卡支付请求
 */
public class DebitCardPayRequest extends PayRequest<BankCardResult> {

    private String bankId;

    private String cardNo;

    private String cardPwd;

    private DebitCardPayRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    public static DebitCardPayRequest create(Context context, ChannelProduct<CardPayParams> product, PayOrder order) {
        DebitCardPayRequest request = new DebitCardPayRequest(context, product, order);
        request.setAction((short) 0x169);
        request.setEncryptType(4);
        // The bank id is copied from the payload once, at creation time.
        request.bankId = product.getPayload().getChannelName();
        request.setNoticeType(3);
        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext pc) throws JSONException {
        // The card fields are added after the base body and replace any base entries with the same
        // keys.
        JSONObject body = super.buildBody(pc);
        body.put("BankId", bankId);
        body.put("CardNo", cardNo);
        body.put("CardPwd", cardPwd);
        return body;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    protected boolean handleResult(ProtocolContext pc, int resultCode, MutablePair<String, BankCardResult> result, JSONObject resultJson) {
        // Non-zero result codes return true without parsing.
        if (resultCode != 0) {
            return true;
        }

        String serialNumber = JsonUtils.getString(resultJson, "CashOrderSerial");
        // Without a serial, result.first gets the absentMessage text and false is returned.
        if (TextUtils.isEmpty(serialNumber)) {
            result.first = absentMessage("CashOrderSerial");
            return false;
        }

        BankCardResult orderResult = new BankCardResult();
        orderResult.setSerial(serialNumber);
        result.second = orderResult;
        return true;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }
}
