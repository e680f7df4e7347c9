/*
 * Turns a game's payment request into a BDGameSDK.pay call and maps the SDK's payment result codes
 * to the codes reported to the payment listener. thirdPay stores the order id in mOrderId, which
 * onResponse later reports back, and parseObject adds the logged-in user's uid to the payment ext
 * JSON.
 */
package com.calnelor.platform.executor;

import android.text.TextUtils;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SystemUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentExecutor extends PaymentInterface implements IResponse<PayOrderInfo> {

    @Override
    public void thirdPay(Map<String, String> paramMap, PlatformSdkListener platformSdkListener) {
        //价格
        String actprice = paramMap.get("product_price");

        // Converts the price string to cents: "0.01" maps straight to 1, and other values are
        // multiplied by 100 and rounded, so "19.99" gives 1998.9999999999998, which rounds to
        // 1999. A missing or non-numeric product_price throws.
        long price = 0;
        if (actprice.equals("0.01")) {
            price = 1;
        } else {
            price = Math.round(Double.valueOf(actprice) * 100);
        }

        mOrderId = paramMap.get("trade_code");
        /*属性说明
        参数名	参数类型	参数说明
        cpUid	String	CP的用户唯一标识。
        ratio	int	兑换比率。
        extInfo	String	扩展信息。
        cooperatorOrderSerial	String	CP订单号。
        productName	String	商品名称。
        totalPriceCent	long	支付总金额，以分为单位，例如6元，则传为600。*/
        String productName = paramMap.get("product_name");
        // The user side's getExt, which UserExecutor fills with the login uid, is sent as the CP
        // user id.
        String serverAreaId = UserInterface.getInstance().getExt();
        final PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setCpUid(serverAreaId);//必填
        payOrderInfo.setExtInfo("示例科技");
        payOrderInfo.setCooperatorOrderSerial(mOrderId);//必填
        payOrderInfo.setTotalPriceCent(price);//必填
        payOrderInfo.setRatio(1);//必填
        payOrderInfo.setProductName(productName);//必填
        SystemUtils.showAllLog("回调地址:" + notifySelfCallBackUrl(), true);
        // The payment UI is opened on the main thread, with this object receiving the result in
        // onResponse.
        PlatformSdk.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BDGameSDK.pay(mActivity, payOrderInfo, notifySelfCallBackUrl(), PaymentExecutor.this);
            }
        });
    }

    /**
     * 重写支付扩展字段
     */
    @Override
    public String parseObject(String ext) {
        // Merges the existing ext JSON with "uid". Input that is not JSON is handed back as given.
        JSONObject object = null;
        try {
            if (TextUtils.isEmpty(ext)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(ext);
            }

            /**
             * 用户
             */
            object.put("uid", UserInterface.getInstance().getExt());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        // For example, ext {"a":1} with uid u1 returns {"a":1,"uid":"u1"}; an existing uid key is
        // overwritten.
        return object == null ? ext : object.toString();
    }

    @Override
    public void onResponse(int resultCode, String resultDesc, PayOrderInfo obj) {
        // 0 reports success (200) and -32 reports 203, both with the stored order id; -30 reports
        // a cancel (202), and any other code reports a failure (201).
        switch (resultCode) {
            case 0:
                mListener.onCallBack(200, mOrderId);
                break;
            case -32:
                mListener.onCallBack(203, mOrderId);
                break;
            case -30://支付取消
                mListener.onCallBack(202, "支付取消");
                break;
            default:
                mListener.onCallBack(201, "支付失败");
        }

    }
}
