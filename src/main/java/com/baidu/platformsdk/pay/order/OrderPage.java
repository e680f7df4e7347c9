/*
 * A Parcelable page of BeanOrder entries plus the total page count. writeToParcel writes the list
 * first and then the int, and CREATOR reads them back in that same order.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderPage implements Parcelable {

    private List<BeanOrder> orderList;

    private int totalPage;

    public OrderPage() {

    }

    public OrderPage(List<BeanOrder> orderList, int totalPage) {
        this.orderList = orderList;
        this.totalPage = totalPage;
    }

    /**
     * 获取当前页订单
     */
    public List<BeanOrder> getOrderList() {
        return orderList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("BaiduBeanOrderPage {orderList:").append(orderList).append(", totalPage:").append(totalPage).append("}").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: the list first, then the page count, or the count
        // is read from list data.
        dest.writeList(orderList);
        dest.writeInt(totalPage);
    }

    public static final Parcelable.Creator<OrderPage> CREATOR = new Parcelable.Creator<OrderPage>() {

        @Override
        public OrderPage createFromParcel(Parcel in) {
            OrderPage page = new OrderPage();
            // Uses BeanOrder's class loader to rebuild the list elements; a null list written by
            // writeList reads back as null.
            page.orderList = in.readArrayList(BeanOrder.class.getClassLoader());
            page.totalPage = in.readInt();
            return page;
        }

        @Override
        public OrderPage[] newArray(int size) {
            return new OrderPage[size];
        }

    };
}
