/*
 * Server request that creates a Weixin plugin payment order and turns the reply into a
 * WeixinOrderInfo. create() is the only way to build it. It sets the protocol action, encryption
 * and notice type, and stores three version strings. buildBody adds those strings to the body
 * built by PayRequest. handleResult reads the order serial, pay parameter, upgrade url, upgrade
 * version and H5 flag from the response data.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付插件请求
 *
 */
public class WeixinPluginRequest extends PayRequest<WeixinOrderInfo> {
    /**
     * The three version strings are stored by create() and sent unchanged by buildBody under the
     * WeiXin keys.
     */
    private String pluginSdkVersion;
    private String pluginVersion;
    private String weixinVersion;

    private WeixinPluginRequest(Context context, ChannelProduct<?> channelProduct,
            PayOrder payOrderInfo) {
        super(context, channelProduct, payOrderInfo);
    }

    /**
     * The constructor is private, so every request gets the same action, encryption type and
     * notice type set here.
     */
    public static WeixinPluginRequest create(Context context,
            ChannelProduct<?> channelProduct, PayOrder payOrderInfo, String pluginSDKVersion,
            String pluginVersion, String weixinVersion) {
        WeixinPluginRequest request = new WeixinPluginRequest(
                context, channelProduct, payOrderInfo);
        request.setAction((short) 386);
        request.setEncryptType(4);
        request.setNoticeType(0);
        request.pluginSdkVersion = pluginSDKVersion;
        request.pluginVersion = pluginVersion;
        request.weixinVersion = weixinVersion;
        return request;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        // Starts from the parent body so the common order fields stay in it, then adds the version
        // fields.
        JSONObject body = super.buildBody(context);

        body.put("WeiXinPlugInSDKVersion", pluginSdkVersion);
        body.put("WeiXinPlugInVersion", pluginVersion);
        body.put("WeiXinVersion", weixinVersion);
        return body;
    }

    /**
     * Builds the order info from whatever fields are present and always returns true. If isH5 or
     * UpgradeVersion is absent, WeixinOrderInfo keeps its own defaults.
     */
    @Override
    protected boolean handleResult(ProtocolContext context, int code,
            MutablePair<String, WeixinOrderInfo> info, JSONObject data) {
        String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
        String parameter = JsonUtils.getString(data, "Parameter");
        String upgradeUrl = JsonUtils.getString(data, "UpgradeUrl");
        Number number = JsonUtils.getNumber(data, "UpgradeVersion");
        Boolean h5 = JsonUtils.getBoolean(data, "isH5");
        WeixinOrderInfo orderInfo = new WeixinOrderInfo();
        orderInfo.setCashOrderSerial(cashOrderSerial);
        orderInfo.setParameter(parameter);
        orderInfo.setUpgradeUrl(upgradeUrl);
        if (h5 != null) {
            orderInfo.setH5(h5);
        }
        if (number != null) {
            // intValue() drops any fraction, so an UpgradeVersion of 3.7 becomes 3.
            orderInfo.setUpgradeVersion(number.intValue());
        }
        info.second = orderInfo;
        return true;
    }
}
