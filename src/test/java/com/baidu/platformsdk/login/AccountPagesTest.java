/*
 * Drives the account screens through the game server and the passport service: binding and then
 * changing a guest's phone, upgrading a guest to a passport account, real-name submission, the
 * password page, and privacy consent before a phone sign-in. Each test builds a host activity,
 * calls `setUp`, and reads verification codes from the servers' SMS inboxes. Tests that change the
 * server's settings put them back in a `finally` block, because later tests use the same server
 * through `TestServer.get()`.
 */
package com.baidu.platformsdk.login;

import static com.baidu.platformsdk.login.LoginTestSupport.host;
import static com.baidu.platformsdk.login.LoginTestSupport.setUp;
import static com.baidu.platformsdk.login.LoginTestSupport.string;
import static com.baidu.platformsdk.login.LoginTestSupport.view;
import static com.baidu.gamesdk.GameSdkTestSupport.submitRealName;
import static com.baidu.gamesdk.GameSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.gamesdk.flow.NativeSdkApi;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.realname.AuthH5View;
import com.baidu.platformsdk.realname.RealNameAuthController;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Random;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.LoginActions;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    private static final Random RANDOM = new Random();

    private static String newPhone() {
        // The prefix 139 plus eight zero-padded random digits gives an 11-digit number. For
        // example, `nextInt` returning 42 yields 13900000042. The random digits keep each run from
        // reusing a phone that an earlier test bound on the same server.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    private static String wrong(String code) {
        // Adds one, modulo 10, to the last digit only, so the code keeps its length but never
        // matches. For example, 123459 becomes 123450. The last character must be a digit.
        return code.substring(0, code.length() - 1) + ((code.charAt(code.length() - 1) - '0' + 1) % 10);
    }

    /** A new guest, as the one-key screen makes it (the server creates it on the first request). */
    private static AutoLoginInfo guestLogin(Context context) throws Exception {
        // Clears any saved account first, so `initGuestAccount` makes a new guest instead of
        // reusing one left by an earlier test.
        AccountSessionHelper.clearAutoLogin(context);
        AccountSessionHelper.initGuestAccount(context);
        // Guest creation finishes asynchronously: the user name is non-empty only once the server
        // has answered.
        waitFor(() -> LoginManager.getInstance().getLoginUserNameValue() != null
                && !LoginManager.getInstance().getLoginUserNameValue().isEmpty());
        return LoginManager.getInstance().getLoginUser();
    }

    private static GameServer.Account account(GameServer server) {
        // The login user name value is the token the server knows, so this maps the signed-in user
        // to its server record.
        return server.accountForToken(LoginManager.getInstance().getLoginUserNameValue());
    }

    private static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    @Test
    public void aGuestBindsAPhoneWithItsCodeAndThenChangesIt() throws Exception {
        LoginTestSupport.Host host = host();
        final GameServer server = setUp(host);
        guestLogin(host);
        // A new guest has no account info; the later assertion shows that binding a phone is what
        // adds it.
        assertFalse(BaiduGameApi.hasAccountInfo(host));
        host.stack.push(new BindPhoneController(host.stack), null);

        click(host, "btnGetVerifycode");
        // With the phone field empty, the request is refused locally with a toast.
        assertEquals(string(host, "bdp_error_empty_phone_no"), ShadowToast.getTextOfLatestToast());

        final String phone = newPhone();
        type(host, "edtPhoneNo", phone);
        click(host, "btnGetVerifycode");
        // The sent tip appears only after the code request has gone through, so the inbox is read
        // only after this wait.
        waitFor(() -> view(host, "txtSentTip").getVisibility() == View.VISIBLE);
        String code = LoginActions.of(server).smsInbox(phone);
        type(host, "edtVerifycode", wrong(code));
        click(host, "btnSubmit");
        waitFor(() -> "verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the server account with no phone.
        assertNull(account(server).phone);

        type(host, "edtVerifycode", code);
        click(host, "btnSubmit");
        waitFor(() -> view(host, "txtAccount") != null);
        // The phone is shown masked, three digits, four asterisks, then the last four. For
        // example, 13912345678 becomes 139****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) view(host, "txtAccount")).getText().toString());
        assertEquals(phone, account(server).phone);
        assertTrue(BaiduGameApi.hasAccountInfo(host));

        // change it: the old phone's code first, then the new phone's
        final LoginTestSupport.Host change = host();
        change.stack.push(new BindPhoneCheckController(change.stack), null);
        click(change, "btnGetVerifycode");
        // On the change screen the code goes first to the phone already bound, which then shows
        // masked.
        waitFor(() -> view(change, "linBindedPhone").getVisibility() == View.VISIBLE);
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) view(change, "txtBindedPhone")).getText().toString());
        click(change, "btnNext");
        // Next with an empty code field is refused locally with a toast.
        assertEquals(string(change, "bdp_error_empty_verifycode"), ShadowToast.getTextOfLatestToast());
        type(change, "edtVerifycode", LoginActions.of(server).smsInbox(phone));
        click(change, "btnNext");
        waitFor(() -> view(change, "txtNewTip") != null
                && view(change, "txtNewTip").getVisibility() == View.VISIBLE);
        final String newPhone = newPhone();
        type(change, "edtPhoneNo", newPhone);
        click(change, "btnGetVerifycode");
        // This step has no tip to wait on, so the test polls the new phone's inbox directly.
        waitFor(() -> LoginActions.of(server).smsInbox(newPhone) != null);
        type(change, "edtVerifycode", LoginActions.of(server).smsInbox(newPhone));
        click(change, "btnSubmit");
        waitFor(() -> newPhone.equals(account(server).phone));
    }

    @Test
    public void aGuestUpgradesToThePassportAccountItSignsInWithOnceOnly() throws Exception {
        LoginTestSupport.Host host = host();
        GameServer server = setUp(host);
        Object shown = server.guestConfig.opt("show_login_default");
        // Forces the guest setting to "0" for this test only. The `finally` block puts back the
        // value read by `opt`; if that was null, `JSONObject.put` removes the key, so its absence
        // is restored too.
        server.guestConfig.put("show_login_default", "0");
        try {
            AutoLoginInfo guest = guestLogin(host);

            // the pay path's check (scene 3) opens the upgrade screen
            final int[] heard = {Integer.MIN_VALUE};
            // For a signed-in guest, scene 3 starts the upgrade activity instead of answering at
            // once. The callback fires only after the upgrade finishes.
            AccountManager.getInstance().verifyLogin(host, (code, msg, data) -> heard[0] = code, 3);
            // Robolectric records started intents but does not launch them, so the test builds the
            // next activity from the recorded intent.
            VisitorBindActivity upgrade = Robolectric.buildActivity(VisitorBindActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            SapiWebActivityNew web = openPassport(upgrade);
            String phone = newPhone();
            type(web, "edtPhoneNo", phone);
            click(web, "btnGetVerifycode");
            String code = SapiAccountManager.getInstance().getAccountService().smsInbox(phone);
            type(web, "edtVerifycode", wrong(code));
            click(web, "btnSubmit");
            assertEquals(string(web, "bd_phone_code_error"), ((TextView) view(web, "txtError")).getText().toString());
            // A wrong code shows an inline error and keeps the passport page open.
            assertFalse(web.isFinishing());
            type(web, "edtVerifycode", code);
            click(web, "btnSubmit");
            assertTrue(web.isFinishing());

            waitFor(upgrade::isFinishing);
            AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
            assertFalse(user.isGuest());
            // The upgraded account keeps the guest's uid, so the game's user identity does not
            // change.
            assertEquals(guest.getCredential().getUid(), user.getCredential().getUid());
            // The server account is no longer marked as a guest.
            assertFalse(account(server).guest);
            assertEquals(0, heard[0]);

            // another guest cannot take the same passport account
            guestLogin(host);
            VisitorBindActivity second = Robolectric.buildActivity(VisitorBindActivity.class).setup().get();
            SapiWebActivityNew web2 = openPassport(second);
            type(web2, "edtPhoneNo", phone);
            click(web2, "btnGetVerifycode");
            type(web2, "edtVerifycode", SapiAccountManager.getInstance().getAccountService().smsInbox(phone));
            click(web2, "btnSubmit");
            // Waits for the dialog that has a login-account button, which is the failure dialog,
            // rather than any dialog at all.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(
                    second.getResources().getIdentifier("btnLoginAccount", "id", second.getPackageName())) != null);
            Dialog failed = ShadowDialog.getLatestDialog();
            assertEquals("this account is already used by another player", ((TextView) failed.findViewById(
                    second.getResources().getIdentifier("txtContent", "id", second.getPackageName()))).getText().toString());
            // The refused upgrade leaves the second guest signed in as a guest.
            assertTrue(LoginManager.getInstance().getLoginUser().isGuest());
        } finally {
            server.guestConfig.put("show_login_default", shown);
        }
    }

    private static SapiWebActivityNew openPassport(VisitorBindActivity upgrade) throws Exception {
        // Opens the passport page from the upgrade screen and builds it from the intent that the
        // screen starts.
        click(upgrade, "btnLogin");
        final Intent[] started = {null};
        // The start may come after an asynchronous step, hence the polling.
        // `getNextStartedActivity` consumes each intent, so the one found is kept in the array; a
        // lambda can only capture effectively final variables.
        waitFor(() -> (started[0] = shadowOf(upgrade).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SapiWebActivityNew.class, started[0]).setup().get();
    }

    @Test
    public void realNameIsSentOnTheServicePageAndKeptForTheAccount() throws Exception {
        LoginTestSupport.Host host = LoginTestSupport.hiddenHost();
        GameServer server = setUp(host);
        // Turns real-name checks on for this test only; the `finally` block turns them off again.
        server.realNameOpen = true;
        try {
            guestLogin(host);
            String token = LoginManager.getInstance().getLoginUserNameValue();
            final Object[] result = {null};
            // Records the flag and the code as one string, such as `true:0`, so a single assertion
            // checks both.
            RealNameAuthController.ResultCallback callback = (ok, code, msg) -> result[0] = ok + ":" + code;
            new RealNameAuthController(host.stack, callback).startWithoutExit();
            waitFor(() -> view(host, "webView") != null);
            WebView page = view(host, "webView");
            ShadowWebView shadow = shadowOf(page);
            assertTrue(shadow.getLastLoadedUrl().startsWith(server.baseUrl() + "/web/realname?param="));
            // Robolectric's `WebView` fires no page events, so the test calls `onPageStarted`
            // itself to run the client's page-start handling.
            shadow.getWebViewClient().onPageStarted(page, shadow.getLastLoadedUrl(), null);

            // The server rejects a blank name with result code 55001.
            assertEquals(55001, new JSONObject(submitRealName(server, token, " ", "11010519491231002X")).getInt("ResultCode"));
            String answer = submitRealName(server, token, "张三", "11010519491231002X");
            ((AuthH5View.JsBridge) shadow.getJavascriptInterface("BaiDuMobileGameJsBridge")).onRealNameAuthResult(answer);
            waitFor(() -> result[0] != null);
            assertEquals("true:0", result[0]);
            assertEquals("张三", account(server).extra.getString("realName"));
            // a secure link on the page opens in the page
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://realname.example/next"));
            assertEquals("https://realname.example/next", shadow.getLastLoadedUrl());

            // asked again: the server knows it, no page
            result[0] = null;
            LoginTestSupport.Host again = LoginTestSupport.hiddenHost();
            // A new hidden host. The server already has the name, so the callback fires and no web
            // view is added.
            new RealNameAuthController(again.stack, callback).startWithoutExit();
            waitFor(() -> result[0] != null);
            assertEquals("true:0", result[0]);
            assertNull(view(again, "webView"));
        } finally {
            server.realNameOpen = false;
        }
    }

    @Test
    public void modifyPasswordOpensTheSignInServicesPasswordPage() throws Exception {
        LoginTestSupport.Host host = host();
        setUp(host);
        NativeSdkApi.modifyPassword(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        // `WebActivity` loads the configured password URL into `float_web_view`.
        String url = shadowOf((WebView) view(page, "float_web_view")).getLastLoadedUrl();
        assertEquals(UrlConfig.passwordUrl, url);
        // Fetches the page from the test server. The `\A` delimiter makes `next()` return the
        // whole stream as one token.
        String html = new java.util.Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<title>Change password</title>"));
    }

    @Test
    public void privacyConsentIsAskedBeforeAPhoneSignInAndRefusingItSendsNothing() {
        LoginTestSupport.Host host = host();
        setUp(host);
        host.stack.push(new SelectAccountLoginController(host.stack, "0"), null);
        String phone = newPhone();
        type(host, "et_input_phone", phone);
        Button next = view(host, "login_btn_next");
        next.performClick();
        // The privacy box is unchecked, so Next opens the consent dialog instead of sending a
        // code.
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(host.getResources().getIdentifier("btn_privacy_disagree", "id", host.getPackageName()))
                .performClick();
        assertFalse(consent.isShowing());
        assertFalse(((CheckBox) view(host, "cb_privacy_agree")).isChecked());
        // After refusing, no code was sent: this phone's passport inbox stays empty.
        assertNull(SapiAccountManager.getInstance().getAccountService().smsInbox(phone));

        next.performClick();
        // Agreeing in the dialog sends the code at once and shows the code entry, with no second
        // press of Next.
        ShadowDialog.getLatestDialog().findViewById(
                host.getResources().getIdentifier("btn_privacy_agree", "id", host.getPackageName())).performClick();
        assertTrue(SapiAccountManager.getInstance().getAccountService().smsInbox(phone) != null);
        assertTrue(view(host, "pc_phone_code") != null);
    }
}
