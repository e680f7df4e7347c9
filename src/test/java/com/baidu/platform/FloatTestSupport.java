/*
 * Setup for the float-window tests. startGame brings up the server, initializes the SDK on a new
 * activity with its own app key, and requires init to answer 0, unlike GameSdkTestSupport.start,
 * which leaves the code to the caller. logIn creates a server player, sets its guest flag both
 * locally and on the server so the two agree, and then logs the player in through ProtocolContext.
 */
package com.baidu.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.GameSdkTestSupport;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/**
 * What the float-window and exit tests share: the game's start against the stand-in server, a
 * player of that server logged in on this device.
 */
public final class FloatTestSupport {

    private FloatTestSupport() {
    }

    /** initApplication and init on a new game activity; returns the activity once init answered 0. */
    public static Activity startGame() throws Exception {
        TestServer.get();
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final GameSdkTestSupport.Answer<Void> init = new GameSdkTestSupport.Answer<Void>();
        BDGameSDK.init(game, GameSdkTestSupport.setting("float-app-key"), init);
        // Waits for any answer and then requires success, so a failed init stops the test here
        // with a clear failure.
        GameSdkTestSupport.waitFor(() -> init.count > 0);
        assertEquals(0, init.code);
        return game;
    }

    /** A new player of the server, logged in on this device with a Baidu (type 0) credential. */
    public static GameServer.Account logIn(String name, boolean guest) {
        AutoLoginInfo user = GameSdkTestSupport.savedUser(0, name);
        // The guest flag is set on the local user and on the server account, so the SDK and the
        // server see the same kind of player.
        user.setGuest(guest);
        GameServer.Account a = TestServer.get().accountByName(name);
        a.guest = guest;
        // The login runs last, so it already sees the guest flag and the server account is
        // complete.
        ProtocolContext.getInstance().login(RuntimeEnvironment.getApplication(), user);
        return a;
    }
}
