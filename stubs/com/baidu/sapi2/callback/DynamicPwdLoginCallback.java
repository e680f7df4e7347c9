package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.DynamicPwdLoginResult;

/** Stand-in for the passport SDK's SMS-code login callback (com.baidu.sapi2). */
public abstract class DynamicPwdLoginCallback {
    public abstract void onSuccess(DynamicPwdLoginResult result);

    public abstract void onFailure(DynamicPwdLoginResult result);

    public abstract void onStart();

    public abstract void onFinish();
}
