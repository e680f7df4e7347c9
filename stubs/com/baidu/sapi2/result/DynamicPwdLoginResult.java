package com.baidu.sapi2.result;

/** Stand-in for the passport SDK's SMS-code login result (com.baidu.sapi2). */
public class DynamicPwdLoginResult extends SapiResult {
    public boolean noNeedBack;
}
