package com.baidu.sapi2.result;

/** Stand-in for the passport SDK's one-key login result (com.baidu.sapi2). */
public class OneKeyLoginResult extends SapiResult {
    public boolean enable;
    public String sign;
    public String encryptPhoneNum;
}
