/*
 * Holds one purchasable item of a channel, with its price limits and channel-specific extra data
 * of type T, as a plain mutable holder.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelProduct<T> {

    private String code;
    /**
     * Name and description start as empty strings rather than null, unlike code, icon, remark and
     * productId, so readers only get null here if a setter passed it.
     */
    private String name = ""; //商品名
    private String description = ""; //描述
    private int count = 0; //商品数量
    private String icon; //图标
    private String remark; //备注
    private long price = 0; //商品价格
    /**
     * Defaults to Long.MAX_VALUE, so a product with no limit set passes every hasProductAtLeast
     * comparison in ChannelManager.
     */
    private long maxPrice = Long.MAX_VALUE; //商品最大价格
    private T payload; //渠道相关的附加数据
    /**
     * Starts as a mutable list with room for one entry; setIds replaces the list rather than
     * copying into it.
     */
    private List<Long> ids = new ArrayList<Long>(1);
    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    /**
     * 设置最大额度
     * @param maxPrice 最大额度
     */
    public void setMaxPrice(long maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public T getPayload() {
        return payload;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getPrice() {
        return price;
    }

    public long getMaxPrice() {
        return maxPrice;
    }

    public String getDescription() {
        return description;
    }

    public List<Long> getIds() {
        return ids;
    }
}
