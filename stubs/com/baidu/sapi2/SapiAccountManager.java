package com.baidu.sapi2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.sapi2.callback.GlobalCallback;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.utils.SapiUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the passport SDK (com.baidu.sapi2.SapiAccountManager). It keeps the passport
 * accounts of this process by sign-in name, each with its own uid and BDUSS, and the account that
 * is signed in now (the session). One-key login stands in for the carrier: it is available when
 * the SIM reports a phone number (TelephonyManager.getLine1Number), and signs in that number.
 */
public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static GlobalCallback globalCallback;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, SapiAccount> accounts = new HashMap<String, SapiAccount>();
    private final Map<String, String> oneKeySigns = new HashMap<String, String>();
    private final SapiAccountService accountService = new SapiAccountService(this);
    private SapiConfiguration configuration;
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void setGlobalCallback(GlobalCallback callback) {
        globalCallback = callback;
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public synchronized SapiAccount getSession() {
        return session;
    }

    /** Asks the carrier for the SIM's number; available only with one, answered with a sign. */
    public void getOneKeyLoginIsAvailable(OneKeyLoginCallback callback) {
        OneKeyLoginResult result = new OneKeyLoginResult();
        String phone = simPhoneNumber();
        if (phone == null) {
            result.enable = false;
            result.setResultCode(-108);
            result.setResultMsg("no phone number from the carrier");
            callback.unAvailable(result);
            return;
        }
        result.enable = true;
        result.sign = randomHex(20);
        result.encryptPhoneNum = phone.substring(0, 3) + "****" + phone.substring(7);
        synchronized (this) {
            oneKeySigns.put(result.sign, phone);
        }
        result.setResultCode(0);
        callback.available(result);
    }

    Context context() {
        if (configuration == null) {
            if (globalCallback != null) {
                globalCallback.onNeedInitPassSdk();
            }
            if (configuration == null) {
                throw new IllegalStateException("passport is not initialised");
            }
        }
        return configuration.context;
    }

    String simPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null) {
                return null;
            }
            number = number.replaceAll("[^0-9]", "");
            if (number.length() > 11) {
                number = number.substring(number.length() - 11);
            }
            return number.matches("1[0-9]{10}") ? number : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The phone of an issued sign, as the game hands it back: the sign's first 8 characters, then
     * MD5(rest of the sign + MD5(upper-case client id)). Each sign is good for one sign-in.
     */
    synchronized String takeOneKeyPhone(String machinedSign) {
        if (machinedSign == null || machinedSign.length() < 8) {
            return null;
        }
        String cuidHash = SapiUtils.md5Hex(SapiUtils.getClientId(context()).toUpperCase().getBytes());
        for (Map.Entry<String, String> e : oneKeySigns.entrySet()) {
            String sign = e.getKey();
            String expected = sign.substring(0, 8) + SapiUtils.md5Hex((sign.substring(8) + cuidHash).getBytes());
            if (expected.equals(machinedSign)) {
                oneKeySigns.remove(sign);
                return e.getValue();
            }
        }
        return null;
    }

    /** Signs in the account of this name, creating it (with its own uid and BDUSS) when new. */
    synchronized SapiAccount signIn(String name) {
        SapiAccount account = accounts.get(name);
        if (account == null) {
            account = new SapiAccount();
            account.username = name;
            account.uid = String.valueOf(1000000000L + accounts.size() * 7919L + RANDOM.nextInt(7919));
            account.bduss = randomHex(32);
            accounts.put(name, account);
        }
        session = account;
        if (globalCallback != null) {
            globalCallback.onLoginStatusChange();
        }
        return account;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

}
