package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetDynamicPwdResult;

/** Stand-in for the passport SDK's SMS-code request callback (com.baidu.sapi2). */
public abstract class GetDynamicPwdCallback {
    public abstract void onSuccess(GetDynamicPwdResult result);

    public abstract void onFailure(GetDynamicPwdResult result);

    public abstract void onCaptchaRequired(GetDynamicPwdResult result);

    public abstract void onStart();

    public abstract void onFinish();
}
