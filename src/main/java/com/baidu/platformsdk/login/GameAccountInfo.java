/*
 * Parcelable snapshot of a game account: type, user name, nickname, verified and bound flags, and
 * a token. It is built only by fromAutoLogin or by reading a Parcel, since the constructor is
 * private. The CREATOR and writeToParcel must keep the same field order. isOk and isBound are the
 * only values read back here; the rest travel inside the Parcel.
 */
package com.baidu.platformsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.login2.AutoLoginInfo;

public class GameAccountInfo implements Parcelable {
    /**
     * Reads in the order writeToParcel writes: type, username, nickname, verified, bound, token.
     * Changing either side alone shifts every later field.
     */
    public static final Parcelable.Creator<GameAccountInfo> CREATOR = new Parcelable.Creator<GameAccountInfo>() {
        public GameAccountInfo readFromParcel(Parcel in) {
            GameAccountInfo user = new GameAccountInfo();
            user.type = in.readInt();
            user.username = in.readString();
            user.nickname = in.readString();
            // Booleans are stored as ints: 1 is true, and any other value is false.
            user.verified = in.readInt() == 1;
            user.bound = in.readInt() == 1;
            user.token = in.readString();
            return user;
        }

        @Override // android.os.Parcelable.Creator
        public GameAccountInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public GameAccountInfo[] createArray(int size) {
            return new GameAccountInfo[size];
        }

        @Override // android.os.Parcelable.Creator
        public GameAccountInfo[] newArray(int size) {
            return createArray(size);
        }
    };
    private String nickname;
    private int type;
    private String username;
    private String token;
    private boolean verified;
    private boolean bound;

    /**
     * Copies from AutoLoginInfo as the code maps it: username from getBaiduAccountName, verified
     * from isRememberMe, nickname from getUserName, bound from isAutoLoginEnabled, type from the
     * credential's type, token from getRealName.
     */
    public static GameAccountInfo fromAutoLogin(AutoLoginInfo info) {
        GameAccountInfo user = new GameAccountInfo();
        user.setUsername(info.getBaiduAccountName());
        user.setVerified(info.isRememberMe());
        user.setNickname(info.getUserName());
        user.setBound(info.isAutoLoginEnabled());
        user.setType(info.getCredential().getType());
        user.setToken(info.getRealName());
        return user;
    }

    /**
     * Private, so instances come only from fromAutoLogin and the CREATOR.
     */
    private GameAccountInfo() {
    }

    private void setType(int type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * True only for type 0; a credential type of 1 gives false.
     */
    public boolean isOk() {
        return this.type == 0;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return this.bound;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match readFromParcel above, booleans as 1 or 0.
        dest.writeInt(this.type);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeInt(this.verified ? 1 : 0);
        dest.writeInt(this.bound ? 1 : 0);
        dest.writeString(this.token);
    }
}
