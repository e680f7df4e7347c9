/*
 * Describes one payment channel parsed from the channel config; ChannelManager identifies channels
 * only by a case-insensitive match on the name, and the name is also what gets stored as the
 * last-used channel.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public class ChannelInfo {

    private int type = 0;

    private String code; // channel code
    private String name; // channel name
    private String description; // description about this channel
    /**
     * Uses a wildcard because each product can carry a different payload type; ChannelManager
     * treats a null or empty list as an unusable channel.
     */
    private List<ChannelProduct<?>> products; // products of this channel

    public String getCode() {
        return code;
    }

    public void setProducts(List<ChannelProduct<?>> products) {
        this.products = products;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ChannelProduct<?>> getProducts() {
        return products;
    }

    public String getDescription() {
        return description;
    }
}
