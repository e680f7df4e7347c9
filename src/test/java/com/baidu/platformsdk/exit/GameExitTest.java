/*
 * Each test logs in, calls gameExit, waits for the dialog that the answer brings, clicks its
 * buttons and counts calls of the game's exit listener. Successive exits within one test get
 * successive ads, so the order of the three exits in the first test matters. Removing the stored
 * tag in setUp and destroying the SDK in tearDown make every test begin with the first ad. Tests
 * that change the server's lists put them back, as the last one does in finally.
 */
package com.baidu.platformsdk.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.GameSdkTestSupport;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platform.FloatTestSupport;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/**
 * BDGameSDK.gameExit against the stand-in server: the exit ads of its catalogue in turn, each
 * ending in the game's exit callback, and the exit without an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExitTest {

    /**
     * Server whose token and exit-ad lists the tests change to steer its answers.
     */
    private GameServer server;
    private Activity game;
    /**
     * Number of onGameExit calls; every test starts it at zero in a new instance.
     */
    private int exits;
    /**
     * Counting, not recording order, is enough: each dialog button is checked by how the count
     * changes.
     */
    private final OnGameExitListener listener = new OnGameExitListener() {
        @Override
        public void onGameExit() {
            exits++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        game = FloatTestSupport.startGame();
        // the catalogue starts over: an earlier exit's tag outlives its test in the store
        PreferenceStore.getInstance(game).remove("PreviousTag");
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
    }

    private static View find(View root, String id) {
        // Resolves the id name in the app's package at run time, so the test needs no generated id
        // constant for these views.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    /** Asks to exit and waits for the dialog the answer brings. */
    private Dialog exit() throws Exception {
        // Keeps the current dialog so the wait below only passes for a new one, not a dialog left
        // from an earlier exit.
        final Dialog before = ShadowDialog.getLatestDialog();
        // the helper ignores a second exit within a second
        GameExitHelper.lastClickTime = 0;
        BDGameSDK.gameExit(game, listener);
        GameSdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachAdTypeEndsInTheGamesExitCallback() throws Exception {
        FloatTestSupport.logIn("leaver", false);

        // type 1: one game with its poster from the server
        Dialog single = exit();
        // The first ad shows a single game in an ExitAdDialog.
        assertTrue(single instanceof ExitAdDialog);
        View root = single.getWindow().getDecorView();
        assertEquals("Harbor Tales", ((TextView) find(root, "game_name")).getText().toString());
        final ImageView poster = (ImageView) find(root, "game_image");
        GameSdkTestSupport.waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
        // btnB closes the ad without exiting the game, so the count stays zero.
        find(root, "btnB").performClick();
        assertFalse(single.isShowing());
        assertEquals(0, exits);

        // type 2: three games
        Dialog three = exit();
        root = three.getWindow().getDecorView();
        // item3 is the third game's container, and each game item has its own game_name view.
        assertEquals("Pocket Chess", ((TextView) find(find(root, "item3"), "game_name")).getText().toString());
        // btnA confirms the exit, which closes the dialog and calls the listener once.
        find(root, "btnA").performClick();
        assertFalse(three.isShowing());
        assertEquals(1, exits);

        // type 3: a web page
        Dialog web = exit();
        LinearLayout content = (LinearLayout) find(web.getWindow().getDecorView(), "game_content");
        // The web ad is a WebView, the first child of game_content, that loads a page from the
        // server's base URL.
        assertEquals(server.baseUrl() + "/web/exit.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        find(web.getWindow().getDecorView(), "btnA").performClick();
        assertEquals(2, exits);
    }

    @Test
    public void withoutAnAdTheExitDialogEndsInTheGamesExitCallback() throws Exception {
        FloatTestSupport.logIn("unknown", false);
        // the server answers no ad to a player it does not know
        server.tokens.remove(LoginManager.getInstance().getLoginUser().getNickname());
        Dialog dialog = exit();
        assertFalse(dialog instanceof ExitAdDialog);
        // bd_tv_exit is the plain dialog's exit button.
        find(dialog.getWindow().getDecorView(), "bd_tv_exit").performClick();
        assertEquals(1, exits);
    }

    @Test
    public void anAdThatCannotBeShownStillEndsInTheGamesExitCallback() throws Exception {
        // Copies the catalogue so the finally block can restore it for the other tests.
        List<JSONObject> catalogue = new ArrayList<>(server.exitAds);
        server.exitAds.clear();
        // a single game without a download url
        server.exitAds.add(new JSONObject().put("type", 1).put("data",
                new JSONArray().put(new JSONObject().put("appName", "No Link"))));
        try {
            FloatTestSupport.logIn("stuck", false);
            // exit() is not used here because no dialog stays shown to wait for; the test waits
            // for the callback instead.
            GameExitHelper.lastClickTime = 0;
            BDGameSDK.gameExit(game, listener);
            GameSdkTestSupport.waitFor(() -> exits == 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ExitAdDialog);
            // The ad dialog was created but is not showing, and the listener still ran once.
            assertFalse(dialog.isShowing());
        } finally {
            server.exitAds.clear();
            server.exitAds.addAll(catalogue);
        }
    }
}
