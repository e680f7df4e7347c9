/*
 * Holds one signed-in account record and converts it to and from JSON and from an AutoLoginInfo.
 * fromLoginUser copies the login result and, for credential type 0 only, stores the bduss value as
 * the bs token. fromJson rebuilds a record around a fresh Token, and toJson writes the same keys
 * back, turning null or empty strings into "". Both JSON methods return null for a credential type
 * outside 0 to 2. getDisplayName and getDecodedDisplayName choose the name shown to the user,
 * preferring localName over name.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;

import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.utils.PhoneNumberUtil;

import org.json.JSONObject;

public class AccountInfo {

    /**
     * Supplies uid, sign and type. Its type (0, 1 or 2) picks the serialized type code and decides
     * whether fromLoginUser stores a bs token.
     */
    private Token credential;

    /**
     * 账号
     */
    private String name;

    /**
     * 本地账号（优先使用，如果没有，返回name）
     */
    private String localName;

    /**
     * Either the login time handed to fromLoginUser or sign_millis read back from JSON. fromJson
     * also uses it as bsTime when a bs value is present.
     */
    private long signMillis;

    /**
     * 是否是匿名账号
     */
    private boolean guest;

    private String bsToken;

    /**
     * Stays Long.MIN_VALUE until setBsToken is called. MIN_VALUE goes with no token, MAX_VALUE
     * with a non-empty token from login, and signMillis with a non-empty token read from JSON.
     */
    private long bsTime = Long.MIN_VALUE;

    public static AccountInfo fromLoginUser(AutoLoginInfo loginInfo, long loginTimeMills) {

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setName(loginInfo.getBaiduAccountName());
        accountInfo.setSignMillis(loginTimeMills);
        accountInfo.setCredential(loginInfo.getCredential());
        accountInfo.setGuest(loginInfo.isGuest());
        // 本地用户名
        accountInfo.setLocalName(loginInfo.getRealName());

        // Only type-0 credentials get a bs token here. For other types, bsToken stays null and
        // bsTime stays Long.MIN_VALUE.
        if (loginInfo.getCredential().getType() == 0) {
            String bduss = loginInfo.getBduss();
            long sTokenTime = Long.MIN_VALUE;
            if (!TextUtils.isEmpty(bduss)) {
                sTokenTime = Long.MAX_VALUE;
            } else {
                // An empty bduss is stored as null rather than as an empty string, and it pairs
                // with Long.MIN_VALUE.
                bduss = null;
            }
            accountInfo.setBsToken(bduss, sTokenTime);
        }

        return accountInfo;
    }

    public static AccountInfo fromJson(JSONObject json) {
        AccountInfo account = new AccountInfo();
        // 账号
        account.setName(json.optString("name", ""));
        // 签名时间
        account.setSignMillis(json.optLong("sign_millis"));
        // 是否匿名账户
        account.setGuest(json.optBoolean("g", false));
        // 本地账号
        account.setLocalName(json.optString("lname", null));

        // Example: "bs":"abc" with sign_millis 1000 gives bsTime 1000. A missing or empty bs
        // stores "" as the token, with bsTime Long.MIN_VALUE.
        String bs = json.optString("bs", "");
        account.setBsToken(bs, (TextUtils.isEmpty(bs) ? Long.MIN_VALUE : account
                .getSignMillis()));

        // The Token is built and attached before the type is checked, but a missing or unknown
        // type throws the whole record away by returning null.
        Token credential = new Token();
        account.setCredential(credential);
        // 签名
        credential.setSign(json.optString("sign"));
        // uid
        credential.setUid(json.optString("uid"));
        // A missing type defaults to -1 so that it cannot be mistaken for a real type 0.
        int type = json.optInt("type", -1);
        if (type == -1) {
            return null;
        }
        if (type == 0) {
            credential.setType(0);
        } else if (type == 1) {
            credential.setType(1);
        } else if (type == 2) {
            credential.setType(2);
        } else {
            return null;
        }

        return account;
    }

    /**
     * Writes the keys fromJson reads, plus a fixed "t_p" of false. Empty name, sign, lname and bs
     * are written as "" so that fromJson reads them back as empty. Returns null for an unknown
     * credential type, and also when any exception is thrown, such as one from a null credential;
     * the exception is printed first.
     */
    public static JSONObject toJson(AccountInfo accountInfo) {
        JSONObject json = new JSONObject();
        try {
            String account = accountInfo.name;
            if (TextUtils.isEmpty(account)) {
                account = "";
            }
            json.put("name", account);
            json.put("sign_millis", accountInfo.signMillis);
            json.put("uid", accountInfo.credential.getUid());
            String sign = accountInfo.credential.getSign();
            if (TextUtils.isEmpty(sign)) {
                sign = "";
            }
            json.put("sign", sign);
            json.put("t_p", false);
            json.put("g", accountInfo.guest);

            String localName = accountInfo.localName;
            if (TextUtils.isEmpty(localName)) {
                localName = "";
            }
            json.put("lname", localName);

            String bs = accountInfo.bsToken;
            if (TextUtils.isEmpty(bs)) {
                bs = "";
            }
            json.put("bs", bs);

            int type = 0;
            int credentialType = accountInfo.getCredential().getType();
            if (credentialType == 0) {
                type = 0;
            } else if (credentialType == 1) {
                type = 1;
            } else if (credentialType == 2) {
                type = 2;
            } else {
                return null;
            }

            json.put("type", type);

            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return this.credential
     */
    public Token getCredential() {
        return credential;
    }

    /**
     * @param signMillis
     *            要设置的 signMillis
     */
    public void setSignMillis(long signMillis) {
        this.signMillis = signMillis;
    }

    /**
     * @param credential
     *            要设置的 credential
     */
    public void setCredential(Token credential) {
        this.credential = credential;
    }

    /**
     * @param name
     *            要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setBsToken(String bsToken, long bsTime) {
        this.bsToken = bsToken;
        this.bsTime = bsTime;
    }

    /**
     * @param guest
     *            要设置的 guest
     */
    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * @return this.name
     */
    public String getName() {
        return name;
    }

    /**
     * @param localName
     *            the localName to set
     */
    public void setLocalName(String localName) {
        this.localName = localName;
    }

    /**
     * @return this.signMillis
     */
    public long getSignMillis() {
        return signMillis;
    }

    /**
     * @return this.guest
     */
    public boolean isGuest() {
        return guest;
    }

    /**
     * 返回账号：优先返回本地账号，其次返回账号，都为空时返回空字符串
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(this.localName)) {
            return this.localName;
        } else if (!TextUtils.isEmpty(this.name)) {
            return this.name;
        }

        return "";
    }

    /**
     * Passes the display name through PhoneNumberUtil.decode only when isEncoded reports it as
     * encoded. Otherwise it returns the name unchanged, including "".
     */
    public String getDecodedDisplayName() {
        String display = getDisplayName();

        if (PhoneNumberUtil.isEncoded(display)) {
            display = PhoneNumberUtil.decode(display);
        }

        return display;
    }

    /**
     * @return this.localName
     */
    public String getLocalName() {
        return this.localName;
    }

    /**
     * Calls credential.toString(), so the credential must be set before this is used.
     */
    @Override
    public String toString() {
        return "Passport {account:" + name + "," + " " + credential.toString() + ", at:"
                + signMillis + "}";
    }

}
