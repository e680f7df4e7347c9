/*
 * Holds a saved login session (account names, tokens, flags, the auto-login credential and timing
 * values) and keeps it between runs. save turns the object into Parcel bytes through
 * writeToParcel, encrypts them with AES under cipherKey and stores the Base64 text under the
 * preference key "nativeAutoLogin". loadSaved reads that text back, and decode reverses each step
 * through CREATOR. toPlatformUser and getDisplayName turn a loaded session into the user object
 * the rest of the SDK works with.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.security.crypto.AesCipher;
import com.baidu.platformsdk.security.crypto.Base64Encoder;
import com.baidu.platformsdk.utils.PhoneNumberUtil;

public class AutoLoginInfo implements Parcelable {

    private String accountId;
    private String baiduAccountName;
    private String userName;
    private String nickname;
    private String oauthAccessToken;
    private boolean rememberMe = false;
    private boolean autoLoginEnabled = false;
    private boolean guest;
    private boolean thirdPartyUser = false;
    private String realName;
    /**
     * 自动登录的凭证
     */
    private Token credential;
    private String oauthUid;
    private String bduss;
    private String extraToken;
    private long loginTime;
    private int loginSource;
    private long expireTime;

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one place without the other shifts every later read and corrupts
     * sessions that were saved earlier.
     */
    public static final Creator<AutoLoginInfo> CREATOR = new Creator<AutoLoginInfo>() {

        @Override
        public AutoLoginInfo createFromParcel(Parcel source) {
            AutoLoginInfo ali = new AutoLoginInfo();
            ali.setAccountId(source.readString());
            ali.setBaiduAccountName(source.readString());
            ali.setUserName(source.readString());
            ali.setNickname(source.readString());
            ali.setOauthAccessToken(source.readString());
            ali.setRememberMe(source.readInt() == 1);
            ali.setAutoLoginEnabled(source.readInt() == 1);
            ali.setGuest(source.readInt() == 1);
            ali.setThirdPartyUser(source.readInt() == 1);
            ali.setRealName(source.readString());
            // The credential is read with Token's class loader so the nested Parcelable can be
            // rebuilt; a null written by writeParcelable comes back as null.
            ali.setCredential((Token) source.readParcelable(Token.class.getClassLoader()));
            ali.setOauthUid(source.readString());
            ali.setBduss(source.readString());
            ali.setExtraToken(source.readString());
            ali.setLoginTime(source.readLong());
            ali.setLoginSource(source.readInt());
            ali.setExpireTime(source.readLong());

            return ali;
        }

        @Override
        public AutoLoginInfo[] newArray(int size) {
            return new AutoLoginInfo[size];
        }
    };

    /**
     * unmarshall leaves the read position at the end of the data, so setDataPosition(0) rewinds
     * it; without that, the first read in CREATOR would find no data.
     */
    public static Parcel parcelFromBytes(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Empty or null text gives null without decrypting. Any failure in Base64 decoding, decryption
     * or parcel reading is printed and also gives null, so callers such as loadSaved only need a
     * null check.
     */
    public static <T> T decode(String data, Creator<T> creator) {
        if (TextUtils.isEmpty(data))
            return null;
        try {
            return creator.createFromParcel(parcelFromBytes(AesCipher.decryptWithKeyText(cipherKey, Base64Encoder.decode(data))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when marshalling or encryption throws, and save then stores that null.
     */
    private String encode(Parcelable obj) {
        try {
            Parcel parcel = Parcel.obtain();
            obj.writeToParcel(parcel, 0);
            byte[] result = parcel.marshall();
            parcel.recycle();
            return Base64Encoder.encode(AesCipher.encryptWithKeyText(cipherKey, result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String defaultAccountType;

    public static String lastLoginKey;

    /**
     * Returns null when nothing has been saved yet or the stored text cannot be decoded.
     */
    public static AutoLoginInfo loadSaved(Context context) {
        PreferenceStore pstore = PreferenceStore.getInstance(context);
        return decode(pstore.getString("nativeAutoLogin"), CREATOR);
    }

    public BDPlatformUser toPlatformUser(Context context) {
        BDPlatformUser u = new BDPlatformUser();
        u.setUid(credential.getUid());

        BDPlatformUser.UserType type = BDPlatformUser.UserType.Unknown;
        int t = credential.getType();

        if (t == 0) {
            type = BDPlatformUser.UserType.Baidu;
        }

        if (t == 1) {
            type = BDPlatformUser.UserType.Duoku;
        }

        if (t == 2) {
            type = BDPlatformUser.UserType._91;
        }

        u.setUserType(type);
        u.setBaiduOAuthAccessToken(oauthAccessToken);
        u.setGuest(guest);
        u.setDisplayName(getDisplayName());
        u.setThirdPartyUser(thirdPartyUser);
        u.setBaiduOAuthUid(oauthUid);

        // Only type 0 sessions copy the BDUSS and the Baidu account name onto the user.
        if (t == 0) {
            u.setBaiduBDUSS(bduss);
            u.setBaiduAccountName(baiduAccountName);
        }
        return u;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(baiduAccountName);
        dest.writeString(userName);
        dest.writeString(nickname);
        dest.writeString(oauthAccessToken);
        // Booleans go out as 1 or 0 so that CREATOR can read them back with readInt() == 1.
        dest.writeInt(rememberMe ? 1 : 0);
        dest.writeInt(autoLoginEnabled ? 1 : 0);
        dest.writeInt(guest ? 1 : 0);
        dest.writeInt(thirdPartyUser ? 1 : 0);
        dest.writeString(realName);
        dest.writeParcelable(credential, flags);
        dest.writeString(oauthUid);
        dest.writeString(bduss);
        dest.writeString(extraToken);
        dest.writeLong(loginTime);
        dest.writeInt(loginSource);
        dest.writeLong(expireTime);
    }

    public String getBduss() {
        return bduss;
    }

    public void setLoginSource(int loginSource) {
        this.loginSource = loginSource;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setCredential(Token c) {
        this.credential = c;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    /**
     * A null argument gives false. Otherwise Token.isSameAs decides the match on both credentials,
     * so this instance's credential must not be null.
     */
    public boolean isSameAccount(AutoLoginInfo i) {
        if (i == null)
            return false;
        return credential.isSameAs(i.getCredential());
    }

    public String getOauthUid() {
        return oauthUid;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Overwrites any session saved earlier under the same preference key, so only one session is
     * kept at a time.
     */
    public void save(Context context) {
        String data = encode(this);
        PreferenceStore pstore = PreferenceStore.getInstance(context);
        pstore.putString("nativeAutoLogin", data);
    }

    public void setOauthUid(String oauthUid) {
        this.oauthUid = oauthUid;
    }

    public void setAutoLoginEnabled(boolean autoLoginEnabled) {
        this.autoLoginEnabled = autoLoginEnabled;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setBaiduAccountName(String baiduAccountName) {
        this.baiduAccountName = baiduAccountName;
    }

    public void setThirdPartyUser(boolean thirdPartyUser) {
        this.thirdPartyUser = thirdPartyUser;
    }

    public String getBaiduAccountName() {
        return baiduAccountName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOauthAccessToken(String oauthAccessToken) {
        this.oauthAccessToken = oauthAccessToken;
    }

    public boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    public String getNickname() {
        return nickname;
    }

    public void setExtraToken(String extraToken) {
        this.extraToken = extraToken;
    }

    public Token getCredential() {
        return credential;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getExtraToken() {
        return extraToken;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isNotGuest() {
        return !guest;
    }

    public String getRealName() {
        return realName;
    }

    public long getLoginTime() {
        return loginTime;
    }

    /**
     * Picks the first non-empty value among real name, user name and Baidu account name, in that
     * order, and gives an empty string when all three are empty. A result that is a phone number
     * is masked by PhoneNumberUtil before it is returned.
     */
    public String getDisplayName() {
        String name = "";
        if (!TextUtils.isEmpty(getRealName())) {
            name = getRealName();
        } else if (!TextUtils.isEmpty(getUserName())) {
            name = getUserName();
        } else if (!TextUtils.isEmpty(getBaiduAccountName())) {
            name = getBaiduAccountName();
        }

        if (PhoneNumberUtil.isPhoneNumber(name)) {
            name = PhoneNumberUtil.maskPhoneNumber(name);
        }

        return name;
    }

    // AES needs a 16-byte key; an empty one made every save fail. Same placeholder as AesStringCodec.
    static String cipherKey = "AES_KEY_16_BYTES";
}
