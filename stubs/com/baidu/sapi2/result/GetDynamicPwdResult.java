package com.baidu.sapi2.result;

/** Stand-in for the passport SDK's SMS-code request result (com.baidu.sapi2). */
public class GetDynamicPwdResult extends SapiResult {
    public int smsCodeLength;
}
