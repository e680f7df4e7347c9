/*
 * Robolectric tests of the pay cashier against a GameServer. Each test creates a game activity,
 * signs a phone in with signIn, and sets up the server's balances, vouchers or handlers. It then
 * starts an order with pay and drives the cashier's views by resource name. order.finish() returns
 * the code the game received: 0 for paid, -30 after the cashier is closed. Balances and vouchers
 * read back from the server show what a payment spent. server.on replaces a request handler, and
 * one test puts the default back in a finally block.
 */
package com.baidu.platformsdk.pay;

import static com.baidu.platformsdk.pay.PayTestSupport.click;
import static com.baidu.platformsdk.pay.PayTestSupport.game;
import static com.baidu.platformsdk.pay.PayTestSupport.pay;
import static com.baidu.platformsdk.pay.PayTestSupport.server;
import static com.baidu.platformsdk.pay.PayTestSupport.shown;
import static com.baidu.platformsdk.pay.PayTestSupport.signIn;
import static com.baidu.platformsdk.pay.PayTestSupport.string;
import static com.baidu.platformsdk.pay.PayTestSupport.view;
import static com.baidu.platformsdk.pay.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.flow.NativeSdkApi;
import com.baidu.platform.ui.BdPayResultActivity;
import com.baidu.platformsdk.PayResult;
import com.baidu.platformsdk.pay.channel.flow.PayFlowDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import h5.sgs.stub.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PayCashierTest {

    /** Waits for the cashier's pay panel, presses pay, then waits for the result dialog and leaves it. */
    private static int payAndLeave(PayTestSupport.Order order) throws Exception {
        // Each step polls because the pay panel and the result dialog appear only after server
        // replies. A result dialog together with a visible back button marks the end of the
        // payment, and back then closes the cashier.
        waitFor(() -> shown(order.cashier, "bdp_btn_pay"));
        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(order.cashier, "btn_back"));
        click(order.cashier, "btn_back");
        assertTrue(order.cashier.isFinishing());
        // finish() returns the code the game received for this order.
        return order.finish();
    }

    @Test
    public void payTakesTheOrderFromTheBalanceATestSetAndTellsTheGamePaid() throws Exception {
        Activity game = game();
        GameServer.Account account = signIn(game, "13800000001");
        // 1000 credited and 600 paid leaves the 400 checked below.
        server.credit(account.uid, 1000);
        PayTestSupport.actions.payPasswords.put(account.uid, "246810"); // set: no set-up page first

        // G-1 is the game's order id, and 600 is in the same units as the credit above.
        PayTestSupport.Order order = pay(game, "G-1", 600);

        assertEquals(0, payAndLeave(order));
        assertEquals(400, server.balance(account.uid));
    }

    @Test
    public void aUserWithABalanceSetsAPayPasswordThatThe91BeanDialogThenChecks() throws Exception {
        Activity game = game();
        // Bean91Pay is offered before signing in and before the order is made.
        PayTestSupport.offer("Bean91Pay");
        GameServer.Account account = signIn(game, "13800000006");
        server.credit(account.uid, 100);
        // Beans are kept on the server under a separate key, the uid with ":bean91" added. 1000
        // there minus the 600 order leaves 400, while the plain balance of 100 is untouched.
        server.credit(account.uid + ":bean91", 1000);
        PayTestSupport.Order order = pay(game, "G-6", 600);

        // a balance and no password: the cashier asks for one before its channels
        waitFor(() -> shown(order.cashier, "bdp_paycenter_et_pwd_input"));
        ((EditText) view(order.cashier, "bdp_paycenter_et_pwd_input")).setText("135790");
        // Once the password is set, the pay panel's button and then the channel page's pay button
        // must be pressed before the 91-bean dialog opens.
        click(order.cashier, "bdp_paycenter_btn_next");
        waitFor(() -> shown(order.cashier, "bdp_btn_pay"));
        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> shown(order.cashier, "bdp_paycenter_btn_pay"));
        click(order.cashier, "bdp_paycenter_btn_pay");

        // the 91-bean password dialog refuses a wrong password and pays with the one set
        waitFor(() -> shown(order.cashier, "bdp_paycenter_input"));
        ((EditText) view(order.cashier, "bdp_paycenter_input")).setText("000000");
        click(order.cashier, "bdp_paycenter_btn_dialog_pay");
        // A wrong password must bring the password-error toast while the input stays shown, so the
        // same dialog is still open for the retry.
        waitFor(() -> string(order.cashier, "bdp_paycenter_tips_pwd_error").equals(ShadowToast.getTextOfLatestToast())
                && shown(order.cashier, "bdp_paycenter_input"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the dialog takes one tap per 500 ms
        ((EditText) view(order.cashier, "bdp_paycenter_input")).setText("135790");
        click(order.cashier, "bdp_paycenter_btn_dialog_pay");

        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(order.cashier, "btn_back"));
        click(order.cashier, "btn_back");
        assertEquals(0, order.finish());
        assertEquals(400, server.balance(account.uid + ":bean91"));
    }

    @Test
    public void anOrderAVoucherCoversIsPaidWithThatVoucher() throws Exception {
        Activity game = game();
        GameServer.Account account = signIn(game, "13800000002");
        // A 600 voucher matches the 600 order exactly. No balance is credited, so the voucher is
        // the only way to pay.
        PayTestSupport.actions.addVoucher(account.uid, 600, "Six yuan off");

        PayTestSupport.Order order = pay(game, "G-2", 600);

        assertEquals(0, payAndLeave(order));
        // the voucher went with the payment (its ActionInfo) and was spent by it
        assertTrue(PayTestSupport.actions.vouchers(account.uid).isEmpty());
    }

    @Test
    public void aPaidOrderWhoseStatusNamesAResultPageOpensThatPage() throws Exception {
        Activity game = game();
        GameServer.Account account = signIn(game, "13800000007");
        PayTestSupport.actions.addVoucher(account.uid, 600, "Six yuan off");
        // The page for G-7 is fetched before paying so the started activity's "urls" extra can be
        // compared with it.
        String page = PayTestSupport.actions.resultPage("G-7");
        PayTestSupport.Order order = pay(game, "G-7", 600);
        waitFor(() -> shown(order.cashier, "bdp_btn_pay"));

        click(order.cashier, "bdp_btn_pay");
        // There is no result dialog here, so the test waits for an activity launch instead and
        // checks it is the pay result activity.
        waitFor(() -> shadowOf(order.cashier).peekNextStartedActivity() != null);

        Intent result = shadowOf(order.cashier).getNextStartedActivity();
        assertEquals(BdPayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(page, result.getStringArrayExtra("urls")[0]);
        assertEquals(0, order.finish());
    }

    @Test
    public void closingTheCashierTellsTheGameCancelled() throws Exception {
        Activity game = game();
        signIn(game, "13800000003");
        // the cashier's activity list is answered only after the cashier has closed
        CountDownLatch closed = new CountDownLatch(1);
        server.on(374, call -> {
            closed.await(10, TimeUnit.SECONDS);
            JSONObject j = GameServer.ok();
            j.put("ActivityList", new JSONArray().put(new JSONObject().put("ActivityId", "1").put("ActivityMsg", "Sale")));
            return j;
        });
        try {
            PayTestSupport.Order order = pay(game, "G-3", 600);
            waitFor(() -> shown(order.cashier, "bdp_btn_pay"));

            order.cashier.onBackPressed();
            // Back brings a confirmation dialog, and its ensure button closes the cashier.
            click(order.cashier, "bdp_paycenter_btn_dialog_ensure");

            assertEquals(-30, order.finish());

            // Releasing the latch lets the held reply arrive after the cashier is gone.
            closed.countDown();
            // the late answer still reaches the notice list, without a crash: its tag 40 goes out
            waitFor(() -> server.tags.stream().anyMatch(t -> "40".equals(t.optString("ID"))));
        } finally {
            // Puts back a 374 handler that requires an account and returns an empty list, so later
            // tests are not held by the latch.
            server.on(374, call -> {
                call.requireAccount();
                return GameServer.ok().put("ActivityList", new JSONArray());
            });
        }
    }

    @Test
    public void aChannelPayWithoutAChannelTellsTheUserOnce() throws Exception {
        Activity game = game();
        signIn(game, "13800000009");
        PayTestSupport.Order order = pay(game, "G-9", 600);
        waitFor(() -> shown(order.cashier, "bdp_btn_pay"));
        // The toast count is taken before the call so exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();

        // Every channel argument is null and only the cashier's view controller manager is passed.
        // The dispatcher must show the un-order tip once, with no crash.
        new PayFlowDispatcher().startPayFlow(null, null, null, null, null,
                ((PayCenterActivity) order.cashier).getViewControllerManager());
        ShadowLooper.idleMainLooper();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string(order.cashier, "bdp_paycenter_tips_un_order"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidOrderIsReportedSubmittedByQueryPayOrderStatus() throws Exception {
        Activity game = game();
        GameServer.Account account = signIn(game, "13800000004");
        // A G-4 order exists on the server but nothing pays it, so its status reads Submit with
        // the order's 600.
        server.createOrder(account.uid, 600, new JSONObject().put("CooperatorOrderSerial", "G-4"));
        final PayResult[] result = new PayResult[1];

        NativeSdkApi.queryPayOrderStatus(game, "G-4", new IResponse<PayResult>() {
            @Override
            public void onResponse(int code, String desc, PayResult data) {
                result[0] = data;
            }
        });
        // The answer comes through the callback, so waitFor polls until the array cell is filled.
        waitFor(() -> result[0] != null);

        assertEquals(PayResult.Status.Submit, result[0].getStatus());
        assertEquals(600, result[0].getAmount());
    }

    @Test
    public void rechargeHistoryListsTheRechargesOfTheAccount() throws Exception {
        Activity game = game();
        GameServer.Account account = signIn(game, "13800000005");
        // 1250 is shown as "+12.50": divided by 100, with two decimals and a plus sign.
        PayTestSupport.actions.recharge(account.uid, 1250, "Phone card");

        BDGameSDK.enterRechargeHistory(game);
        // enterRechargeHistory only starts an activity, and Robolectric does not launch it. So the
        // test builds PayCenterActivity from that intent itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(PayCenterActivity.class, intent).setup().get();

        ListView list = view(history, "alsv_baidu_bean");
        // The list fills after the history loads, with one row for the one recharge; the row's
        // view is built straight from the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        TextView bean = row.findViewById(history.getResources().getIdentifier("txt_bean", "id", history.getPackageName()));
        TextView name = row.findViewById(history.getResources().getIdentifier("txt_name", "id", history.getPackageName()));
        assertEquals("+12.50", bean.getText().toString());
        assertEquals("Phone card", name.getText().toString());
    }
}
