package com.baidu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.protocol.ProtocolContext;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/**
 * What the float-window and exit tests share: the game's start against the stand-in server, a
 * player of that server logged in on this device, and waiting for the background requests.
 */
public final class FloatTestSupport {

    private FloatTestSupport() {
    }

    /** initApplication and init on a new game activity; returns the activity once init answered 0. */
    public static Activity startGame() throws Exception {
        TestServer.get();
        BDGameSDK.initApplication((Application) RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(6601);
        setting.setAppKey("float-app-key");
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        final int[] init = {Integer.MIN_VALUE};
        BDGameSDK.init(game, setting, new IResponse<Void>() {
            @Override
            public void onResponse(int code, String desc, Void data) {
                init[0] = code;
            }
        });
        waitFor(() -> init[0] != Integer.MIN_VALUE);
        assertEquals(0, init[0]);
        return game;
    }

    /** A new player of the server, logged in on this device with a Baidu (type 0) credential. */
    public static GameServer.Account logIn(String name, boolean guest) {
        GameServer server = TestServer.get();
        GameServer.Account a = server.addAccount(name, "pw");
        a.guest = guest;
        Token token = new Token();
        token.setType(0);
        token.setUid(a.uid);
        AutoLoginInfo user = new AutoLoginInfo();
        user.setCredential(token);
        user.setAccountId(a.uid);
        user.setGuest(guest);
        // the access token the requests send
        user.setNickname(server.issueToken(a));
        user.setUserName(name);
        ProtocolContext.getInstance().login(RuntimeEnvironment.getApplication(), user);
        return a;
    }

    /** Runs the main looper until the condition holds (requests run on worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
