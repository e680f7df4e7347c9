/*
 * Carries one page of consumption orders plus the total page count, and can cross an Android
 * Parcel. writeToParcel writes the list and then the count, and CREATOR reads them back in that
 * same order.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsumeOrderPage implements Parcelable {

    private List<ConsumeOrderItem> orderList;
    private int totalPage;

    public ConsumeOrderPage(){

    }

    public ConsumeOrderPage(List<ConsumeOrderItem> orderList, int totalPage) {
        this.orderList = orderList;
        this.totalPage = totalPage;
    }

    public List<ConsumeOrderItem> getOrderList() {
        return orderList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR must read in this same order, the list first and totalPage second, or the count
        // is read from the wrong position.
        dest.writeList(this.orderList);
        dest.writeInt(this.totalPage);
    }

    @Override
    public String toString() {
        return "ConsumeOrderPage {" +
                "orderList:" + orderList +
                ", totalPage:" + totalPage +
                '}';
    }

    public static final Creator<ConsumeOrderPage> CREATOR = new Creator<ConsumeOrderPage>() {
        @Override
        public ConsumeOrderPage createFromParcel(Parcel in) {
            ConsumeOrderPage p = new ConsumeOrderPage();
            // The list is read with ConsumeOrderItem's class loader so its elements can be
            // recreated.
            p.orderList = in.readArrayList(ConsumeOrderItem.class.getClassLoader());
            p.totalPage = in.readInt();
            return p;
        }

        @Override
        public ConsumeOrderPage[] newArray(int size) {
            return new ConsumeOrderPage[size];
        }
    };
}
