/*
 * Runs BDGameSDK's public calls under Robolectric against the GameServer that TestServer and
 * GameSdkTestSupport provide, and checks each call's Answer (its count, code, desc and data)
 * together with what the call leaves behind: login state, started Intents, dialogs and window
 * views. Screens started for a result are driven by hand. screens builds the activity from the
 * relay's pending Intent, and returnResult hands that activity's result back so the relay can
 * answer the game. Later answers are awaited with waitFor on a condition, and posted UI work is
 * run with ShadowLooper. tearDown destroys the SDK and logs out locally after each test.
 */
package com.baidu.gamesdk;

import static com.baidu.gamesdk.GameSdkTestSupport.APP_KEY;
import static com.baidu.gamesdk.GameSdkTestSupport.gameActivity;
import static com.baidu.gamesdk.GameSdkTestSupport.logIn;
import static com.baidu.gamesdk.GameSdkTestSupport.next;
import static com.baidu.gamesdk.GameSdkTestSupport.server;
import static com.baidu.gamesdk.GameSdkTestSupport.start;
import static com.baidu.gamesdk.GameSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.gamesdk.GameSdkTestSupport.Answer;
import com.baidu.gamesdk.flow.AccountActivity;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.PayResult;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.pay.PayCenterActivity;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.widget.AppForceCloseDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/**
 * BDGameSDK's in-process jobs as a game calls them, after initApplication and init, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BDGameSDKTest {

    /**
     * The Robolectric application, used as the Context for queries and for saving a login.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, failed ones included. Most tests start the SDK and log in, so undoing
     * both here keeps one test's session and listeners out of the next.
     */
    @After
    public void tearDown() {
        BDGameSDK.destroy();
        GameSdkTestSupport.logOutLocally();
    }

    /**
     * Builds a waitFor condition that turns true once the answer has been called back at least
     * once, judged by its count. It is used for calls whose answer arrives after the call returns.
     */
    private static <T> Callable<Boolean> answered(final Answer<T> answer) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.count > 0;
            }
        };
    }

    /**
     * Counts the views held by the activity's window manager. Tests compare this count before and
     * after a call rather than expecting a fixed number.
     */
    private static int floatWindows(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().size();
    }

    /** The SDK activity that the relay started for its result, built and started. */
    private static <T extends Activity> ActivityController<T> screens(Activity relay, Class<T> type) {
        // This consumes the relay's pending start. A null means the relay started nothing, and the
        // test fails here rather than later.
        ShadowActivity.IntentForResult forResult = shadowOf(relay).getNextStartedActivityForResult();
        assertNotNull(forResult);
        // setup takes the built activity through create, start and resume before the test drives
        // it.
        return org.robolectric.Robolectric.buildActivity(type, forResult.intent).setup();
    }

    /** Hands the finished screens' result back to the relay that started them. */
    private static void returnResult(Activity relay, Activity screens) {
        // The screens were built from the relay's pending Intent. receiveResult uses that Intent
        // to find the request, and passes on the code and data the screens set before finishing.
        shadowOf(relay).receiveResult(screens.getIntent(), shadowOf(screens).getResultCode(),
                shadowOf(screens).getResultIntent());
    }

    // ---- init: its success and failure answers

    @Test
    public void initAnswersSuccessOnceTheServerOpenedTheSession() throws Exception {
        // A successful init answers code 0 with the success text, which is compared as it stands.
        Answer<Void> init = start(gameActivity(), APP_KEY);
        assertEquals(0, init.code);
        assertEquals("初始化成功", init.desc);
        // After init the platform holds GameSdkTestSupport.APP_ID as text.
        assertEquals(String.valueOf(GameSdkTestSupport.APP_ID),
                com.baidu.platform.PlatformManager.getInstance().getAppId());
        // the setting left ads off
        assertFalse(BDGameSDK.isSupportMobAd());
        assertNull(BDGameSDK.getMobAdPlaceId(BDGameSDK.AdPlaceIdType.BANNER));
    }

    @Test
    public void initFailsWithoutAppKey() throws Exception {
        // An empty key answers code -10 with the failure text. This is the same code as the
        // unreachable-server case below.
        Answer<Void> init = start(gameActivity(), "");
        assertEquals(-10, init.code);
        assertEquals("初始化失败", init.desc);
    }

    @Test
    public void initFailsWhenTheServerCannotBeReached() throws Exception {
        // Called only for its effect; the returned GameServer is not used in this test.
        TestServer.get();
        String url = UrlConfig.gameCallUrl;
        // Nothing normally listens on port 1 of the loopback address, so init's request fails.
        UrlConfig.gameCallUrl = "http://127.0.0.1:1/member-union/game/call";
        try {
            // Calls initApplication and init directly, so the changed URL is already in force for
            // init's request.
            BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
            Answer<Void> init = new Answer<Void>();
            BDGameSDK.init(gameActivity(), GameSdkTestSupport.setting(APP_KEY), init);
            // init answers after it returns, so the code is read only once the answer has been
            // counted.
            waitFor(answered(init));
            assertEquals(-10, init.code);
        } finally {
            // Restores the static URL so later tests in the same JVM reach the server again.
            UrlConfig.gameCallUrl = url;
        }
    }

    @Test
    public void initBeforeInitApplicationIsRefused() throws Exception {
        // Clears BDGameSDK's private static flag by reflection, so init sees an application that
        // was never initialized.
        java.lang.reflect.Field f = BDGameSDK.class.getDeclaredField("applicationInitialized");
        f.setAccessible(true);
        f.setBoolean(null, false);
        try {
            // init must throw a RuntimeException; reaching fail means it returned normally.
            BDGameSDK.init(gameActivity(), GameSdkTestSupport.setting(APP_KEY), new Answer<Void>());
            org.junit.Assert.fail("init ran without initApplication");
        } catch (RuntimeException expected) {
            // refused
        } finally {
            // Sets the flag to true whatever its earlier value was, so later tests see the
            // application as initialized.
            f.setBoolean(null, true);
        }
    }

    // ---- the session-invalid path

    @Test
    public void platformSessionEndTellsTheGameOnceAndLogsOut() throws Exception {
        // Two back-to-back dispatches of state code 1004 must reach the listener only once. The
        // listener gets code 0, a desc naming the OPlatform source, and the login is ended.
        start(gameActivity(), APP_KEY);
        logIn(0, "spine-s1");
        Answer<Void> invalid = new Answer<Void>();
        BDGameSDK.setSessionInvalidListener(invalid);

        // The builder's JSON for state code 1004, dispatched through ActionDispatcher.
        String ended = JsonInfoHolder.getBuilder().stateCodeJson(1004);
        ActionDispatcher.dispatch(ended);
        ActionDispatcher.dispatch(ended);
        // Runs the main looper's queued work before the count and login state are read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, invalid.count);
        assertEquals(0, invalid.code);
        assertEquals("会话已失效:OPlatform", invalid.desc);
        assertFalse(BDGameSDK.isLogined());

        // after the 3 s quiet time a new end is reported again
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActionDispatcher.dispatch(ended);
        ShadowLooper.idleMainLooper();
        // A count of 2 shows that the earlier repeat was dropped because of its timing. A one-time
        // flag would have kept this count at 1.
        assertEquals(2, invalid.count);
    }

    @Test
    public void loginInvalidFromTheServerTellsTheGame() throws Exception {
        start(gameActivity(), APP_KEY);
        logIn(0, "spine-s2");
        Answer<Void> invalid = new Answer<Void>();
        BDGameSDK.setSessionInvalidListener(invalid);

        // A login-invalid notice from LoginManager reaches the same listener. Its desc names Login
        // instead of OPlatform, and afterwards getLoginUser returns null.
        LoginManager.getInstance().notifyLoginInvalid(app, "token invalid");
        ShadowLooper.idleMainLooper();

        assertEquals("会话已失效:Login", invalid.desc);
        assertNull(BDGameSDK.getLoginUser(app));
    }

    @Test
    public void destroyStopsTheSessionWatch() throws Exception {
        // A listener set before destroy must receive nothing afterwards, even for the 1004 code
        // that reaches it in the test above.
        start(gameActivity(), APP_KEY);
        Answer<Void> invalid = new Answer<Void>();
        BDGameSDK.setSessionInvalidListener(invalid);
        BDGameSDK.destroy();
        ActionDispatcher.dispatch(JsonInfoHolder.getBuilder().stateCodeJson(1004));
        ShadowLooper.idleMainLooper();
        assertEquals(0, invalid.count);
    }

    // ---- login, account queries, logout, change account

    @Test
    public void loginWithTheSavedAccountLogsInAndShowsTheFloatIcon() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        int windows = floatWindows(game);
        // logIn returns the credential, which is then saved before logging out. This leaves a
        // saved account and no live session for login to pick up.
        AutoLoginInfo saved = logIn(0, "spine-l1");
        saved.save(app);
        BDGameSDK.logout();
        // getNickname holds the access token, as queriesAnswerTheLoggedInUser shows. Waiting until
        // the server forgets the old token makes the new-token check below meaningful.
        waitFor(() -> server().accountForToken(saved.getNickname()) == null);
        Answer<Void> login = new Answer<Void>();
        BDGameSDK.login(login);

        // The AccountActivity the game started acts as the relay, and it starts the login screens
        // for a result.
        Activity relay = next(game, AccountActivity.class).get();
        Activity screens = screens(relay, AccountActivity.class).get();
        // Advances the looper three seconds so delayed work in the screens can run, then waits
        // until they finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(screens::isFinishing);
        // The login answer and state are checked only after the screens' result reaches the relay.
        returnResult(relay, screens);

        assertEquals(0, login.code);
        assertTrue(BDGameSDK.isLogined());
        assertEquals(saved.getCredential().getUid(), BDGameSDK.getLoginUid());
        // a new token, and the server knows the account by it
        assertEquals(saved.getCredential().getUid(), server().accountForToken(BDGameSDK.getLoginAccessToken()).uid);
        // Logging in shows the float icon, so the window count grows past the count taken before
        // login.
        assertTrue(floatWindows(game) > windows);
    }

    @Test
    public void loginLeftWithoutAccountAnswersCancelled() throws Exception {
        // loginLocal's relay gets RESULT_CANCELED with no data and no screens built. The answer is
        // -20 and nobody is logged in.
        Activity game = gameActivity();
        start(game, APP_KEY);
        Answer<Void> login = new Answer<Void>();
        BDGameSDK.loginLocal(login);
        Activity relay = next(game, AccountActivity.class).get();
        shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(-20, login.code);
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void queriesAnswerTheLoggedInUser() throws Exception {
        start(gameActivity(), APP_KEY);
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUser(app));
        // Before this login, getLoginUser is null. Afterwards the reported uid and token come from
        // the saved credential and nickname, and the user built from them carries the same uid.
        AutoLoginInfo user = logIn(1, "spine-q1");
        assertTrue(BDGameSDK.isLogined());
        assertEquals(user.getCredential().getUid(), BDGameSDK.getLoginUid());
        assertEquals(user.getNickname(), BDGameSDK.getLoginAccessToken());
        BDPlatformUser platformUser = BDGameSDK.getLoginUser(app);
        assertEquals(user.getCredential().getUid(), platformUser.getUid());
        assertEquals(BDPlatformUser.UserType.Duoku, platformUser.getUserType());
        assertFalse(BDGameSDK.hasBindPhoneNum(app));
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        // logout takes effect at once: both queries change without idling the looper.
        start(gameActivity(), APP_KEY);
        logIn(0, "spine-o1");
        BDGameSDK.logout();
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUser(app));
    }

    @Test
    public void floatWindowAccountSwitchLogsOutAndOpensTheLogin() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        logIn(0, "spine-c1");
        Answer<Void> switched = new Answer<Void>();
        BDGameSDK.setSuspendWindowChangeAccountListener(game, switched);

        ActionDispatcher.dispatch(JsonInfoHolder.getBuilder().stateCodeJson(2005));

        assertFalse(BDGameSDK.isLogined());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
    }

    // ---- pay and order status

    @Test
    public void payLeftInTheCashierAnswersCancelled() throws Exception {
        // pay returns true when it accepts the order and then starts PayCenterActivity. The
        // relay's cancelled result gives -30 and hands back the same order, which still carries
        // serial G-1.
        Activity game = gameActivity();
        start(game, APP_KEY);
        logIn(0, "spine-p1");
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("G-1");
        order.setProductName("100 gems");
        // 600 cents with ratio 1.
        order.setTotalPriceCent(600);
        order.setRatio(1);
        Answer<PayOrderInfo> paid = new Answer<PayOrderInfo>();
        assertTrue(BDGameSDK.pay(game, order, "http://game.example/notify", paid));

        Activity relay = next(game, PayCenterActivity.class).get();
        shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertEquals(-30, paid.code);
        assertEquals("G-1", paid.data.getCooperatorOrderSerial());
    }

    @Test
    public void queryPayOrderStatusAnswersTheServersOrderState() throws Exception {
        // The order is created and marked paid directly on the server, keyed by the game's serial
        // G-2 in its extra JSON. The status answer carries Success and that serial as its title.
        start(gameActivity(), APP_KEY);
        AutoLoginInfo user = logIn(0, "spine-p2");
        GameServer.Order o = server().createOrder(user.getCredential().getUid(), 600,
                new JSONObject().put("CooperatorOrderSerial", "G-2"));
        server().setPaid(o.id);
        Answer<PayResult> status = new Answer<PayResult>();
        assertTrue(BDGameSDK.queryPayOrderStatus("G-2", status));
        waitFor(answered(status));
        assertEquals(0, status.code);
        assertEquals(PayResult.Status.Success, status.data.getStatus());
        assertEquals("G-2", status.data.getTitle());
    }

    // ---- real name, anti-addiction, forced close

    @Test
    public void authenticateStateAnswersTheServersRealNameState() throws Exception {
        start(gameActivity(), APP_KEY);
        AutoLoginInfo user = logIn(0, "spine-r1");
        // 3600000 ms of online limit on the server account.
        server().accountByName("spine-r1").onlineLimitMillis = 3600000;
        Answer<Integer> state = new Answer<Integer>();
        assertTrue(BDGameSDK.queryLoginUserAuthenticateState(app, state));
        waitFor(answered(state));
        assertEquals(0, state.code);
        // State 0 here, and the user's expire time below becomes 3600, so the server's 3600000 ms
        // limit arrives in seconds.
        assertEquals(Integer.valueOf(0), state.data);
        // the answer's play time left becomes the user's
        assertEquals(3600, user.getExpireTime());
    }

    @Test
    public void antiAddictionAnswersTheLoginsPlayTimeAndForceCloseShowsItsDialog() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        // With nobody logged in, queryAntiAddiction returns false.
        assertFalse(BDGameSDK.queryAntiAddiction(game, new Answer<Long>()));
        logIn(0, "spine-a1").setExpireTime(1800);
        Answer<Long> left = new Answer<Long>();
        // With the expire time set to 1800, the answer arrives during the call as 1800 with no
        // waiting.
        assertTrue(BDGameSDK.queryAntiAddiction(game, left));
        assertEquals(Long.valueOf(1800), left.data);

        Answer<Long> playTime = new Answer<Long>();
        BDGameSDK.setAntiAddictionListener(playTime);
        // notifyCallback's 5400 reaches the anti-addiction listener once the looper has run.
        LoginManager.getInstance().notifyCallback(5400);
        ShadowLooper.idleMainLooper();
        assertEquals(Long.valueOf(5400), playTime.data);

        BDGameSDK.forceCloseDialog(game);
        // forceCloseDialog must show an AppForceCloseDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppForceCloseDialog);
        assertTrue(dialog.isShowing());
    }

    // ---- update check, exit, float icon, splash

    @Test
    public void gameUpdateCheckAnswersTheNewerRelease() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        // Publishes release 99, version "9.9", marked forced, for this package.
        h5.sgs.stub.SpineActions.release(app.getPackageName(), 99, "9.9", "http://dl.example/g.apk",
                "New levels", true);
        final GameUpdateModel[] found = new GameUpdateModel[1];
        // The callback form answers the model. The Activity form below shows its own dialog, which
        // is awaited by checking that it cannot be cancelled, as a forced update's dialog must be.
        assertTrue(BDGameSDK.queryGameUpdateInfo(app, new ICallback<GameUpdateModel>() {
            @Override
            public void onCallback(int code, String msg, GameUpdateModel data) {
                found[0] = data;
            }
        }));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found[0] != null;
            }
        });
        assertTrue(found[0].hasUpdate());
        assertTrue(found[0].isForced());
        assertEquals("9.9", found[0].getVersion());

        assertTrue(BDGameSDK.queryGameUpdateInfo(game));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && !shadowOf(d).isCancelable();
            }
        });
        // its button opens the download and the forced update's dialog stays
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button starts an Intent whose data is the download URL, and the
        // dialog keeps showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://dl.example/g.apk", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void gameExitConfirmedTellsTheGame() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        final boolean[] exited = new boolean[1];
        // Reset to 0 so a time left in this static field by an earlier test cannot affect this
        // call.
        com.baidu.platformsdk.exit.GameExitHelper.lastClickTime = 0;
        BDGameSDK.gameExit(game, new OnGameExitListener() {
            @Override
            public void onGameExit() {
                exited[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks the exit view up by resource name; clicking it must call onGameExit before
        // performClick returns.
        dialog.findViewById(app.getResources().getIdentifier("bd_tv_exit", "id", app.getPackageName()))
                .performClick();
        assertTrue(exited[0]);
    }

    @Test
    public void floatViewShowsTheIconAndCloseFloatViewRemovesIt() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        logIn(0, "spine-f1");
        // The baseline is counted after onResume, so only showFloatView's view makes the
        // difference, and closeFloatView must bring the count back to exactly the baseline.
        BDGameSDK.onResume(game);
        int windows = floatWindows(game);
        BDGameSDK.showFloatView(game);
        assertTrue(floatWindows(game) > windows);
        BDGameSDK.closeFloatView(game);
        assertEquals(windows, floatWindows(game));
    }

    @Test
    public void announcementOpensTheServersAnnouncementPage() throws Exception {
        // The announcement page starts after the call returns; it is a BDContainerActivity
        // carrying function code 10002.
        Activity game = gameActivity();
        start(game, APP_KEY);
        logIn(0, "spine-n1");
        BDGameSDK.getAnnouncementInfo(game);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(BDContainerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(10002, page.getIntExtra("function_code", 0));
    }

    @Test
    public void splashAnswersSuccessWhenShown() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        Answer<Void> splash = new Answer<Void>();
        // The splash answers nothing at once (count 0) and answers code 0 after two seconds of
        // looper time.
        BDGameSDK.showSplash(game, splash);
        assertEquals(0, splash.count);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, splash.code);
    }

    // ---- reports

    @Test
    public void gameEventsAndRoleDataReachTheServer() throws Exception {
        start(gameActivity(), APP_KEY);
        AutoLoginInfo user = logIn(0, "spine-t1");
        // Both reports go out after the calls return. The test waits until the account's extra
        // holds uploads and the server's report list holds a level_up action.
        BDGameSDK.onTag("level_up", Collections.singletonMap("level", "7"));
        BDGameSDK.reportUserData("{\"role\":\"knight\"}");
        final GameServer.Account account = server().accountByName("spine-t1");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.extra.has("uploads") && hasReport("level_up");
            }
        });
        // The upload is stored as the exact JSON text the game passed.
        assertEquals("{\"role\":\"knight\"}", account.extra.getJSONArray("uploads").getString(0));
    }

    /**
     * Holds the shared report list's monitor while iterating, and matches reports on their
     * actionID field.
     */
    private static boolean hasReport(String actionId) {
        synchronized (server().reports) {
            for (JSONObject r : server().reports) {
                if (actionId.equals(r.optString("actionID"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- account pages

    @Test
    public void accountPagesOpen() throws Exception {
        // The phone pages start on game with page 2 and 3. The password page is a WebActivity
        // recorded on the application's shadow. A missing page extra reads as -1 and fails.
        Activity game = gameActivity();
        start(game, APP_KEY);
        logIn(0, "spine-g1");

        BDGameSDK.bindPhoneNum(game);
        assertEquals(2, shadowOf(game).getNextStartedActivity().getIntExtra("page", -1));
        BDGameSDK.changeBindPhoneNum(game);
        assertEquals(3, shadowOf(game).getNextStartedActivity().getIntExtra("page", -1));
        BDGameSDK.modifyPassword(game);
        Intent password = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), password.getComponent().getClassName());
        BDGameSDK.enterRechargeHistory(game);
        Intent history = shadowOf(game).getNextStartedActivity();
        assertEquals(PayCenterActivity.PAGE_RECHARGE_HISTORY, history.getIntExtra("page", -1));
    }
}
