/*
 * Drives the game page's bridge calls inside a Robolectric app and checks the answer each one
 * sends back to the page. Before every test, the SDK is started, a server account is made, and its
 * login is completed. Most tests then note how many callbacks have arrived, trigger one page job,
 * and wait for the callback code that job should produce. Payment, the play-time alarm and exit
 * are reached through the activities, service and alarm the SDK itself starts.
 */
package h5.sgs;

import static com.baidu.gamesdk.GameSdkTestSupport.submitRealName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.exit.GameExitHelper;
import com.baidu.platformsdk.pay.PayCenterActivity;

import h5.sgs.plugin.PluginWrapper;
import h5.sgs.stub.GameServer;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The page's jobs through the bridge, in the running program, each ending in a callBackToJs. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Fresh for each test; it holds the server stub, the main activity and the callbacks already
     * sent to the page.
     */
    private GameRun run;
    private GameServer.Account player;

    @Before
    public void startAndLogIn() throws Exception {
        run = GameRun.start(false);
        assertEquals("init sdk sucess!", run.awaitCallback(0, 100));
        // The nanoTime suffix makes the account name differ between tests and runs.
        player = run.server.addAccount("bridge-" + System.nanoTime(), "pw");
        player.onlineLimitMillis = 3600000; // an hour's limit, 10 minutes of it played
        player.onlineMillis = 600000;
        run.savedAccount(player.name);
        // Taken before the page call, so awaitCallback is given the count of callbacks that came
        // earlier.
        int n = run.callbacks().size();
        run.page("login");
        run.passLoginScreens();
        assertEquals("logined sucess!", run.awaitCallback(n, 603));
    }

    @Test
    public void loginFillsTheGettersOfThePage() throws Exception {
        // The page's access-token getter is expected to return the server's uid for the account,
        // not a token.
        assertEquals(player.uid, run.page("getAccessToken"));
        assertEquals(BDGameSDK.getLoginAccessToken(), run.page("getSessionID"));
        // meta-data sdk_version
        assertEquals("2.3.0", run.page("getSDKVersion"));
        // a class that is no plugin is not made
        PluginWrapper.JsInterface js = (PluginWrapper.JsInterface) shadowOf(run.webView()).getJavascriptInterface(PluginWrapper.JS_NAME);
        assertNull(js.call("java.util.Date", "toString", "[]"));
    }

    @Test
    public void payHandsTheGamesOrderToTheCashierAndLeavingItIsCancel() throws Exception {
        int n = run.callbacks().size();
        run.page("payForProduct");
        // The page's payForProduct only starts the cashier activity, so the order is read from
        // that activity's intent extras.
        Intent pay = shadowOf(run.main.get()).getNextStartedActivity();
        PayOrderInfo order = pay.getParcelableExtra(PayCenterActivity.EXTRA_ORDER);
        assertEquals("GO20261214001", order.getCooperatorOrderSerial());
        assertEquals(600, order.getTotalPriceCent());
        assertEquals(player.uid, order.getCpUid());
        assertEquals("http://game.example/pay/notify", pay.getStringExtra(PayCenterActivity.EXTRA_EXTRA_INFO));

        // setup runs the cashier's lifecycle, which starts a further activity for a result.
        // Feeding RESULT_CANCELED back to it stands for the user leaving the cashier.
        Activity relay = Robolectric.buildActivity(PayCenterActivity.class, pay).setup().get();
        shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("取消支付", run.awaitCallback(n, 202));
    }

    @Test
    public void realNameAndPlayTimeQueriesAnswerThePage() throws Exception {
        int n = run.callbacks().size();
        run.page("callQueryCertification");
        assertEquals("[0, 0, 0]", run.awaitCallback(n, 500));
        run.page("queryAntiaddictionTime");
        // The expected 3000 is the hour minus the ten minutes played, that is 3,000,000 ms,
        // expressed in seconds.
        assertEquals("3000", run.awaitCallback(n, 602));

        // the user passes the real-name page with an adult's ID number, then with a minor's
        submitRealName(run.server, BDGameSDK.getLoginAccessToken(), "张三", "11010519491231002X");
        n = run.callbacks().size();
        run.page("callQueryCertification");
        assertEquals("[1, 2, 18]", run.awaitCallback(n, 500));
        submitRealName(run.server, BDGameSDK.getLoginAccessToken(), "李四",
                "110105" + (LocalDate.now().getYear() - 12) + "0101002X");
        n = run.callbacks().size();
        run.page("callQueryCertification");
        assertEquals("[1, 0, 17]", run.awaitCallback(n, 500));
    }

    @Test
    public void signInEndedByTheServerIsSessionInvalid() throws Exception {
        int n = run.callbacks().size();
        // Dropping every token on the server stub ends the session, so the next query is rejected
        // by the server rather than by the client.
        run.server.tokens.clear();
        run.page("callQueryCertification");
        run.awaitCallback(n, 600);
    }

    @Test
    public void playTimeUsedUpForcesTheQuit() throws Exception {
        int n = run.callbacks().size();
        // A limit equal to the time played leaves no time at all.
        player.onlineLimitMillis = 1000;
        player.onlineMillis = 1000;
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The SDK's periodic check was scheduled as an alarm. Running the service with that
        // alarm's saved intent performs one check at once instead of waiting for the alarm.
        ShadowAlarmManager.ScheduledAlarm tick = shadowOf(alarms).getNextScheduledAlarm();
        Robolectric.buildService(BDPlatformService.class, shadowOf(tick.operation).getSavedIntent())
                .create().startCommand(0, 1);
        run.awaitCallback(n, 601);
        assertTrue(GameRun.awaitDialog().isShowing());
    }

    @Test
    public void switchAndLogoutReachThePage() throws Exception {
        int n = run.callbacks().size();
        run.savedAccount(player.name);
        run.page("switchUser");
        run.awaitCallback(n, 107);
        run.passLoginScreens();
        run.awaitCallback(n, 603);

        n = run.callbacks().size();
        // This pushes a state code through the dispatcher as if the platform had sent it, without
        // any call from the page.
        ActionDispatcher.dispatch(JsonInfoHolder.getBuilder().stateCodeJson(2005));
        run.leaveLoginScreens();
        run.awaitCallback(n, 116);

        n = run.callbacks().size();
        run.page("logout");
        assertEquals("注销账号成功", run.awaitCallback(n, 107));
    }

    @Test
    public void exitReachesThePageBeforeTheProcessEnds() throws Exception {
        int n = run.callbacks().size();
        // lastClickTime is static and so survives earlier tests. Setting it to 0 keeps an old
        // click time from affecting this exit.
        GameExitHelper.lastClickTime = 0;
        run.page("exitGame");
        // Confirming the dialog reaches System.exit, yet the page's callback and the activity's
        // finish are still checked afterwards.
        assertTrue(GameRun.confirmExit().startsWith("System.exit(0)"));
        run.awaitCallback(n, 112);
        assertTrue(run.main.get().isFinishing());
    }
}
