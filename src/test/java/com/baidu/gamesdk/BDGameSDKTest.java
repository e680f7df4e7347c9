package com.baidu.gamesdk;

import static com.baidu.gamesdk.GameSdkTestSupport.APP_KEY;
import static com.baidu.gamesdk.GameSdkTestSupport.gameActivity;
import static com.baidu.gamesdk.GameSdkTestSupport.logIn;
import static com.baidu.gamesdk.GameSdkTestSupport.start;
import static com.baidu.gamesdk.GameSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.gamesdk.GameSdkTestSupport.Answer;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.UrlConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import h5.sgs.stub.TestServer;

/**
 * BDGameSDK's in-process jobs as a game calls them, after initApplication and init, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BDGameSDKTest {

    @After
    public void tearDown() {
        BDGameSDK.destroy();
        GameSdkTestSupport.logOutLocally();
    }

    // ---- init: its success and failure answers

    @Test
    public void initAnswersSuccessOnceTheServerOpenedTheSession() throws Exception {
        Answer<Void> init = start(gameActivity(), APP_KEY);
        assertEquals(0, init.code);
        assertEquals("初始化成功", init.desc);
    }

    @Test
    public void initFailsWithoutAppKey() throws Exception {
        Answer<Void> init = start(gameActivity(), "");
        assertEquals(-10, init.code);
        assertEquals("初始化失败", init.desc);
    }

    @Test
    public void initFailsWhenTheServerCannotBeReached() throws Exception {
        TestServer.get();
        String url = UrlConfig.gameCallUrl;
        UrlConfig.gameCallUrl = "http://127.0.0.1:1/member-union/game/call";
        try {
            BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
            final Answer<Void> init = new Answer<Void>();
            BDGameSDK.init(gameActivity(), GameSdkTestSupport.setting(APP_KEY), init);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return init.count > 0;
                }
            });
            assertEquals(-10, init.code);
        } finally {
            UrlConfig.gameCallUrl = url;
        }
    }

    @Test(expected = RuntimeException.class)
    public void initBeforeInitApplicationIsRefused() throws Exception {
        java.lang.reflect.Field f = BDGameSDK.class.getDeclaredField("applicationInitialized");
        f.setAccessible(true);
        f.setBoolean(null, false);
        BDGameSDK.init(gameActivity(), GameSdkTestSupport.setting(APP_KEY), new Answer<Void>());
    }

    // ---- the session-invalid path

    @Test
    public void platformSessionEndTellsTheGameOnceAndLogsOut() throws Exception {
        start(gameActivity(), APP_KEY);
        logIn(0, "7001");
        Answer<Void> invalid = new Answer<Void>();
        BDGameSDK.setSessionInvalidListener(invalid);

        String ended = JsonInfoHolder.getBuilder().stateCodeJson(1004);
        ActionDispatcher.dispatch(ended);
        ActionDispatcher.dispatch(ended);
        ShadowLooper.idleMainLooper();

        assertEquals(1, invalid.count);
        assertEquals(0, invalid.code);
        assertEquals("会话已失效:OPlatform", invalid.desc);
        assertFalse(BDGameSDK.isLogined());

        // after the 3 s quiet time a new end is reported again
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActionDispatcher.dispatch(ended);
        ShadowLooper.idleMainLooper();
        assertEquals(2, invalid.count);
    }

    @Test
    public void loginInvalidFromTheServerTellsTheGame() throws Exception {
        start(gameActivity(), APP_KEY);
        logIn(0, "7002");
        Answer<Void> invalid = new Answer<Void>();
        BDGameSDK.setSessionInvalidListener(invalid);

        LoginManager.getInstance().notifyLoginInvalid(RuntimeEnvironment.getApplication(), "token invalid");
        ShadowLooper.idleMainLooper();

        assertEquals("会话已失效:Login", invalid.desc);
        assertNull(BDGameSDK.getLoginUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void destroyStopsTheSessionWatch() throws Exception {
        start(gameActivity(), APP_KEY);
        Answer<Void> invalid = new Answer<Void>();
        BDGameSDK.setSessionInvalidListener(invalid);
        BDGameSDK.destroy();
        ActionDispatcher.dispatch(JsonInfoHolder.getBuilder().stateCodeJson(1004));
        ShadowLooper.idleMainLooper();
        assertEquals(0, invalid.count);
    }

    // ---- account queries

    @Test
    public void queriesAnswerTheLoggedInUser() throws Exception {
        start(gameActivity(), APP_KEY);
        assertFalse(BDGameSDK.isLogined());
        logIn(1, "7003");
        assertTrue(BDGameSDK.isLogined());
        assertEquals("7003", BDGameSDK.getLoginUid());
        assertEquals("token-7003", BDGameSDK.getLoginAccessToken());
        BDPlatformUser user = BDGameSDK.getLoginUser(RuntimeEnvironment.getApplication());
        assertEquals("7003", user.getUid());
        assertEquals(BDPlatformUser.UserType.Duoku, user.getUserType());
    }
}
