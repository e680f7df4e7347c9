/*
 * One executor instance per process is created on the first getInstance; payForProduct rewrites
 * the order map and hands it, with the shared listener, to the channel's thirdPay.
 */
package com.calnelor.platform;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Base of a channel's pay part (the channel's PaymentExecutor, created by name). The game's order
 * number comes as "order_id" and is handed to the channel as "trade_code"; results go to the
 * listener set by PlatformSdk.setListener.
 */
public abstract class PaymentInterface {
    private static PaymentInterface sInstance;
    protected static PlatformSdkListener mListener;

    protected Activity mActivity;
    /** The order being paid. */
    protected String mOrderId;
    private String mNotifyUrl;

    /**
     * If creating the executor throws, sInstance stays null and the next call tries again.
     */
    public static synchronized PaymentInterface getInstance() {
        if (sInstance == null) {
            sInstance = PlatformManager.findPaymentExecutor();
        }
        return sInstance;
    }

    public static void setListener(PlatformSdkListener listener) {
        mListener = listener;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void release() {
        mActivity = null;
    }

    /** The IPs of the pay hosts, from the IP lookup; no channel here uses them. */
    public void setAliYunIps(List<String> ips) {
    }

    /**
     * Changes the caller's map in place: it gains trade_code (null if order_id is absent), and its
     * ext is replaced by parseObject's result. The notify URL is kept until the next order.
     */
    public void payForProduct(Map<String, String> params) {
        params.put("trade_code", params.get("order_id"));
        params.put("ext", parseObject(params.get("ext")));
        mNotifyUrl = params.get("notify_url");
        // The static listener is passed as it is; it is null if setListener was never called.
        thirdPay(params, mListener);
    }

    /** The order's ext as the channel sends it; as given unless the channel overrides it. */
    public String parseObject(String ext) {
        return ext;
    }

    /** The game server's pay notify URL of the order being paid. */
    public String notifySelfCallBackUrl() {
        return mNotifyUrl;
    }

    public abstract void thirdPay(Map<String, String> params, PlatformSdkListener platformSdkListener);
}
