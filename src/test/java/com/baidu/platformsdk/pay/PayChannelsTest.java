/*
 * Pay-channel tests for the cashier, with one channel offered per test. open and leaveResult
 * bracket most tests. open offers the channel, signs in, opens the order and waits for the pay
 * panel, storing the order and account in fields that the test body and leaveResult read. Between
 * them the test plays the channel's side: it answers through a started activity, a plugin result,
 * a web-view URL or a dialog. The game's callback code then shows the outcome: 0 paid, -31 failed,
 * -32 left submitted.
 */
package com.baidu.platformsdk.pay;

import static com.baidu.platformsdk.pay.PayTestSupport.actions;
import static com.baidu.platformsdk.pay.PayTestSupport.click;
import static com.baidu.platformsdk.pay.PayTestSupport.game;
import static com.baidu.platformsdk.pay.PayTestSupport.offer;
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
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.gameplugin.WxPayPlugin;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.qqwallet.QQWalletResultActivity;
import com.baidu.platformsdk.pay.channel.weixin.PayWebDialog;
import com.baidu.platformsdk.wxpay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import h5.sgs.stub.GameServer;

/**
 * Each channel as the cashier hands the order to it: the first channel tile is the one the server
 * offers besides the coin balance, and the pay button pays through it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {

    /**
     * Set by open or by a test's own set-up, and read by leaveResult and installWeChat. JUnit
     * makes a new instance per test, so the values never carry over between tests.
     */
    private PayTestSupport.Order order;
    private GameServer.Account account;

    /** Signs in, offers one channel and opens an order of cents; returns once the pay panel shows. */
    private void open(String channel, long cents) throws Exception {
        Activity game = game();
        offer(channel);
        // Gives each channel its own phone number. hashCode % 10000 lies in -9999..9999, abs makes
        // it 0..9999 and %04d pads it to four digits, so a remainder of 42 gives 13900000042.
        account = signIn(game, String.format("1390000%04d", Math.abs(channel.hashCode() % 10000)));
        order = pay(game, "C-" + channel, cents);
        waitFor(() -> shown(order.cashier, "bdp_btn_pay"));
    }

    /** Waits for the result dialog, leaves it and returns the game's result code. */
    private int leaveResult() throws Exception {
        // Unlike payAndLeave, this also requires the latest dialog to be showing, so a dialog
        // already dismissed earlier in the channel flow does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(order.cashier, "btn_back"));
        click(order.cashier, "btn_back");
        return order.finish();
    }

    /**
     * Registers com.tencent.mm with the shadow package manager so the cashier finds that package
     * installed. It uses order.cashier, so it must run after the order is open.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionCode = 1000;
        shadowOf(order.cashier.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void weChatPluginAnswersCancelledAndTheGameIsToldFailed() throws Exception {
        open("WeixinWallet", 600);
        installWeChat();

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> shadowOf(order.cashier).peekNextStartedActivity() != null);
        // The cashier starts PayActivity, which Robolectric does not launch, so the test builds
        // it. PayActivity then asks the plugin package for a result.
        Activity payActivity = Robolectric.buildActivity(PayActivity.class,
                shadowOf(order.cashier).getNextStartedActivity()).setup().get();
        Intent toPlugin = shadowOf(payActivity).getNextStartedActivityForResult().intent;
        assertEquals("com.baidu.gameplugin", toPlugin.getPackage());
        // WxPayPlugin.answer builds the reply to that request. Even delivered as RESULT_OK, it
        // ends in -31.
        shadowOf(payActivity).receiveResult(toPlugin, Activity.RESULT_OK, WxPayPlugin.answer(toPlugin));

        assertEquals(-31, leaveResult());
    }

    @Test
    public void aWeChatOrderAnsweredAsH5OpensTheH5PayPage() throws Exception {
        Activity game = game();
        offer("WeixinWallet");
        account = signIn(game, "13900008888");
        // Listing the uid in weChatH5 makes the server answer this order as H5 rather than through
        // the plugin.
        actions.weChatH5.add(account.uid);
        order = pay(game, "C-h5", 600);
        waitFor(() -> shown(order.cashier, "bdp_btn_pay"));
        installWeChat();

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWebDialog);
        // The dialog's content view holds the WebView as its first child, and its last loaded URL
        // shows which page opened.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/cash/h5pay?serial="));
        // a second later the page asks whether the payment went through: not yet
        waitFor(() -> shown(order.cashier, "btnA"));
        // Answering with btnA leaves the payment unconfirmed, so the game gets -31.
        click(order.cashier, "btnA");

        assertEquals(-31, leaveResult());
    }

    @Test
    public void aliPayAppAnswersCancelledAndTheGameIsToldFailed() throws Exception {
        open("AliPay", 600);

        // The test answers nothing itself; the AliPay step returns on its own, and leaveResult
        // waits for the result dialog.
        click(order.cashier, "bdp_btn_pay");

        assertEquals(-31, leaveResult());
    }

    @Test
    public void qqWalletAnswersCancelledThroughItsCallbackAndTheGameIsToldFailed() throws Exception {
        open("QQWalletPay", 600);

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> shadowOf(order.cashier).peekNextStartedActivity() != null);
        Intent answer = shadowOf(order.cashier).getNextStartedActivity();
        // The cashier starts a view intent with this scheme. Building QQWalletResultActivity from
        // it is how the wallet's answer reaches the cashier.
        assertEquals("qwalleth5.sgs", answer.getData().getScheme());
        Robolectric.buildActivity(QQWalletResultActivity.class, answer).setup();

        assertEquals(-31, leaveResult());
    }

    @Test
    public void bean91PaysFromTheBalanceATestSet() throws Exception {
        open("Bean91Pay", 600);
        // Crediting after open works because only offer must precede signIn; 1000 − 600 leaves the
        // 400 checked below.
        server.credit(account.uid + ":bean91", 1000);

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> shown(order.cashier, "bdp_paycenter_btn_pay"));
        click(order.cashier, "bdp_paycenter_btn_pay");

        assertEquals(0, leaveResult());
        assertEquals(400, server.balance(account.uid + ":bean91"));
    }

    @Test
    public void rechargeCardRefusesAShortNumberAndAnUnknownCardFailsTheOrder() throws Exception {
        open("RechargeCardPay", 1000);

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> shown(order.cashier, "bdp_paycenter_btn_game_card_pay"));
        EditText number = view(order.cashier, "bdp_paycenter_et_card_number");
        EditText password = view(order.cashier, "bdp_paycenter_et_card_password");
        // Three digits are refused locally: the toast is checked right after click with no
        // waitFor, so no request is involved.
        number.setText("123");
        password.setText("123456789012345678");
        click(order.cashier, "bdp_paycenter_btn_game_card_pay");
        assertEquals(string(order.cashier, "bdp_paycenter_pay_card_number_error"), ShadowToast.getTextOfLatestToast());

        // Seventeen digits pass that check, but no such card was added, so the order fails and the
        // confirm dialog leads to -31.
        number.setText("12345678901234567");
        click(order.cashier, "bdp_paycenter_btn_game_card_pay");
        waitFor(() -> shown(order.cashier, "bdp_paycenter_btn_dialog_ensure"));
        click(order.cashier, "bdp_paycenter_btn_dialog_ensure");

        assertEquals(-31, leaveResult());
    }

    @Test
    public void leavingTheTenpayPageLeavesTheOrderSubmitted() throws Exception {
        open("TencentPay", 600);

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> view(order.cashier, "bdp_paycenter_layout_web") != null);
        // Backing out of the web cashier gives -32: the order stays submitted rather than failed.
        order.cashier.onBackPressed();

        assertEquals(-32, leaveResult());
    }

    @Test
    public void aFreeAmountOrderAsksForAnAmountBeforePayingWithKubi() throws Exception {
        // 0 cents makes a free-amount order, for which the cashier asks for the amount itself.
        open("KubiPay", 0);
        server.credit(account.uid + ":kubi", 1000);

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> shown(order.cashier, "bdp_paycenter_et_money"));
        // With the amount field empty, the error toast comes straight away.
        click(order.cashier, "bdp_paycenter_btn_pay");
        assertEquals(string(order.cashier, "bdp_paycenter_tip_input_error_amount"), ShadowToast.getTextOfLatestToast());

        EditText amount = view(order.cashier, "bdp_paycenter_et_money");
        // 2.1 is 210 cents, so 1000 − 210 leaves the 790 checked on the kubi balance.
        amount.setText("2.1");
        click(order.cashier, "bdp_paycenter_btn_pay");

        assertEquals(0, leaveResult());
        assertEquals(790, server.balance(account.uid + ":kubi"));
    }

    @Test
    public void gameCardPaysFromACardATestAdded() throws Exception {
        open("GameCardPay", 1000);
        // The card holds 10000, more than the 1000-cent order, and the number and password typed
        // below match it.
        actions.addCard("1234567890123456", "6543210987654321", 10000);

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> shown(order.cashier, "bdp_paycenter_btn_game_card_pay"));
        EditText number = view(order.cashier, "bdp_paycenter_et_card_number");
        EditText password = view(order.cashier, "bdp_paycenter_et_card_password");
        number.setText("1234567890123456");
        password.setText("6543210987654321");
        click(order.cashier, "bdp_paycenter_btn_game_card_pay");
        waitFor(() -> shown(order.cashier, "bdp_paycenter_btn_dialog_ensure"));
        click(order.cashier, "bdp_paycenter_btn_dialog_ensure");

        assertEquals(0, leaveResult());
    }

    @Test
    public void theMo9CashierPageAnsweringUnpaidFailsTheOrder() throws Exception {
        open("Mo9Pay", 600);

        click(order.cashier, "bdp_btn_pay");
        waitFor(() -> view(order.cashier, "bdp_paycenter_layout_web") != null);
        // Calling shouldOverrideUrlLoading directly delivers the URL as if the page had navigated
        // to it. The cashier reads the BDPPayResult action and Result from its query.
        WebView web = view(order.cashier, "bdp_paycenter_layout_web");
        // the web cashier's own answer: Result 0, not paid
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://127.0.0.1/done?BDP_91_SDK_ACTION=BDPPayResult&Result=0&Message=unpaid");

        assertEquals(-31, leaveResult());
    }

    @Test
    public void aChannelChosenFromTheFullListIsTheOneThatPays() throws Exception {
        Activity game = game();
        // AliPay takes the first tile, so only a choice from the full list can make Tenpay open.
        offer("AliPay", "WeixinWallet", "QQWalletPay", "TencentPay");
        account = signIn(game, "13900009999");
        order = pay(game, "C-list", 600);
        waitFor(() -> shown(order.cashier, "bdp_paymod_more"));

        click(order.cashier, "bdp_paymod_more");
        ListView list = view(order.cashier, "bdp_lv_paychannel");
        // Stays -1 if TencentPay is absent. The loop keeps the last match.
        int tenpay = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("TencentPay".equals(((ChannelInfo) list.getAdapter().getItem(i)).getName())) {
                tenpay = i;
            }
        }
        // The position also serves as the row id, and the tile chosen here is what the pay button
        // then uses.
        list.performItemClick(list.getAdapter().getView(tenpay, null, list), tenpay, tenpay);
        click(order.cashier, "bdp_btn_pay");

        // the Tenpay web cashier opens, not the first tile's AliPay
        waitFor(() -> view(order.cashier, "bdp_paycenter_layout_web") != null);
        order.cashier.onBackPressed();
        assertEquals(-32, leaveResult());
    }
}
