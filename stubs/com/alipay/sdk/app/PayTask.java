/*
 * Unlike Alipay's PayTask, payV2 in this stub never opens Alipay or a cashier page and needs no
 * user: it returns at once with resultStatus 4000, 6001 or 9000, chosen from the order string and
 * a static flag.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AliPay app SDK's PayTask (the AliPay app is a billing service that cannot be
 * had here). payV2 checks the order string it is given and answers as the app would: "4000"
 * (failed) for an order string without out_trade_no and total_amount, otherwise "6001" (the user
 * cancelled), unless a test's own call to setPaid(true) makes it answer "9000" (paid).
 */
public class PayTask {

    private static boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: whether the next payments are paid.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        String tradeNo = field(orderInfo, "out_trade_no");
        String amount = field(orderInfo, "total_amount");
        if (activity == null || TextUtils.isEmpty(tradeNo) || TextUtils.isEmpty(amount)) {
            result.put("resultStatus", "4000");
            result.put("memo", "order string invalid");
            result.put("result", "");
        } else if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount + "\"}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "user cancelled");
            result.put("result", "");
        }
        return result;
    }

    private static String field(String orderInfo, String name) {
        if (orderInfo == null) {
            return null;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1).replace("\"", "");
            }
        }
        return null;
    }
}
