/*
 * Supplies the channel list from a cached JSON file named bdp_pay, and sends a network request
 * when no cache is loaded. fetchChannels and saveChannelInBackground each hand a Runnable to
 * runAsync. Both tasks build a PaymentChannelRequest, send it with sendSync and write a successful
 * response to the cache file. The list task then parses the JSON with PaymentChannelParser and
 * reports it through the caller's callback. The save task only records the given value, and only
 * once the cache write has succeeded.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.JsonFileHelper;
import com.baidu.platformsdk.pay.order.PaymentChannelRequest;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.utils.DeviceIdStore;

import java.util.List;

import org.json.JSONObject;

public class ChannelLoader extends JsonFileHelper {

    /**
     * 获取渠道列表，本地无缓存时先保存"0"，再请求并缓存
     * @param context 上下文
     * @param callback 回调处理拉取结果
     */
    public void fetchChannels(Context context, ICallback<List<ChannelInfo>> callback) {
        runAsync(new ChannelListTask(context, callback));
    }

    /**
     * Both tasks write the pay-config value through this method: the list task writes "0" and the
     * save task writes the caller's value.
     */
    protected void saveChannel(Context context, String value) {
        DeviceIdStore.savePayConfigValue(context, value);
    }

    /**
     * 重新请求渠道配置，缓存成功后保存该值
     * @param context 上下文
     * @param value 要保存的值
     */
    public void saveChannelInBackground(Context context, String value) {
        runAsync(new ChannelSaveTask(context, value));
    }

    private static JSONObject loadConfig(Context context) {
        return loadJsonFromFile(context, "bdp_pay");
    }

    private static boolean saveConfig(Context context, JSONObject json) {
        return saveJsonToFile(context, json, "bdp_pay");
    }

    private class ChannelSaveTask implements Runnable {

        private Context context;
        private String value;

        ChannelSaveTask(Context context, String value) {
            this.value = value;
            this.context = context;
        }

        @Override
        public void run() {
            requestAndSave();
        }

        private void requestAndSave() {
            PaymentChannelRequest request = PaymentChannelRequest.create(context);
            RequestExecutor.newInstance().sendSync(request, new ICallback<JSONObject>() {
                @Override
                public void onCallback(int code, String message, JSONObject response) {
                    // A response counts only with code 0 and a non-null body; any failure is
                    // dropped silently here, and the value is not saved unless the cache file was
                    // actually written.
                    if (code == 0 && response != null) {
                        if (saveConfig(context, response)) {
                            saveChannel(context, value);
                        }
                    }
                }
            });
        }


    }

    private class ChannelListTask implements Runnable {

        private Context context;
        private ICallback<List<ChannelInfo>> callback;

        ChannelListTask(Context context, ICallback<List<ChannelInfo>> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            JSONObject json = loadConfig(context);

            // With no cached config the value is set to "0" before the request, so it is written
            // even when the request later fails.
            if (json == null) {
                saveChannel(context, "0");
                requestChannels();
            } else {
                deliverChannels(json);
            }
        }

        private void requestChannels() {
            PaymentChannelRequest request = PaymentChannelRequest.create(context);
            RequestExecutor.newInstance().sendSync(request, new ICallback<JSONObject>() {
                @Override
                public void onCallback(int code, String message, JSONObject response) {
                    // On failure the callback gets Integer.MIN_VALUE with a null list, which
                    // ChannelManager treats as a load error; on success the result of saveConfig
                    // is ignored, so the list is still delivered when caching fails.
                    if (code == 0 && response != null) {
                        saveConfig(context, response);
                        deliverChannels(response);
                    } else {
                        callback.onCallback(Integer.MIN_VALUE, null, null);
                    }
                }
            });
        }

        private void deliverChannels(JSONObject response) {
            PaymentChannelParser parser = new PaymentChannelParser();
            List<ChannelInfo> channelList = parser.parseChannels(context, response);
            // Always reports code 0, whether the JSON came from the cache or from the network.
            callback.onCallback(0, null, channelList);
        }
    }

}
