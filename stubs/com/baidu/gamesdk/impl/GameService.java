/*
 * Answers a bound IGameService client with in-process calls. init builds a PlatformConfig from the
 * DomainConfig, with mode 0 giving portrait and any other mode landscape, and maps init_state 1 to
 * code 0 and anything else, including unparsable JSON, to -10. The account and page calls pass
 * straight to NativeSdkApi. onTag turns a JSON array of key/value objects into a map and drops the
 * whole event on bad JSON. Results reach the callback through answer, which swallows any exception
 * the callback throws, such as when the caller has gone away.
 */
package com.baidu.gamesdk.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.flow.NativeSdkApi;
import com.baidu.platform.ActionListener;
import com.baidu.platform.PlatformConfig;
import com.baidu.platform.PlatformSdk;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.model.DomainConfig;
import com.baidu.platformsdk.model.GameInfo;
import com.baidu.platformsdk.remote.IGameService;
import com.baidu.platformsdk.remote.IGameServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the game service of the separate game-service app (package com.baidu.platformsdk.wxpay),
 * which BDGameSDK binds through BDGameSDK.conn. Not rebuilt here: each IGameService call is answered by
 * this SDK's own in-process calls (PlatformSdk.init, NativeSdkApi), as that app runs the same SDK.
 */
public class GameService extends Service {

    private final IGameService.Stub binder = new IGameService.Stub() {
        @Override
        public void init(DomainConfig config, final IGameServiceCallback callback) {
            PlatformConfig platformConfig = new PlatformConfig();
            platformConfig.setAppId(String.valueOf(config.getAppId()));
            platformConfig.setAppKey(config.getAppKey());
            platformConfig.setOrientation(config.getMode() == 0 ? PlatformConfig.ORIENTATION_PORTRAIT
                    : PlatformConfig.ORIENTATION_LANDSCAPE);
            PlatformSdk.init(GameService.this, platformConfig, new ActionListener() {
                @Override
                public void onCallback(String json) {
                    int state;
                    try {
                        state = new JSONObject(json).getInt("init_state");
                    } catch (Exception e) {
                        state = 0;
                    }
                    answer(callback, state == 1 ? 0 : -10, json, null);
                }
            });
        }

        @Override
        public boolean isLogined() {
            return NativeSdkApi.isLogined(GameService.this);
        }

        @Override
        public String getLoginUid() {
            return NativeSdkApi.getLoginUid(GameService.this);
        }

        @Override
        public String getLoginAccessToken() {
            return NativeSdkApi.getLoginAccessToken(GameService.this);
        }

        @Override
        public GameInfo getLoginUser() {
            BDPlatformUser user = NativeSdkApi.getLoginUser(GameService.this);
            if (user == null) {
                return null;
            }
            GameInfo info = new GameInfo();
            info.setUid(user.getUid());
            info.setUserType(user.getUserType() == null ? 0 : user.getUserType().ordinal());
            info.setDisplayName(user.getDisplayName());
            info.setGuest(user.isGuest());
            info.setThirdPartyUser(user.isThirdPartyUser());
            info.setBaiduAccountName(user.getBaiduAccountName());
            info.setBaiduBDUSS(user.getBaiduBDUSS());
            info.setBaiduOAuthAccessToken(user.getBaiduOAuthAccessToken());
            info.setBaiduOAuthUid(user.getBaiduOAuthUid());
            return info;
        }

        @Override
        public void logout() {
            NativeSdkApi.logout(GameService.this);
        }

        @Override
        public boolean hasBindPhoneNum() {
            return NativeSdkApi.hasBindPhoneNum(GameService.this);
        }

        @Override
        public void bindPhoneNum() {
            NativeSdkApi.bindPhoneNum(GameService.this);
        }

        @Override
        public void changeBindPhoneNum() {
            NativeSdkApi.changeBindPhoneNum(GameService.this);
        }

        @Override
        public void modifyPassword() {
            NativeSdkApi.modifyPassword(GameService.this);
        }

        @Override
        public void enterRechargeHistory() {
            NativeSdkApi.enterRechargeHistory(GameService.this);
        }

        @Override
        public void onTag(String tagId, String eventJson) {
            Map<String, String> events = new LinkedHashMap<String, String>();
            try {
                JSONArray array = new JSONArray(eventJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject event = array.getJSONObject(i);
                    events.put(event.getString("key"), event.optString("value"));
                }
            } catch (Exception e) {
                return;
            }
            NativeSdkApi.onTag(GameService.this, tagId, events);
        }

        @Override
        public void queryLoginUserAuthenticateState(final IGameServiceCallback callback) {
            // extra is always an int text (BDGameSDK parses it): the state, or 0 with an error code
            boolean sent = NativeSdkApi.queryLoginUserAuthenticateState(GameService.this,
                    new IResponse<Integer>() {
                        @Override
                        public void onResponse(int code, String desc, Integer state) {
                            answer(callback, code, desc, String.valueOf(state == null ? 0 : state));
                        }
                    });
            if (!sent) {
                answer(callback, -1, "not logged in", "0");
            }
        }
    };

    private static void answer(IGameServiceCallback callback, int code, String msg, String extra) {
        try {
            callback.onResult(code, msg, extra);
        } catch (Exception e) {
            // the caller went away
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
