/*
 * Submits a credit-card payment for an order and returns the cash-register order serial. It sends
 * the bank id, card number and card password on top of the PayRequest body. create takes the bank
 * id from the channel name in the product payload. The card number and password come from setters,
 * which must run before the body is built; otherwise org.json's put with null leaves those keys
 * out.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardChannelInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡支付请求
 */
public class CreditCardPayRequest extends PayRequest<BankCardResult> {

    private String bankId;

    private String cardNo;

    private String cardPwd;

    private CreditCardPayRequest(Context context, ChannelProduct<?> product, PayOrder order) {
        super(context, product, order);
    }

    /**
     * The bank id is read from the payload once here, so later payload changes are not seen.
     */
    public static CreditCardPayRequest create(Context context, ChannelProduct<GameCardChannelInfo> product, PayOrder order) {
        CreditCardPayRequest request = new CreditCardPayRequest(context, product, order);
        request.setAction((short) 0x16a);
        request.setEncryptType(4);
        request.bankId = product.getPayload().getChannelName();
        request.setNoticeType(2);
        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext pc) throws JSONException {
        // The card fields are put after the base body, so they overwrite any base keys with the
        // same names.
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
        // Non-zero codes return true and leave the result unset.
        if (resultCode != 0) {
            return true;
        }

        String serialNumber = JsonUtils.getString(resultJson, "CashOrderSerial");
        // An empty serial stores the absentMessage text in result.first and returns false with no
        // result.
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
