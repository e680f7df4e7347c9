/*
 * Submits a password-confirmed payment for one of three pay kinds and parses the reply into a
 * PayOrderResult. Each factory builds an anonymous subclass whose configurePay sets ratio 1.0 and
 * a distinct position, then fixes the action, encryption type and notice type. handleResult needs
 * a non-empty CashOrderSerial and AccountMoney. It turns the money into a PriceDetail whose cents
 * carry as few trailing zeros as possible.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PriceDetail;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordPayRequest extends PayRequest<PayOrderResult> {

    /**
     * Sent as PayPassword only when non-empty; otherwise the body is the base PayRequest body
     * unchanged.
     */
    private String password;

    private PasswordPayRequest(Context context, ChannelProduct<?> payType, PayOrder orderInfo) {
        super(context, payType, orderInfo);
    }

    public static PasswordPayRequest createBaiduBeanPayment(Context context, ChannelProduct<?> payType, PayOrder orderInfo) {
        PasswordPayRequest request = new PasswordPayRequest(context, payType, orderInfo) {
            @Override
            protected void configurePay(PriceDetail priceDetail) {
                priceDetail.setRatio(1.0f);
                priceDetail.setPosition(0);
            }
        };
        request.setAction((short) 350);
        request.setEncryptType(4);
        // PayRequest.onResult uses the nonzero notice type set here to post a Tracker warm-up
        // after a successful result.
        request.setNoticeType(11);
        return request;
    }


    public static PasswordPayRequest createBean91Payment(Context context, ChannelProduct<?> payType, PayOrder orderInfo) {
        PasswordPayRequest request = new PasswordPayRequest(context, payType, orderInfo) {
            @Override
            protected void configurePay(PriceDetail priceDetail) {
                priceDetail.setRatio(1.0f);
                priceDetail.setPosition(2);
            }
        };
        request.setAction((short) 365);
        request.setEncryptType(4);
        request.setNoticeType(10);
        return request;
    }

    public static PasswordPayRequest createKubiPayment(Context context, ChannelProduct<?> payType, PayOrder orderInfo) {
        PasswordPayRequest request = new PasswordPayRequest(context, payType, orderInfo) {
            @Override
            protected void configurePay(PriceDetail priceDetail) {
                priceDetail.setRatio(1.0f);
                priceDetail.setPosition(1);
            }
        };
        request.setAction((short) 366);
        request.setEncryptType(4);
        request.setNoticeType(1);
        return request;
    }

    /**
     * A hook called on the new PriceDetail in handleResult before the amounts are set. The base
     * version leaves the object as constructed.
     */
    protected void configurePay(PriceDetail priceDetail) {
    }



    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = super.buildBody(protocolContext);
        if (TextUtils.isEmpty(password)) {
            return body;
        } else {
            body.put("PayPassword", password);
            return body;
        }
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int errorCode, MutablePair<String, PayOrderResult> result, JSONObject json) {
        // A nonzero error code returns true with result untouched.
        if (errorCode != 0) {
            return true;
        }
        String field = "CashOrderSerial";
        String cashOrderSerial = JsonUtils.getString(json, field);
        if (!TextUtils.isEmpty(cashOrderSerial)) {
            field = "AccountMoney";
            String accountMoney = JsonUtils.getString(json, field);
            if (!TextUtils.isEmpty(accountMoney)) {
                accountMoney = accountMoney.trim();
                PayOrderResult payOrderResult = new PayOrderResult();
                payOrderResult.setOrderSerial(cashOrderSerial);
                PriceDetail totalAmount = new PriceDetail();
                configurePay(totalAmount);

                long l;
                // i starts at 100 and is divided by ten for each trailing zero removed from l, so
                // l / i keeps the same value as the original cents / 100, for example 1250/100 and
                // 125/10.
                int i = 100;
                try {
                    l = MoneyUtils.doubleToCents(Double.parseDouble(accountMoney));
                    // Strip trailing zeros from the cents, shrinking the divisor down to 1 at most
                    while (l != 0 && l % 10 == 0) {
                        l = l / 10;
                        i = i / 10;
                        if (i == 1) {
                            break;
                        }
                    }
                    // Worked cases: a cents value of 1250 gives l 125 and i 10. A value of 1200
                    // gives 12 and 1. A value of 1000 stops at 10 and 1 because of the break. A
                    // value of 0 skips the loop and stays at 0 with i at 100.
                    totalAmount.setTotalCent(l);
                    totalAmount.setQuantity(i);
                } catch (Exception e) {
                    result.first = formatMessage(field);
                    return false;
                }
                payOrderResult.setPayAmount(totalAmount);
                result.second = payOrderResult;
                return true;
            }
        }
        // Reached when CashOrderSerial or AccountMoney is empty; field names the one that failed.
        result.first = absentMessage(field);
        return false;
    }

}
