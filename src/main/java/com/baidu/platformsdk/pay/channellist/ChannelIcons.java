/*
 * Maps payment channels to drawable resources for the channel list rows. A static table, filled
 * once when the class loads, turns a channel name into an icon drawable name. getMarkResource
 * turns a channel's type code into a corner-mark drawable id. Both are stateless lookups.
 */
package com.baidu.platformsdk.pay.channellist;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platform.resource.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class ChannelIcons {
    /**
     * Keys are channel names as returned by ChannelInfo.getName(), and values are drawable names
     * that callers resolve through ResourceUtil. A name missing from the table makes getIconName
     * return null.
     */
    private static Map<String, String> iconNames = new HashMap<String, String>();

    static {
        iconNames.put("AliPay", "bdp_paycenter_img_zhifubao");
        iconNames.put("RechargeCardPay", "bdp_paycenter_img_chongzhika");
        iconNames.put("QuickPay", "bdp_paycenter_img_credit");
        iconNames.put("Mo9Pay", "bdp_paycenter_img_mo9");
        iconNames.put("TencentPay", "bdp_paycenter_img_caifutong");
        iconNames.put("GameCardPay", "bdp_paycenter_img_youxika");
        iconNames.put("KubiPay", "bdp_paycenter_img_kubi");
        iconNames.put("Bean91Pay", "bdp_paycenter_img_91bi");
        iconNames.put("FreeBaiduBean", "bdp_paycenter_img_freebaidubean");
        iconNames.put("QQWalletPay", "bdp_paycenter_img_qwallet");
        iconNames.put("WeixinWallet", "bdp_paycenter_img_weixin");
        iconNames.put("YiBaoCashCardPay", "bdp_paycenter_img_cashcard");
    }

    /**
     * The channel's type code picks the mark drawable, and types 4 and 99 share the same one. Any
     * other type returns 0, which ChannelListView treats as "no mark" and leaves the mark view
     * untouched.
     */
    public static int getMarkResource(Context context, ChannelInfo info) {
        int mark = info.getType();
        switch (mark) {
            case 1:
                mark = ResourceUtil.getDrawableId(context, "bdp_bg_pay_icon_mark_discount");
                break;
            case 2:
                mark = ResourceUtil.getDrawableId(context, "bdp_bg_pay_icon_mark_rebate");
                break;
            case 3:
                mark = ResourceUtil.getDrawableId(context, "bdp_bg_pay_icon_mark_recommend");
                break;
            case 4:
            case 99:
                mark = ResourceUtil.getDrawableId(context, "bdp_bg_pay_icon_mark_minus");
                break;

            default:
                mark = 0;
                break;
        }

        return mark;
    }

    public static String getIconName(String channelName) {
        return iconNames.get(channelName);
    }
}
