/*
 * Fetches the basic server config and the announcement list, each backed by a JSON file cache.
 * Config value lookups (getPassword and the announcement interval) go through ConfigValueTask,
 * which reads the config version from ProtocolContext and passes BasicConfigTask to runAsync. That
 * task returns the cached "bdp_basic" file when the stored version matches. Otherwise it requests
 * the config from the server and caches it. getAnnouncement first resolves the interval, then uses
 * the last saved announcement time to choose between the server and the "bdp_announcement" cache.
 * The saved version and timestamp in DeviceIdStore are the shared state that steers these choices.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.ContextTask;
import com.baidu.platformsdk.account.SdkTaskRunner;
import com.baidu.platformsdk.pay.order.AnnouncementList;
import com.baidu.platformsdk.pay.order.JsonObjectRequest;
import com.baidu.platformsdk.pay.order.OrderSerialPair;
import com.baidu.platformsdk.protocol.ConfigRequest;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.protocol.ServerClock;
import com.baidu.platformsdk.protocol.ServerConfig;
import com.baidu.platformsdk.utils.DeviceIdStore;

import java.util.List;

import org.json.JSONObject;

public class AccountConfigFetcher extends JsonFileHelper {

    /**
     * Resolves the full ServerConfig for one expected version. The callback is called once with
     * either the cached or the freshly fetched config, or with the error code and a null config.
     */
    private class BasicConfigTask implements Runnable {
        private ICallback<ServerConfig> callback;
        private String configVersion;
        private Context context;

        BasicConfigTask(Context context, String configVersion, ICallback<ServerConfig> callback) {
            this.context = context;
            this.configVersion = configVersion;
            this.callback = callback;
        }

        private boolean isCachedValid() {
            return loadFromCache();
        }

        private void fetchFromServer() {
            ConfigRequest request = ConfigRequest.create(this.context);
            RequestExecutor.newInstance().sendSync(request, new ICallback<ServerConfig>() {
                @Override // com.baidu.platformsdk.ICallback
                public void onCallback(int code, String msg, ServerConfig config) {
                    handleResult(code, msg, config);
                }

                public void handleResult(int code, String msg, ServerConfig config) {
                    // A zero code with a null config also counts as failure here. The code is
                    // passed on unchanged, so a caller can see 0 with null, which
                    // ConfigValueTask.onValueResult remaps.
                    if (code != 0 || config == null) {
                        if (BasicConfigTask.this.callback == null) {
                            return;
                        }
                        BasicConfigTask.this.callback.onCallback(code, msg, null);
                        return;
                    }
                    // The version is recorded only after the JSON was written, so the stored
                    // version never points at a cache file that failed to save. The callback still
                    // gets the fresh config either way.
                    if (AccountConfigFetcher.storeBasicConfig(BasicConfigTask.this.context, config.getJson())) {
                        AccountConfigFetcher.this.saveConfigVersion(BasicConfigTask.this.context, BasicConfigTask.this.configVersion);
                    }
                    if (BasicConfigTask.this.callback != null) {
                        BasicConfigTask.this.callback.onCallback(0, "", config);
                    }
                }
            });
        }

        /**
         * Returns true whenever the file was loaded, even with no callback, so run() skips the
         * server.
         */
        private boolean loadFromCache() {
            JSONObject json = AccountConfigFetcher.loadBasicConfig(this.context);
            if (json == null) {
                // With no readable cache file the stored version is reset to "0", so a later run
                // with the same version string no longer matches and goes to the server.
                AccountConfigFetcher.this.saveConfigVersion(this.context, "0");
                return false;
            }
            if (this.callback != null) {
                this.callback.onCallback(0, "", new ServerConfig(json));
                return true;
            }
            return true;
        }

        @Override // java.lang.Runnable
        public void run() {
            int storedConfigVersion = AccountConfigFetcher.this.getStoredConfigVersion(this.context);
            // Compares strings, so the version must be the plain decimal form of the stored int:
            // "7" matches a stored 7, but "07" does not and forces a fetch. configVersion must be
            // non-null. isCachedValid runs only when the versions match, and it delivers the
            // cached config itself.
            if (this.configVersion.equals(String.valueOf(storedConfigVersion)) && isCachedValid()) {
                return;
            }
            fetchFromServer();
        }
    }

    /**
     * Looks up one string entry of the basic config by key and reports it through a String
     * callback. A missing version or an empty value is reported as -2.
     */
    private class ConfigValueTask extends ContextTask {
        private ICallback<String> callback;
        private String key;

        public ConfigValueTask(Context context, String key, ICallback<String> callback) {
            super(context);
            this.key = key;
            this.callback = callback;
        }

        @Override // com.baidu.platformsdk.account.ContextTask
        protected void onInit(Context context) {
            ProtocolContext protocolContext = ProtocolContext.getInstance();
            String basicConfigVer = protocolContext.getState();
            // Without a config version there is nothing to compare against, so the lookup fails
            // with -2 before any cache or network work.
            if (TextUtils.isEmpty(basicConfigVer)) {
                if (this.callback != null) {
                    this.callback.onCallback(-2, "BasicConfigVer : format error", null);
                    return;
                }
                return;
            }
            AccountConfigFetcher.this.runConfigTask(context, basicConfigVer, new ICallback<ServerConfig>() {
                @Override // com.baidu.platformsdk.ICallback
                public void onCallback(int code, String msg, ServerConfig config) {
                    handleResult(code, msg, config);
                }

                public void handleResult(int code, String msg, ServerConfig config) {
                    ConfigValueTask.this.onValueResult(code, msg, config);
                }
            });
        }

        private void onValueResult(int code, String msg, ServerConfig config) {
            if (this.callback == null) {
                return;
            }
            // A null config with code 0 is remapped to Integer.MIN_VALUE, so callers never see a
            // success code without a value.
            if (config == null) {
                if (code == 0) {
                    code = Integer.MIN_VALUE;
                }
                this.callback.onCallback(code, msg, null);
                return;
            }
            String value = config.getString(this.key);
            // A key that is absent or empty in the config is reported as -2, with the key name in
            // the message.
            if (TextUtils.isEmpty(value)) {
                this.callback.onCallback(-2, this.key + ": format error", null);
            } else {
                this.callback.onCallback(0, "", value);
            }
        }

        @Override
        public void cancel() {
        }

        @Override // com.baidu.platformsdk.account.ContextTask
        protected void onFinish(Context context) {
        }

        @Override // com.baidu.platformsdk.account.ContextTask
        protected void onResult(Context context, int result, String desc) {
            if (this.callback != null) {
                this.callback.onCallback(result, desc, null);
            }
        }
    }

    private static boolean storeBasicConfig(Context context, JSONObject configJson) {
        return saveJsonToFile(context, configJson, "bdp_basic");
    }

    private static JSONObject loadBasicConfig(Context context) {
        return loadJsonFromFile(context, "bdp_basic");
    }

    /**
     * Serves announcements from the last saved file, filtered to those active at the current
     * server time. callback must be non-null, because it is always called.
     */
    private static void fetchAnnouncementFromCache(Context context, ICallback<List<OrderSerialPair>> callback) {
        AnnouncementList list;
        JSONObject json = loadJsonFromFile(context, "bdp_announcement");
        if (json != null) {
            list = AnnouncementList.parse(json);
        } else {
            list = null;
        }
        // Setting the saved time to 0 makes the next getAnnouncement go to the server regardless
        // of the interval.
        if (json == null || list == null) {
            DeviceIdStore.setAnnouncementTime(context, 0L);
        }
        if (list != null) {
            callback.onCallback(0, "", list.getActiveAnnouncements(ServerClock.currentTime()));
        } else {
            callback.onCallback(-2, "bdp_announcement: format error", null);
        }
    }

    /**
     * Any failure code, null body or unparseable list falls back to the cached file, so the
     * callback always gets an answer.
     */
    private static void fetchAnnouncementFromServer(final Context context, final ICallback<List<OrderSerialPair>> callback) {
        JsonObjectRequest req = JsonObjectRequest.create(context);
        RequestExecutor.newInstance().sendSync(req, new ICallback<JSONObject>() {
            @Override // com.baidu.platformsdk.ICallback
            public void onCallback(int code, String msg, JSONObject json) {
                handleResult(code, msg, json);
            }

            public void handleResult(int code, String msg, JSONObject json) {
                if (code != 0 || json == null) {
                    AccountConfigFetcher.fetchAnnouncementFromCache(context, callback);
                    return;
                }
                AnnouncementList list = AnnouncementList.parse(json);
                if (list != null) {
                    // The timestamp advances only when the file was saved, so a failed save keeps
                    // the old time and leads to an earlier refresh.
                    if (AccountConfigFetcher.saveJsonToFile(context, json, "bdp_announcement")) {
                        DeviceIdStore.setAnnouncementTime(context, ServerClock.currentTime());
                    }
                    callback.onCallback(0, "", list.getActiveAnnouncements(ServerClock.currentTime()));
                    return;
                }
                AccountConfigFetcher.fetchAnnouncementFromCache(context, callback);
            }
        });
    }

    /**
     * Turns the AnnounceTimeInterval config entry into milliseconds; for example, "30" gives 30 *
     * 60 * 1000 = 1,800,000. A missing or non-numeric value yields -2 with a null interval.
     */
    private void fetchAnnounceInterval(final Context context, final ICallback<Long> pthreadCallback) {
        ConfigValueTask task = new ConfigValueTask(context, "AnnounceTimeInterval", new ICallback<String>() {
            @Override // com.baidu.platformsdk.ICallback
            public void onCallback(int code, String msg, String value) {
                onStringResult(code, msg, value);
            }

            public void onStringResult(int code, String msg, String value) {
                if (pthreadCallback == null) {
                    return;
                }
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // the configured interval is in minutes
                        pthreadCallback.onCallback(0, "", Long.valueOf(Long.parseLong(value) * 60 * 1000));
                        return;
                    } catch (Exception e) {
                    }
                }
                pthreadCallback.onCallback(-2, "AnnounceTimeInterval: format error", null);
            }
        });
        new SdkTaskRunner(context, task).start();
    }

    /**
     * Reads the saved version as an int. A missing or non-numeric value gives 0, which no positive
     * config version can match.
     */
    protected int getStoredConfigVersion(Context context) {
        int ret;
        String fileVer = DeviceIdStore.getBasicConfigVersion(context);
        try {
            ret = Integer.parseInt(fileVer);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    protected void saveConfigVersion(Context context, String state) {
        DeviceIdStore.setBasicConfigVersion(context, state);
    }

    public void getPassword(Context context, int type, final ICallback<String> callback) {
        String key = null;
        // Only account type 0 has a config key. Any other type throws IllegalArgumentException
        // synchronously, before any task starts.
        if (type == 0) {
            key = "GetPassword_PayBaidu";
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException(String.format("AccountType %d invalid", Integer.valueOf(type)));
        }
        ConfigValueTask task = new ConfigValueTask(context, key, callback);
        new SdkTaskRunner(context, task).start();
    }

    public void getAnnouncement(final Context context, final ICallback<List<OrderSerialPair>> callback) {
        fetchAnnounceInterval(context, new ICallback<Long>() {
            @Override // com.baidu.platformsdk.ICallback
            public void onCallback(int result, String desc, Long interval) {
                handleInterval(result, desc, interval);
            }

            public void handleInterval(int result, String desc, Long interval) {
                // A missing, zero or negative interval skips the server and uses the cache.
                // Example: with an interval of 1,800,000 ms, a last fetch at 1,000,000 and now at
                // 2,500,000, the elapsed time is 1,500,000, under the interval, so the cache is
                // used. A saved time of 0 always fetches.
                if (interval != null && interval.longValue() > 0) {
                    long lastTime = DeviceIdStore.getAnnouncementTime(context);
                    if (lastTime == 0 || ServerClock.currentTime() - lastTime >= interval.longValue()) {
                        AccountConfigFetcher.fetchAnnouncementFromServer(context, callback);
                        return;
                    }
                }
                AccountConfigFetcher.fetchAnnouncementFromCache(context, callback);
            }
        });
    }

    private void runConfigTask(Context context, String configVer, ICallback<ServerConfig> callback) {
        Runnable task = new BasicConfigTask(context, configVer, callback);
        runAsync(task);
    }
}
