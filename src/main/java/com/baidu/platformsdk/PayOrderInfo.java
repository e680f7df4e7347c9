/*
 * A mutable order record that the game fills through setters and the SDK passes between activities
 * as a Parcelable. writeToParcel and CREATOR must list the fields in the same order and with the
 * same types, because a Parcel stores values without names. isPurchaseBaiduGoods is a public field
 * with no accessors, yet it still travels in the parcel.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order for BDGameSDK.pay; travels in Intents to the cashier and back.
 */
public class PayOrderInfo implements Parcelable {

    private String cooperatorOrderSerial;
    private String productName;
    private long totalPriceCent;
    private int ratio;
    private String extInfo;
    private String cpUid;
    /** "true" when the order buys the platform's own goods in one step. */
    public String isPurchaseBaiduGoods;

    public PayOrderInfo() {
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is serial, name, price, ratio, ext info, cp uid, purchase flag. A new
        // field has to be added at the same position in createFromParcel.
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        // Written with writeLong, so it has to be read back with readLong at the same position.
        dest.writeLong(totalPriceCent);
        dest.writeInt(ratio);
        dest.writeString(extInfo);
        dest.writeString(cpUid);
        // Null strings are written as well, and readString returns them as null, so unset fields
        // stay unset after the trip.
        dest.writeString(isPurchaseBaiduGoods);
    }

    public static final Parcelable.Creator<PayOrderInfo> CREATOR = new Parcelable.Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel source) {
            // Fields are set directly, not through setters, and in exactly the write order. The
            // price, written third with writeLong, is read third with readLong.
            PayOrderInfo info = new PayOrderInfo();
            info.cooperatorOrderSerial = source.readString();
            info.productName = source.readString();
            info.totalPriceCent = source.readLong();
            info.ratio = source.readInt();
            info.extInfo = source.readString();
            info.cpUid = source.readString();
            info.isPurchaseBaiduGoods = source.readString();
            return info;
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            // The framework uses this to unpack arrays; every slot starts as null.
            return new PayOrderInfo[size];
        }
    };
}
