/*
 * Holds three name variants of a logged-in account and carries them between Android components as
 * a Parcelable. fromChannel maps the login info's account name, user name and real name into the
 * fields. getDisplayName then picks the first non-empty one and masks it when PhoneNumberUtil
 * reports a phone number.
 */
package com.baidu.platformsdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.utils.PhoneNumberUtil;

public class PayChannelInfo implements Parcelable {

    private String overrideName;
    private String shortName;
    private String name;

    public static PayChannelInfo fromChannel(AutoLoginInfo channelInfo) {
        PayChannelInfo info = new PayChannelInfo();
        info.setName(channelInfo.getBaiduAccountName());
        info.setShortName(channelInfo.getUserName());
        info.setOverrideName(channelInfo.getRealName());
        return info;
    }

    private PayChannelInfo() {}

    /**
     * Falls back from overrideName to shortName and then to name. When all three are empty, the
     * result is an empty string, and that string is still passed to the phone check.
     */
    public String getDisplayName() {
        String value = "";
        if (!TextUtils.isEmpty(overrideName)) {
            value = overrideName;
        } else {
            if (!TextUtils.isEmpty(shortName)) {
                value = shortName;
            } else if (!TextUtils.isEmpty(name)) {
                value = name;
            }
        }
        // Masking applies to whichever name was chosen, not only to the full account name.
        if (PhoneNumberUtil.isPhoneNumber(value)) {
            value = PhoneNumberUtil.maskPhoneNumber(value);
        }
        return value;
    }

    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, shortName, overrideName) must match the read order in CREATOR.
        // Changing only one side would shift values into the wrong fields.
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(overrideName);
    }

    public static final Creator<PayChannelInfo> CREATOR = new Creator<PayChannelInfo>() {
        @Override
        public PayChannelInfo createFromParcel(Parcel source) {
            // Uses the private constructor and reads the strings back in the order writeToParcel
            // wrote them.
            PayChannelInfo info = new PayChannelInfo();

            info.setName(source.readString());
            info.setShortName(source.readString());
            info.setOverrideName(source.readString());
            return info;
        }

        @Override
        public PayChannelInfo[] newArray(int size) {
            return new PayChannelInfo[size];
        }
    };

}
