/*
 * A Parcelable snapshot of a logged-in account. fromAccountInfo copies four values out of an
 * AutoLoginInfo. writeToParcel and the CREATOR write and read those values in one fixed order:
 * user name, display name, result code, access token. isSuccess reads the result code, which
 * fromAccountInfo takes from the credential type, so a type-0 credential, such as the guest token,
 * counts as success.
 */
package com.baidu.platformsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.login2.AutoLoginInfo;

public class LoginAccount implements Parcelable {
    private String userName;
    private String displayName;
    private int resultCode;
    private String accessToken;

    /**
     * Instances come only from fromAccountInfo or the parcel Creator.
     */
    private LoginAccount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match readAccount; reordering either side shifts values into the
        // wrong fields.
        dest.writeString(userName);
        dest.writeString(displayName);
        dest.writeInt(resultCode);
        dest.writeString(accessToken);
    }

    /**
     * Maps names across: the account's Baidu account name becomes userName, its short user name
     * becomes displayName, and getRealName fills accessToken. A null credential makes
     * getCredential().getType() throw NullPointerException.
     */
    public static LoginAccount fromAccountInfo(AutoLoginInfo account) {
        LoginAccount result = new LoginAccount();
        result.setUserName(account.getBaiduAccountName());
        result.setDisplayName(account.getUserName());
        result.setResultCode(account.getCredential().getType());
        result.setAccessToken(account.getRealName());
        return result;
    }

    public static final Creator<LoginAccount> CREATOR = new Creator<LoginAccount>() {
        @Override
        public LoginAccount createFromParcel(Parcel source) {
            return readAccount(source);
        }

        @Override
        public LoginAccount[] newArray(int size) {
            return createArray(size);
        }

        public LoginAccount readAccount(Parcel source) {
            LoginAccount account = new LoginAccount();
            account.userName = source.readString();
            account.displayName = source.readString();
            account.resultCode = source.readInt();
            account.accessToken = source.readString();
            return account;
        }

        public LoginAccount[] createArray(int size) {
            return new LoginAccount[size];
        }
    };

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * True only for result code 0, the credential type that AccountSessionHelper gives to both
     * guest and server-issued tokens.
     */
    public boolean isSuccess() {
        return resultCode == 0;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
