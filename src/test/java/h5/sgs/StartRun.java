/*
 * One test plays the whole program in a fixed order with echo on, so every page call and
 * callBackToJs is printed under the section headings. The steps share state. One account is used
 * throughout, the token table emptied in one step only matters until the next login, and the play
 * limit is changed only after that login. Each section counts callbacks just before its action and
 * waits from that count.
 */
package h5.sgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamesdk.GameSdkTestSupport;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.exit.GameExitHelper;
import com.baidu.platformsdk.pay.PayCenterActivity;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.SpineActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


/**
 * The program's start command (README): mvn -B test -Dtest=StartRun. Starts the program with the
 * stand-in server, lets the game Activity come up, then presses the page's buttons in turn (the
 * bridge called with the page's arguments) and does the user's and the server's part where a job
 * needs one; prints each call and each callBackToJs that reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("== start: Application, launcher (channel splash), game Activity");
        GameRun run = GameRun.start(true);
        // Only the init callback is awaited here; initSdk is then pressed as a page button as
        // well, and its answer is printed.
        run.awaitCallback(0, 100);
        run.page("initSdk");

        System.out.println("== login (the user takes the account saved on the device)");
        int n = run.callbacks().size();
        GameServer.Account player = run.server.addAccount("player-" + System.nanoTime(), "pw");
        run.savedAccount(player.name);
        run.page("login");
        run.passLoginScreens();
        run.awaitCallback(n, 603);
        run.page("getAccessToken");
        run.page("getSessionID");
        run.page("addGetOpenIdFunction");
        run.page("getSDKVersion");

        System.out.println("== role report, real name, play time left, update check");
        run.page("submitThirdMessage");
        // The role report reaches the server outside the page call, so the test polls until the
        // account's extra data has an "uploads" entry before printing it.
        GameSdkTestSupport.waitFor(() -> player.extra.has("uploads"));
        System.out.println("  server got role data " + player.extra.getJSONArray("uploads"));
        n = run.callbacks().size();
        run.page("callQueryCertification");
        run.awaitCallback(n, 500);
        // Both waits start from the same n; codes 500 and 602 differ, so neither wait can match
        // the other's callback.
        run.page("queryAntiaddictionTime");
        run.awaitCallback(n, 602);
        // Registers a release for this package on the server side before callUpdate, so the update
        // dialog has something to show.
        SpineActions.release(app.getPackageName(), 99, "9.9", "http://dl.example/game.apk", "New levels", false);
        run.page("callUpdate");
        System.out.println("  update dialog shown: " + GameRun.awaitDialog().isShowing());
        // Dismissed so that later awaitDialog calls find a new showing dialog rather than this
        // one.
        GameRun.awaitDialog().dismiss();

        System.out.println("== pay (the user leaves the cashier: billing here never takes money)");
        n = run.callbacks().size();
        run.page("payForProduct");
        // The pay intent comes from the game Activity's queue; the cashier relay then starts its
        // own screen, which is answered with RESULT_CANCELED.
        Intent payIntent = shadowOf(run.main.get()).getNextStartedActivity();
        Activity relay = Robolectric.buildActivity(PayCenterActivity.class, payIntent).setup().get();
        shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        run.awaitCallback(n, 202);

        System.out.println("== the server ends the sign-in: session invalid");
        n = run.callbacks().size();
        // From here the SDK's token is unknown to the server until the switch below logs in again.
        run.server.tokens.clear();
        run.page("callQueryCertification");
        run.awaitCallback(n, 600);

        System.out.println("== switch account from the page (logs in again)");
        n = run.callbacks().size();
        // Saved again so the login that switchUser opens can take the account.
        run.savedAccount(player.name);
        run.page("switchUser");
        run.awaitCallback(n, 107);
        run.passLoginScreens();
        run.awaitCallback(n, 603);

        System.out.println("== play time used up: the heartbeat's answer forces the quit");
        n = run.callbacks().size();
        // Set on the account that is signed in again; with limit and time played both 1000, no
        // time is left when the service runs.
        player.onlineLimitMillis = 1000;
        player.onlineMillis = 1000;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm tick = shadowOf(alarms).getNextScheduledAlarm();
        Robolectric.buildService(BDPlatformService.class, shadowOf(tick.operation).getSavedIntent())
                .create().startCommand(0, 1);
        run.awaitCallback(n, 601);
        // Dismissed so the next dialog searches do not stop at this one.
        GameRun.awaitDialog().dismiss();

        System.out.println("== switch account from the float window (the user leaves the login)");
        n = run.callbacks().size();
        // The login screens come up from the application here, not from the game Activity, so
        // leaveLoginScreens reads the application's started activities.
        ActionDispatcher.dispatch(JsonInfoHolder.getBuilder().stateCodeJson(2005));
        run.leaveLoginScreens();
        run.awaitCallback(n, 116);

        System.out.println("== logout, exit");
        n = run.callbacks().size();
        run.page("logout");
        run.awaitCallback(n, 107);
        GameExitHelper.lastClickTime = 0;
        run.page("exitGame");
        // Prints the exit text starting "System.exit(0)", or "the program did not end" if no exit
        // was called.
        System.out.println("  " + GameRun.confirmExit());
        run.awaitCallback(n, 112);
    }
}
