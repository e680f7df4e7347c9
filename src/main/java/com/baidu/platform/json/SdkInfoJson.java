/*
 * Builds the JSON strings the SDK reports. toUserJson produces a device, app and login snapshot,
 * and the other public methods produce small state-code objects. buildBaseInfo gathers its values
 * from PlatformManager, DeviceUtil, ActivityUtils, PreferenceStore and the logged-in
 * BDPlatformUser, and toUserJson adds user keys to that same object before serializing it. Each
 * public method returns null when a JSONException stops it.
 */
package com.baidu.platform.json;

import android.os.Build;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platform.resource.DeviceUtil;
import com.baidu.platform.resource.Logger;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.BDPlatformUser;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkInfoJson {

    private Logger logger = Logger.getLogger(SdkInfoJson.class.getName());
    /**
     * Replaced on every buildBaseInfo call, so it holds the object from the latest call, including
     * any keys toUserJson added to it.
     */
    private JSONObject info = null;

    /**
     * Starts a fresh object on each call. Values read from PreferenceStore come back as "" when
     * the key was never stored, so those keys exist even before login or push registration.
     */
    private JSONObject buildBaseInfo() throws JSONException {
        info = new JSONObject();
        String appid = PlatformManager.getInstance().getAppId();
        String appkey = PlatformManager.getInstance().getAppKey();
        String imei = DeviceUtil.getImei();

        info.put("version", "1.9.0.2");
        info.put("ua", Build.MODEL);
        // Prefixes the release string, e.g. release "12" gives "android12".
        info.put("os", "android" + Build.VERSION.RELEASE);
        info.put("osid", Build.ID);
        info.put("gameversion", DeviceUtil.getAppVersionName());
        info.put("channel", ActivityUtils.getChannel());
        info.put("connecttype", "");
        info.put("imei", imei);
        info.put("appid", appid);
        info.put("appkey", appkey);
        info.put("app_secret", null);
        info.put("sessionid", PreferenceStore.getInstance(PlatformManager.getInstance().getContext()).getString("91sessionId"));
        info.put("udid", DeviceUtil.getDeviceId());
        info.put("androidid", DeviceUtil.getAndroidId());
        info.put("ipaddress", ActivityUtils.getIpAddress());
        //cuid
        String cuid = DeviceUtil.getEncryptedCuid(PlatformManager.getInstance().getContext());
        info.put("bdcuid", cuid);

        String pushChannelId = PreferenceStore.getInstance(PlatformManager.getInstance().getContext()).getString("push_channelid");
        String pushUserId = PreferenceStore.getInstance(PlatformManager.getInstance().getContext()).getString("push_userid");
        info.put("push_channelid", pushChannelId);
        info.put("push_userid", pushUserId);

        if (PlatformManager.getInstance() != null && PlatformManager.getInstance().getContext() != null) {
            // The keys bduss, oauthid, oauthtoken and displayname appear only when BDGameSDK
            // reports a logged-in user; otherwise the object lacks them rather than holding empty
            // values.
            BDPlatformUser user = BDGameSDK.getLoginUser(PlatformManager.getInstance().getContext());
            if (user != null) {
                info.put("bduss", user.getBaiduBDUSS());
                info.put("oauthid", user.getBaiduOAuthUid());
                info.put("oauthtoken", user.getBaiduOAuthAccessToken());
                info.put("displayname", user.getDisplayName());
            }
        }
        return info;
    }

    public String toUserJson() {
        String result = null;
        try {
            JSONObject tmpJson = buildBaseInfo();
            // dkuserid comes from the "userid" preference, which is "" if it was never set.
            tmpJson.put("dkuserid", PreferenceStore.getInstance(PlatformManager.getInstance().getContext()).getString("userid"));
            if (PlatformManager.getInstance().getContext() != null) {
                BDPlatformUser user = BDGameSDK.getLoginUser(PlatformManager.getInstance().getContext());
                if (user != null) {
                    // username repeats the display name that buildBaseInfo already put under
                    // displayname.
                    tmpJson.put("username", user.getDisplayName());
                }
            }
            result = tmpJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return result;
    }

    /**
     * Wraps one code, e.g. 0 gives {"state_code":0}.
     */
    public String stateCodeJson(int stateCode) {
        String result = null;
        try {
            JSONObject tmpJson = new JSONObject();
            tmpJson.put("state_code", stateCode);
            result = tmpJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same state_code key as stateCodeJson, plus the user id, name and session id, each
     * under its own key.
     */
    public String userStateJson(int stateCode, String userid, String username, String sessionid) {
        String result = null;
        try {
            JSONObject tmpJson = new JSONObject();
            tmpJson.put("state_code", stateCode);
            tmpJson.put("user_id", userid);
            tmpJson.put("user_name", username);
            tmpJson.put("user_sessionid", sessionid);
            result = tmpJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses init_state rather than state_code, e.g. 1 gives {"init_state":1}.
     */
    public String initStateJson(int stateCode) {
        String result = null;
        try {
            JSONObject tmpJson = new JSONObject();
            tmpJson.put("init_state", stateCode);
            result = tmpJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
