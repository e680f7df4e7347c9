/*
 * Parcelable credential made of an integer type, a uid and a sign, created by the login tasks and
 * stored on the login info. writeToParcel writes type, uid and sign in that order, and CREATOR
 * reads them back in the same order, so the two must change together.
 */
package com.baidu.platformsdk.login2;

import android.os.Parcel;
import android.os.Parcelable;

public class Token implements Parcelable {
    private int type;

    /**
     * Starts as empty text so a token that never had setUid called compares without a null uid;
     * isSameAs catches the exception if the uid is null anyway.
     */
    private String uid = "";

    private String sign;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The sign is ignored: tokens match on uid and type alone, and any exception, such as one from
     * a null argument, yields false.
     */
    public boolean isSameAs(Token token) {
        try {
            return getUid().equals(token.getUid()) && getType() == token.getType();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Token {uid:");
        builder.append(uid);
        builder.append(", type:");
        builder.append(type);
        builder.append(", sign:");
        // A null sign prints as empty text rather than "null".
        builder.append(sign == null ? "" : sign);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(uid);
        dest.writeString(sign);
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel source) {
            Token token = new Token();
            token.type = source.readInt();
            token.uid = source.readString();
            token.sign = source.readString();
            return token;
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
