package com.baidu.gamesdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.flow.NativeSdkApi;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.PayOrderInfo;

/**
 * STAND-IN for the hand-off activity of the separate game-service app (package com.baidu.platformsdk.wxpay)
 * that flow.ProxyActivity starts for a result. Not rebuilt here: it runs the asked job ("params": login,
 * pay, float_view, change_account) with this SDK's own in-process calls and answers the job's result
 * as the extras "resultCode" and "resultDes".
 */
public class TempActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String params = intent.getStringExtra("params");
        IResponse<Void> done = new IResponse<Void>() {
            @Override
            public void onResponse(int code, String desc, Void data) {
                answer(code, desc);
            }
        };
        if ("login".equals(params)) {
            NativeSdkApi.login(this, done);
        } else if ("change_account".equals(params)) {
            NativeSdkApi.changeAccount(this, 1, done);
        } else if ("pay".equals(params)) {
            PayOrderInfo order = intent.getParcelableExtra("PayOrderInfo");
            NativeSdkApi.pay(this, order, null, new IResponse<PayOrderInfo>() {
                @Override
                public void onResponse(int code, String desc, PayOrderInfo data) {
                    answer(code, desc);
                }
            });
        } else if ("float_view".equals(params)) {
            Intent page = new Intent(this, BDContainerActivity.class);
            page.putExtra("function_code", 10001);
            page.putExtra("bdp_operate_url", intent.getStringExtra("url"));
            PlatformManager.getInstance().getContainerManager().open(this, page, null);
            answer(0, "");
        } else {
            answer(1, "unknown request " + params);
        }
    }

    private void answer(int code, String desc) {
        Intent result = new Intent();
        result.putExtra("resultCode", code);
        result.putExtra("resultDes", desc);
        setResult(RESULT_OK, result);
        finish();
    }
}
