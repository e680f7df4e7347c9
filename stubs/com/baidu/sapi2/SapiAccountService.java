package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.inner.OneKeyLoginOptCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.OneKeyLoginOptResult;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the passport SDK's account service (com.baidu.sapi2): SMS codes ("dynamic
 * passwords"). A code sent to a phone is the one that signs that phone in; a wrong code answers
 * result code 12. At most 5 codes a phone (then result code 4). The code a phone received can be
 * read with {@link #smsInbox(String)}, which stands in for the phone's messages.
 */
public class SapiAccountService {

    static final int CODE_LENGTH = 6;
    static final int MAX_CODES = 5;

    private final SapiAccountManager manager;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private final Map<String, Integer> sentCounts = new HashMap<String, Integer>();

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    public void preGetPhoneInfo(Context context, String tpl, int timeout, boolean cache, OneKeyLoginOptCallback callback) {
        OneKeyLoginOptResult result = new OneKeyLoginOptResult();
        result.setResultCode(manager.simPhoneNumber() == null ? -108 : 0);
        callback.onFinish(result);
    }

    public void getDynamicPwd(GetDynamicPwdCallback callback, String phone, String captcha, Map<String, String> params) {
        callback.onStart();
        GetDynamicPwdResult result = new GetDynamicPwdResult();
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            result.setResultCode(-2);
            result.setResultMsg("phone number is not valid");
            callback.onFailure(result);
        } else {
            boolean sent;
            synchronized (this) {
                int count = sentCounts.containsKey(phone) ? sentCounts.get(phone) : 0;
                sent = count < MAX_CODES;
                if (sent) {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < CODE_LENGTH; i++) {
                        code.append(random.nextInt(10));
                    }
                    sentCodes.put(phone, code.toString());
                    sentCounts.put(phone, count + 1);
                }
            }
            if (sent) {
                result.smsCodeLength = CODE_LENGTH;
                result.setResultCode(0);
                callback.onSuccess(result);
            } else {
                result.setResultCode(4);
                result.setResultMsg("no more codes today");
                callback.onFailure(result);
            }
        }
        callback.onFinish();
    }

    public void dynamicPwdLogin(DynamicPwdLoginCallback callback, String phone, String code, Map<String, String> params) {
        callback.onStart();
        DynamicPwdLoginResult result = new DynamicPwdLoginResult();
        String expected;
        synchronized (this) {
            expected = sentCodes.get(phone);
            if (expected != null && expected.equals(code)) {
                sentCodes.remove(phone);
            }
        }
        if (expected != null && expected.equals(code)) {
            manager.signIn(phone);
            result.setResultCode(0);
            callback.onSuccess(result);
        } else {
            result.noNeedBack = true;
            result.setResultCode(12);
            result.setResultMsg("wrong sms code");
            callback.onFailure(result);
        }
        callback.onFinish();
    }

    /** The last code sent to this phone and not used yet (what its owner reads), or null. */
    public synchronized String smsInbox(String phone) {
        return sentCodes.get(phone);
    }
}
