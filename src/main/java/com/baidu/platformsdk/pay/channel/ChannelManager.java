/*
 * Turns the raw channel list into a ChannelGroup for the payment screen and answers per-channel
 * questions by name. loadChannels fetches through ChannelLoader, then works on that same list: it
 * removes channels the logged-in account or the device can't use, takes out the last-used channel
 * as primary and the BaiduBeanPay channel as secondary, and delivers the rest. launchChannel
 * records the chosen name, and isCurrentChannel compares against it on the next load, so the order
 * of the filters and picks decides where each entry ends up.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.utils.DeviceIdStore;
import com.baidu.platformsdk.utils.OrientationUtils;

import java.util.List;

public final class ChannelManager {

    /**
     * 获取渠道列表。满足以下条件的渠道将被过滤:
     *      (1) 如果是酷币账号登录，去掉酷币渠道
     *      (2) 如果是91账号登录，去掉91豆渠道
     *      (3) 如果设备信息为空，去掉快捷支付和易宝充值卡渠道
     * 上次使用的渠道作为主要渠道，百度币渠道作为次要渠道，二者从列表中移出。
     * @param context 上下文
     * @param onLoadChannelsListener 渠道加载回调
     */
    public static void loadChannels(final Context context, final ICallback<ChannelGroup> onLoadChannelsListener) {
        new ChannelLoader().fetchChannels(context, new ICallback<List<ChannelInfo>>() {
            @Override
            public void onCallback(int code, String message, List<ChannelInfo> channels) {
                onResponse(code, message, channels);
            }

            public void onResponse(int code, String message, List<ChannelInfo> channels) {
                // A null list is the loader's failure signal; every step below edits this list in
                // place, and the group keeps the same list object.
                if (channels != null) {
                    ChannelGroup group = new ChannelGroup();
                    // 使用登录账号类型进一步过滤渠道：酷币账号、91账号
                    filterOutKubi(context, channels);
                    filterOutBean91(context, channels);
                    removeUnsupported(context, channels);
                    // Filters run before the picks, so a removed channel can never become primary.
                    // Primary is picked before secondary, so when the last-used channel is
                    // BaiduBeanPay it becomes primary, and secondary is null unless a second
                    // BaiduBeanPay entry exists. Example: [A, BaiduBeanPay, QuickPay] with empty
                    // device info and last channel "quickpay" gives primary null, secondary
                    // BaiduBeanPay, rest [A].
                    ChannelInfo primary = pickPrimaryChannel(context, channels);
                    group.setPrimaryChannel(primary);
                    group.setSecondaryChannel(pickSecondaryChannel(context, channels));
                    deliverResult(context, group, channels, onLoadChannelsListener);
                } else {
                    CallbackAdapter.wrap(onLoadChannelsListener).onCallback(Integer.MIN_VALUE, null, null);
                }
            }
        });
    }

    private static void removeUnsupported(Context context, List<ChannelInfo> channels) {
        // 设备信息为空时，过滤快捷支付渠道和易宝充值卡渠道
        if (!TextUtils.isEmpty(OrientationUtils.getDeviceInfo(context))) {
            return;
        }
        // Walks backwards so removing index i leaves the indices still to be visited unchanged; a
        // forward loop would skip the entry that slides into i.
        for (int i = channels.size() - 1; i >= 0; i--) {
            if (isQuickPayChannel(context, channels.get(i)) || isYiBaoCashCardChannel(context, channels.get(i))) {
                channels.remove(i);
            }
        }
    }

    public static void launchChannel(Context context, ChannelInfo channelInfo) {
        // The FreeBaiduBean channel is not recorded here, so choosing it leaves the previous
        // last-used channel in place.
        if (isFreeBeanChannel(context, channelInfo)) {
            return;
        }

        DeviceIdStore.saveLastPayChannel(context, channelInfo.getName());
    }

    /**
     * 是否有一个渠道商品的最大额度等于或超过某一金额， 非Mo9渠道一定返回true
     * @param context 上下文
     * @param channel 渠道信息
     * @param minPrice 最小价格
     * @return 是否存在
     */
    public static boolean hasProductAtLeast(Context context, ChannelInfo channel, long minPrice) {
        List<ChannelProduct<?>> products = channel.getProducts();
        // Only a channel named Mo9Pay is checked against product limits. Example: products with
        // max 100 and 500 and minPrice 300 return true at the second product; minPrice 600 returns
        // false. A product whose max was never set keeps Long.MAX_VALUE and passes any minPrice.
        if (!matchesChannel(context, "Mo9Pay", channel)) {
            return true;
        }
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getMaxPrice() >= minPrice) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesChannel(Context context, String expected, ChannelInfo channelInfo) {
        String actual = channelInfo.getName();
        // The match ignores case, and a null or empty name never matches, so a nameless channel is
        // never treated as any named channel.
        return !TextUtils.isEmpty(actual) && expected.equalsIgnoreCase(actual);
    }

    private static void deliverResult(Context context, ChannelGroup group, List<ChannelInfo> channels, ICallback<ChannelGroup> callback) {
        group.setChannels(channels);
        CallbackAdapter.wrap(callback).onCallback(0, null, group);
    }

    public static boolean isFreeBeanChannel(Context context, ChannelInfo channelInfo) {
        return matchesChannel(context, "FreeBaiduBean", channelInfo);
    }

    public static boolean isBean91Channel(Context context, ChannelInfo channelInfo) {
        return matchesChannel(context, "Bean91Pay", channelInfo);
    }

    public static boolean isKubiChannel(Context context, ChannelInfo channelInfo) {
        return matchesChannel(context, "KubiPay", channelInfo);
    }

    public static boolean isQuickPayChannel(Context context, ChannelInfo channelInfo) {
        return matchesChannel(context, "QuickPay", channelInfo);
    }

    private static ChannelInfo pickPrimaryChannel(Context context, List<ChannelInfo> channels) {
        ChannelInfo picked = null;
        for (int i = 0; i < channels.size(); i++) {
            if (isCurrentChannel(context, channels.get(i))) {
                picked = channels.get(i);
                // Only the first match is taken and removed; breaking right after the removal
                // stops the forward loop from reading shifted indices.
                channels.remove(i);
                break;
            }
        }
        return picked;
    }

    public static boolean isYiBaoCashCardChannel(Context context, ChannelInfo channelInfo) {
        return matchesChannel(context, "YiBaoCashCardPay", channelInfo);
    }

    private static ChannelInfo pickSecondaryChannel(Context context, List<ChannelInfo> channels) {
        ChannelInfo channelInfo = null;
        for (int i = 0; i < channels.size(); i++) {
            if (matchesChannel(context, "BaiduBeanPay", channels.get(i))) {
                channelInfo = channels.get(i);
                channels.remove(i);
                break;
            }
        }
        return channelInfo;
    }

    /**
     * A channel without any product cannot take the order: the channel-error tip is shown and the
     * choice stops here.
     */
    public static boolean interceptChannel(Context context, ChannelInfo channelInfo) {
        // A null channel takes the same path, so callers get true and the tip instead of an
        // exception.
        if (channelInfo == null || channelInfo.getProducts() == null || channelInfo.getProducts().isEmpty()) {
            PayTips.showChannelErrorTip(context);
            return true;
        }
        return false;
    }

    public static boolean isGameCardChannel(Context context, ChannelInfo channelInfo) {
        return matchesChannel(context, "GameCardPay", channelInfo);
    }

    private static void filterOutKubi(Context context, List<ChannelInfo> channels) {
        LoginManager manager = LoginManager.getInstance();
        AutoLoginInfo info = manager.getLoginUser();
        if (info == null) {
            return;
        }
        // Credential type 2 removes every KubiPay entry; with no logged-in user the list is left
        // untouched.
        if (info.getCredential().getType() == 2) {
            for (int i = channels.size() - 1; i >= 0; i--) {
                if (isKubiChannel(context, channels.get(i))) {
                    channels.remove(i);
                }
            }
        }
    }

    private static boolean isCurrentChannel(Context context, ChannelInfo channelInfo) {
        // Read from DeviceIdStore on every call, so once per list entry; with no saved name
        // nothing matches and primary stays null.
        String name = DeviceIdStore.getLastPayChannel(context);
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        return name.equalsIgnoreCase(channelInfo.getName());
    }

    private static void filterOutBean91(Context context, List<ChannelInfo> channels) {
        LoginManager manager = LoginManager.getInstance();
        AutoLoginInfo info = manager.getLoginUser();
        if (info == null) {
            return;
        }
        // Same pattern as filterOutKubi, but credential type 1 removes every Bean91Pay entry.
        if (info.getCredential().getType() == 1) {
            for (int i = channels.size() - 1; i >= 0; i--) {
                if (isBean91Channel(context, channels.get(i))) {
                    channels.remove(i);
                }
            }
        }
    }

}
