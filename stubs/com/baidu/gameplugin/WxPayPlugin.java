package com.baidu.gameplugin;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the WeChat pay plug-in app (package com.baidu.gameplugin) and the WeChat client it
 * runs (billing services that cannot be had here). answer() takes the pay request the SDK's
 * wxpay.PayActivity sent (action com.baidu.gameplugin.action.WXPAY, extra "payinfo" with the
 * WeChat order JSON) and builds the plug-in's reply: code 2 (failed) for an order without
 * prepayid, partnerid and sign, otherwise 3 (the user cancelled), unless a test's own call to
 * setPaid(true) makes it 0 (paid).
 */
public class WxPayPlugin {

    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static Intent answer(Intent request) {
        Intent reply = new Intent();
        int code;
        String message;
        try {
            JSONObject order = new JSONObject(request.getStringExtra("payinfo"));
            if (TextUtils.isEmpty(order.optString("prepayid")) || TextUtils.isEmpty(order.optString("partnerid"))
                    || TextUtils.isEmpty(order.optString("sign"))) {
                code = 2;
                message = "order incomplete";
            } else if (paid) {
                code = 0;
                message = "";
            } else {
                code = 3;
                message = "user cancelled";
            }
        } catch (JSONException | NullPointerException e) {
            code = 2;
            message = "order invalid";
        }
        reply.putExtra("code", code);
        reply.putExtra("message", message);
        return reply;
    }
}
