/*
 * Base request for payment calls to the cash call URL, generic in the parsed result type.
 * buildBody assembles the shared order, user, voucher, merge and callback fields from the pay
 * type, the order and the optional setters, and may report voucher events as a side effect. After
 * a zero error, onResult posts a Tracker warm-up on the main thread when a notice type is set. It
 * also reports a first-payment tag while the stored PayBefore flag is false.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.model.DomainConfig;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.message.Tracker;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.ApiVersion;
import com.baidu.platformsdk.pay.model.KeyValuePair;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest<T> extends BaseRequest<T> {

    private ChannelProduct<?> payType;
    private PayOrder orderInfo;
    /**
     * These optional inputs are set through the final setters. Each must be set before the body is
     * built to be sent, and a null value sends an empty string instead.
     */
    private PayActionList actionInfo;
    private ApiVersion mergePayment;
    private KeyValuePair callbackInfo;

    /**
     * Zero means no warm-up after success; the subclass factories set a nonzero value.
     */
    private int noticeType = 0;
    /**
     * Captured once when the request is constructed, so a later login change does not affect this
     * request.
     */
    private String accessToken = LoginManager.getInstance().getLoginUserNameValue();
    private Context requestContext;

    protected PayRequest(Context context, ChannelProduct<?> payType, PayOrder orderInfo) {
        super(context, UrlConfig.cashCallUrl, ProtocolContext.getInstance());
        this.payType = payType;
        this.orderInfo = orderInfo;
        this.requestContext = context;
    }

    /**
     * Does nothing for notice type zero. Otherwise it posts the warm-up to a Handler on the main
     * looper, so it runs on the main thread whichever thread delivered the result.
     */
    private void getSessionKey() {
        if (noticeType == 0) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Tracker.warmUp(getContext(), noticeType);
            }
        });
    }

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
        body.put("AccessToken", accessToken);

        // Without a pay type, PayType and PayID are left out of the body entirely.
        if (payType != null) {
            body.put("PayType", payType.getCode());
            body.put("PayID", payType.getIcon());
        }

        if (orderInfo != null) {
            body.put("CooperatorOrderSerial", orderInfo.getOrderSerial());
            body.put("MerchandiseName", orderInfo.getProductName());
            // The amounts are sent as decimal strings, not JSON numbers.
            body.put("TotalAmount", String.valueOf(orderInfo.getTotalPriceCent()));
            body.put("BankAmount", String.valueOf(orderInfo.getChannelPayCent()));

            body.put("CpRate", String.valueOf(orderInfo.getRatio()));

            body.put("CpUid", orderInfo.getCpUid());
        } else {
            body.put("CpUid", "");
        }
        String mUid = AccountManager.getInstance().getUid(requestContext);
        body.put("Uid",mUid);

        if (actionInfo != null) {
            body.put("ActionInfo", actionInfo.toString());
            // Building the body reports a payVoucher action each time, so calling buildBody twice
            // reports twice.
            ActionReporter.getInstance(requestContext).report(new ActionData().applyEvent(EventTypes.payVoucher));
        } else {
            body.put("ActionInfo", "");
        }

        if (mergePayment != null) {
            JSONObject merge = new JSONObject();
            merge.put("Ver", mergePayment.getVersionName());
            merge.put("PayID", mergePayment.getName());
            merge.put("Money", mergePayment.getSequence());
            body.put("MergePayment", merge);
        } else {
            body.put("MergePayment", "");
        }

        if (callbackInfo != null) {
            String key = "CallbackURL";
            // The callback URL is only sent against the debug domain
            if (UrlConfig.domainType == DomainConfig.Domain.DOMAIN_DEBUG) {
                String val = callbackInfo.getKey();
                if (!TextUtils.isEmpty(val)) {
                    body.put(key, val);
                } else {
                    body.put(key, "");
                }
            } else {
                body.put(key, "");
            }
            String extInfo = callbackInfo.getValue();
            if (!TextUtils.isEmpty(extInfo)) {
                body.put("ExtInfo", extInfo);
            } else {
                body.put("ExtInfo", "");
            }
        } else {
            body.put("CallbackURL", "");
            body.put("ExtInfo", "");
        }

        // The purchase flag is added only when the order's field equals the string "true";
        // otherwise the key is absent.
        if (null != orderInfo && "true".equals(orderInfo.purchaseBaiduGoods)) {
            body.put("isPurchaseBaiduGoods", "true");
        }

        // Pay ID 1145 also reports the voucher action
        if (null != payType && "1145".equals(payType.getIcon())) {
            // A request that has both ActionInfo and this PayID reports the voucher event twice in
            // one build.
            ActionReporter.getInstance(requestContext).report(new ActionData().applyEvent(EventTypes.payVoucher));
        }

        return body;
    }

    protected final void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    @Override
    protected final void onResult(int error, String msg, T resultData) {
        // The base result handling runs first, before the warm-up and tagging.
        super.onResult(error, msg, resultData);
        if (error == 0) {
            getSessionKey();
            // The PayBefore preference lets tag 75 be reported only while the stored flag is
            // false. The flag is written after the report call.
            boolean tag = PreferenceStore.getInstance(getContext()).getBoolean("PayBefore");
            if (!tag) {
                TagManager.reportNow(getContext(), Tag.obtain(75));
                PreferenceStore.getInstance(getContext()).putBoolean("PayBefore", true);
            }
        }
    }

    public final void setActionInfo(PayActionList actionInfo) {
        this.actionInfo = actionInfo;
    }

    public final void setMergePayment(ApiVersion mergePayment) {
        this.mergePayment = mergePayment;
    }

    public final void setCallbackInfo(KeyValuePair callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

}
