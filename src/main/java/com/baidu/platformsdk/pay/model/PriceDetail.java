/*
 * Mutable price data: a total in cents, ratio, quantity, position, two flags, and lists of voucher
 * infos and request params. getPriceCent delegates to MoneyUtils.priceToCents, so quantity should
 * be set to a non-zero value before it is read. Both lists start as empty ArrayLists, but the
 * setters store whatever reference they are given, including null.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.pay.order.VoucherInfo;
import com.baidu.platformsdk.pay.order.PayRequestParams;

import java.util.ArrayList;
import java.util.List;

public class PriceDetail {
    private long totalCent = 0;
    /**
     * Capacity 1 is only the starting size; the list still grows.
     */
    private List<VoucherInfo> channels = new ArrayList<>(1);
    private List<PayRequestParams> items = new ArrayList<>(1);
    private int quantity;
    private float ratio;
    private int position;
    private boolean discounted;
    private boolean useCoupon;

    public PriceDetail() {
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTotalCent(long totalCent) {
        this.totalCent = totalCent;
    }

    public void setChannels(List<VoucherInfo> channels) {
        this.channels = channels;
    }

    public void setDiscounted(boolean discounted) {
        this.discounted = discounted;
    }

    public boolean isDiscounted() {
        return discounted;
    }

    public List<VoucherInfo> getChannels() {
        return channels;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setItems(List<PayRequestParams> items) {
        this.items = items;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }

    public List<PayRequestParams> getItems() {
        return items;
    }

    public long getPriceCent() {
        // Recomputed on every call, so it reflects later setter changes.
        return MoneyUtils.priceToCents(this);
    }

    public int getQuantity() {
        return quantity;
    }

    public long getTotalCent() {
        return totalCent;
    }

    public float getRatio() {
        return ratio;
    }
}
