/*
 * Shares state and helpers across the pay tests. The static server and actions handles are
 * refreshed by offer and signIn. An Order keeps the relay and cashier activities the SDK starts,
 * plus what the game's pay callback received. Calls run in this order: offer (optional), signIn,
 * pay, then view, shown and click paced by waitFor, and last Order.finish to deliver the cashier's
 * result. view resolves ids by name and falls back to the latest showing dialog, so the same
 * helpers reach activity and dialog buttons.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.GameSdkTestSupport;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.AuthCallback;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.PayActions;
import h5.sgs.stub.TestServer;

/**
 * What the pay tests share: a signed-in user on the stand-in server, an order opened in the
 * cashier through BDGameSDK.pay, finding and clicking views, and waiting for the requests.
 */
final class PayTestSupport {

    /**
     * Static so that static helpers and tests share one handle; offer and signIn both reassign it
     * from TestServer.get().
     */
    static GameServer server;
    static PayActions actions;

    /** The game's screen, the relay the SDK opens and the cashier it starts, and the game's answer. */
    static final class Order {
        Activity game;
        Activity relay;
        Intent cashierIntent;
        Activity cashier;
        /**
         * Boxed, so it stays null until the pay callback runs. finish unboxes it, so calling
         * finish before the callback throws NullPointerException.
         */
        Integer code;
        String message;

        /** Hands the cashier's result to the relay, as the system does when the cashier finishes. */
        int finish() {
            // The relay started the cashier for a result with cashierIntent. Passing back the
            // cashier's result code and intent lets the relay's result handling run, and the code
            // the callback stored is returned.
            shadowOf(relay).receiveResult(cashierIntent, shadowOf(cashier).getResultCode(),
                    shadowOf(cashier).getResultIntent());
            return code;
        }
    }

    private PayTestSupport() {
    }

    /**
     * Offers only the coin balance and these channels. Call it before signIn: the sign-in's init
     * has the SDK fetch and cache the channel list ("bdp_pay") in the background, and the cashier
     * reads that cache, so a later offer would race that fetch.
     */
    static void offer(String... channels) throws Exception {
        server = TestServer.get();
        actions = PayActions.of(server);
        actions.offer(channels);
    }

    /** Starts the server, the protocol and signs a passport phone in; returns its game account. */
    static GameServer.Account signIn(Activity game, String phone) throws Exception {
        server = TestServer.get();
        actions = PayActions.of(server);
        // The protocol is initialised before the passport login, whose requests go through it.
        ProtocolContext.getInstance().init(game.getApplicationContext(), 1001L, "test-app-key",
                LoginManager.getInstance());
        AuthCallback.setupGlobalCallback(game.getApplicationContext());
        GameSdkTestSupport.passportLogin(game, phone);
        // The server resolves the game account from the value LoginManager holds after login.
        return server.accountForToken(LoginManager.getInstance().getLoginUserNameValue());
    }

    static Activity game() {
        // A bare Activity, created, started and resumed by setup, serves as the game screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game pays an order of cents through BDGameSDK.pay; returns it with the cashier open. */
    static Order pay(Activity game, String serial, long cents) {
        final Order order = new Order();
        order.game = game;
        PayOrderInfo info = new PayOrderInfo();
        info.setCooperatorOrderSerial(serial);
        info.setProductName("Gems");
        info.setTotalPriceCent(cents);
        // Ratio, name and ext are the same for every test; only the serial and cents vary.
        info.setRatio(10);
        info.setExtInfo("ext");
        BDGameSDK.pay(game, info, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int code, String desc, PayOrderInfo data) {
                order.code = code;
                order.message = desc;
            }
        });
        // BDGameSDK.pay starts the relay from the game. Robolectric only records that intent, so
        // each activity in the chain is built by hand.
        Intent relayIntent = shadowOf(game).getNextStartedActivity();
        order.relay = Robolectric.buildActivity(PayCenterActivity.class, relayIntent).setup().get();
        // The relay starts the cashier for a result, and the cashier is a second PayCenterActivity
        // built from that intent.
        order.cashierIntent = shadowOf(order.relay).getNextStartedActivityForResult().intent;
        order.cashier = Robolectric.buildActivity(PayCenterActivity.class, order.cashierIntent).setup().get();
        // startActivityForResult is also in the started list; what the cashier starts comes next
        shadowOf(order.relay).clearNextStartedActivities();
        return order;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, String id) {
        View root = a.getWindow().getDecorView();
        // getIdentifier gives 0 for an unknown name.
        int resId = a.getResources().getIdentifier(id, "id", a.getPackageName());
        View v = root.findViewById(resId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog is searched, so a dismissed dialog that is still the latest is
        // ignored. A view in the activity's window takes precedence.
        if (v == null && dialog != null && dialog.isShowing()) {
            v = dialog.findViewById(resId);
        }
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, not here.
        return (T) v;
    }

    static boolean shown(Activity a, String id) {
        View v = view(a, id);
        // isShown also needs every ancestor to be visible and attached, so a view inside a hidden
        // panel counts as not shown.
        return v != null && v.isShown();
    }

    static void click(Activity a, String id) {
        View v = view(a, id);
        if (v == null) {
            // fail throws, so performClick is never reached with null.
            fail("no view " + id);
        }
        v.performClick();
        // Runs whatever the click posted to the main looper, so a check right after click sees
        // local results such as toasts.
        ShadowLooper.idleMainLooper();
    }

    static String string(Activity a, String name, Object... args) {
        // args fill the string's format placeholders.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()), args);
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time (the result polling waits between its
     * queries), until the condition holds; requests run on worker threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The timeout is 30 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 100 ms forward, so delayed posts come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // Gives worker threads time to finish their requests before the next round.
            Thread.sleep(20);
        }
        // The latest toast is the cashier's last message, added to the failure to show where the
        // flow stopped.
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
