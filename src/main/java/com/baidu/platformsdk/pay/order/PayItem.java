/*
 * A plain holder for an item's name, count and description; count is 0 and the strings are null
 * until set.
 */
package com.baidu.platformsdk.pay.order;

public class PayItem {

    /** 商品名称 */
    private String name;

    /** 商品数量 */
    private int count;

    /** 描述 */
    private String description;

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }
}
