/*
 * Robolectric tests that drive the login screens from end to end against a GameServer. Each test
 * builds a host with host() and prepares it and the server with setUp. It then pushes a login
 * controller onto the host's stack and types into fields and clicks views looked up by resource
 * name. A sign-in counts as good when the host finishes with result code 0, LoginManager holds a
 * user, and the server finds that user's token. Failures are judged by tip texts, toasts and a
 * null login user. Several tests save an account on one host and read it back on a second host,
 * which stands for the next start of the game.
 */
package com.baidu.platformsdk.login;

import static com.baidu.platformsdk.login.LoginTestSupport.host;
import static com.baidu.platformsdk.login.LoginTestSupport.setUp;
import static com.baidu.platformsdk.login.LoginTestSupport.string;
import static com.baidu.platformsdk.login.LoginTestSupport.view;
import static com.baidu.gamesdk.GameSdkTestSupport.passportLogin;
import static com.baidu.gamesdk.GameSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamesdk.flow.NativeSdkApi;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import h5.sgs.stub.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Reads the result code the host set when it finished; getIntExtra gives -1 when no code was
     * set. These tests expect 0 for a sign-in and -1002 when a third-party passport fails.
     */
    private static int resultCode(Activity host) {
        return shadowOf(host).getResultIntent().getIntExtra("intent_key_callback_result_code", -1);
    }

    @Test
    public void smsCodeLoginSignsThePhoneInAfterAWrongCodeAndRefusesABadNumber() throws Exception {
        LoginTestSupport.Host host = host();
        GameServer server = setUp(host);
        // Pushing the account-choice controller with argument "0" shows the phone-number screen
        // whose views are looked up next.
        host.stack.push(new SelectAccountLoginController(host.stack, "0"), null);
        Button next = view(host, "login_btn_next");
        EditText phone = view(host, "et_input_phone");
        // The passport's account service gives the test the SMS inbox where a sent code lands, so
        // no real phone is needed.
        SapiAccountService sms = SapiAccountManager.getInstance().getAccountService();

        // empty phone field: no request can start
        assertFalse(next.isEnabled());
        ((CheckBox) view(host, "cb_privacy_agree")).setChecked(true);
        // A number that starts with 23 is refused on the screen itself: the tip appears and no
        // code is sent to that number's inbox.
        phone.setText("23800001111");
        next.performClick();
        TextView tip = view(host, "tv_code_no_more");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("请输入正确的手机号", tip.getText().toString());
        assertNull(sms.smsInbox("23800001111"));

        // A valid number: pressing next sends a code, and the tips text names the number the code
        // went to.
        phone.setText("13800001111");
        next.performClick();
        String code = sms.smsInbox("13800001111");
        assertNotNull(code);
        assertEquals(string(host, "bd_phone_code_send_to", "13800001111"),
                ((TextView) view(host, "tv_code_tips")).getText().toString());

        EditText codeField = view(host, "et_code");
        // Builds a wrong code by raising the sixth digit by one mod 10, so 123459 becomes 123450
        // and exactly one digit differs. This needs a code of at least six characters. Typing it
        // must only show the code error and must sign no one in.
        codeField.setText(code.substring(0, 5) + ((code.charAt(5) - '0' + 1) % 10));
        TextView error = view(host, "tv_code_error");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(string(host, "bd_phone_code_error"), error.getText().toString());
        assertNull(LoginManager.getInstance().getLoginUser());

        // No button press follows: typing the right code is enough for the host to finish.
        codeField.setText(code);
        waitFor(host::isFinishing);
        assertEquals(0, resultCode(host));
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        assertEquals("13800001111", user.getBaiduAccountName());
        assertTrue(user.isAutoLoginEnabled());
        // The saved user must agree with the BDUSS of the passport session, with the server
        // account behind its token (the nickname field holds that token), and with the uid the
        // native API reports.
        assertEquals(SapiAccountManager.getInstance().getSession().bduss, user.getBduss());
        assertEquals(user.getAccountId(), server.accountForToken(user.getNickname()).uid);
        assertEquals(user.getCredential().getUid(), NativeSdkApi.getLoginUser(host).getUid());
    }

    @Test
    public void aPastedCodeLongerThanTheCodeBoxesSignsThePhoneIn() throws Exception {
        LoginTestSupport.Host host = host();
        setUp(host);
        host.stack.push(new SelectAccountLoginController(host.stack, "0"), null);
        ((CheckBox) view(host, "cb_privacy_agree")).setChecked(true);
        ((EditText) view(host, "et_input_phone")).setText("13800005555");
        ((Button) view(host, "login_btn_next")).performClick();
        String code = SapiAccountManager.getInstance().getAccountService().smsInbox("13800005555");
        ((EditText) view(host, "et_code")).setText(code + "7");
        waitFor(host::isFinishing);
        assertEquals(0, resultCode(host));
        assertEquals("13800005555", LoginManager.getInstance().getLoginUser().getBaiduAccountName());
    }

    @Test
    public void autoLoginSignsTheSavedAccountInAgainOrFallsBackWhenItsSignIsStale() throws Exception {
        LoginTestSupport.Host first = host();
        GameServer server = setUp(first);
        // passportLogin signs the phone in on the first host and returns the user it stored. That
        // user's token is kept to show that the later sign-in gets a new one.
        AutoLoginInfo saved = passportLogin(first, "13800002222");
        String oldToken = saved.getNickname();

        // the game starts again: nobody is signed in, the saved account is on the device
        LoginTestSupport.Host host = host();
        setUp(host);
        // On the second host nobody may be signed in before auto-login runs, or the checks below
        // would pass without it.
        assertNull(LoginManager.getInstance().getLoginUser());
        AutoLoginViewController screen = new AutoLoginViewController(host.stack);
        host.stack.push(screen, null);
        // The account comes from what the first sign-in saved on the device, stamped with the
        // current time.
        screen.autoLogin(AccountInfo.fromLoginUser(AutoLoginInfo.loadSaved(host), System.currentTimeMillis()));
        assertEquals("13800002222", ((TextView) view(host, "txt_account")).getText().toString());
        // Idling three seconds of virtual time lets the auto-login's delayed start run; waitFor
        // then covers the server round trip.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(host::isFinishing);
        assertEquals(0, resultCode(host));
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        assertEquals(saved.getAccountId(), user.getAccountId());
        // Same account id but a fresh token: the server issued a new session instead of reusing
        // the old one.
        assertNotEquals(oldToken, user.getNickname());
        assertNotNull(server.accountForToken(user.getNickname()));

        // a sign that the server no longer knows: the server's message is shown, the user stays out
        AutoLoginInfo stale = AutoLoginInfo.loadSaved(host);
        // Overwriting the saved credential's sign with "stale" gives a sign the server refuses.
        stale.getCredential().setSign("stale");
        setUp(host);
        LoginTestSupport.Host again = host();
        AutoLoginViewController retry = new AutoLoginViewController(again.stack);
        again.stack.push(retry, null);
        retry.autoLogin(AccountInfo.fromLoginUser(stale, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The failure shows as a toast with the server's message. A further second of idling lets
        // the screen settle before the checks that nobody is signed in and the host stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("sign-in has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getLoginUser());
        assertFalse(again.isFinishing());
    }

    /** Saves a passport account on the device, then shows the auto-login screen for it on a new host. */
    private static LoginTestSupport.Host autoLoginScreen(String phone) throws Exception {
        // The first host only stores the account. The returned host has auto-login started but not
        // idled, so each caller decides what happens during the delay.
        LoginTestSupport.Host first = host();
        setUp(first);
        passportLogin(first, phone);

        LoginTestSupport.Host host = host();
        setUp(host);
        AutoLoginViewController screen = new AutoLoginViewController(host.stack);
        host.stack.push(screen, null);
        screen.autoLogin(AccountInfo.fromLoginUser(AutoLoginInfo.loadSaved(host), System.currentTimeMillis()));
        return host;
    }

    @Test
    public void autoLoginLeftBeforeItsDelaySignsNobodyIn() throws Exception {
        LoginTestSupport.Host host = autoLoginScreen("13800004444");
        // Back is pressed before any idling, so the delay has not run out when the screen is left.
        host.onBackPressed();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // time for a sign-in that the delay would start to reach the server and back
        for (int i = 0; i < 10; i++) {
            // Ten rounds of a 200 ms real sleep followed by a main-looper idle, two seconds in
            // all, so a request started in the background would have time to finish and post back.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        assertNull(LoginManager.getInstance().getLoginUser());
    }

    @Test
    public void backFromTheAccountChoiceReturnsToTheAutoLoginScreen() throws Exception {
        LoginTestSupport.Host host = autoLoginScreen("13800006666");
        ((View) view(host, "btn_change_account")).performClick();
        assertNotNull(view(host, "et_input_phone"));
        host.onBackPressed();
        assertFalse(host.isFinishing());
        assertEquals("13800006666", ((TextView) view(host, "txt_account")).getText().toString());
    }

    @Test
    public void guestLoginMakesAGuestOnTheServerThatSignsInAgainWithItsSign() throws Exception {
        LoginTestSupport.Host host = host();
        GameServer server = setUp(host);
        AccountSessionHelper.clearAutoLogin(host); // a new device: no saved account
        AutoLoginViewController screen = new AutoLoginViewController(host.stack);
        // oneKeyMode is set before the push, and with it the login click here makes a guest
        // account.
        screen.oneKeyMode = true;
        host.stack.push(screen, null);
        screen.onLoginClick();
        // 600 ms of virtual time is enough for the host to finish with code 0. The user's name is
        // filled in later, so the test waits for it separately before reading the user.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(host.isFinishing());
        assertEquals(0, resultCode(host));
        waitFor(() -> LoginManager.getInstance().getLoginUserNameValue() != null
                && !LoginManager.getInstance().getLoginUserNameValue().isEmpty());
        AutoLoginInfo guest = LoginManager.getInstance().getLoginUser();
        assertTrue(guest.isGuest());
        // The server must have stored the token as a guest account whose uid matches the
        // credential's uid.
        GameServer.Account account = server.accountForToken(guest.getNickname());
        assertTrue(account.guest);
        assertEquals(account.uid, guest.getCredential().getUid());

        // next start: the saved guest signs in with its sign (action 62)
        LoginTestSupport.Host next = host();
        setUp(next);
        AutoLoginViewController auto = new AutoLoginViewController(next.stack);
        next.stack.push(auto, null);
        // The saved guest is loaded from the device the same way as a passport account. The check
        // below is that its new token leads to the same server uid.
        auto.autoLogin(AccountInfo.fromLoginUser(AutoLoginInfo.loadSaved(next), System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(next::isFinishing);
        AutoLoginInfo again = LoginManager.getInstance().getLoginUser();
        assertTrue(again.isGuest());
        assertEquals(account.uid, server.accountForToken(again.getNickname()).uid);
    }

    /**
     * Adds a package to Robolectric's package manager with the given version code, so code that
     * looks for the app finds it installed.
     */
    private static void install(Context context, String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatLoginSignsTheAppsUserInAfterPrivacyConsentAndQqFailsWithoutItsApp() throws Exception {
        LoginTestSupport.Host host = host();
        GameServer server = setUp(host);
        // The plugin package at version 3 and the WeChat package are installed; the QQ package is
        // not, and the second half of the test relies on that.
        install(host, "com.baidu.gameplugin", 3);
        install(host, "com.tencent.mm", 1);
        host.stack.push(new SelectAccountLoginController(host.stack, "0"), null);
        CheckBox privacy = view(host, "cb_privacy_agree");
        // Consent starts unchecked, so the WeChat tap has to go through the consent dialog.
        assertFalse(privacy.isChecked());

        ((View) view(host, "sapi_third_wechat")).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The agree button is found by resource name in the host's package. Clicking it ticks the
        // screen's checkbox and lets the WeChat sign-in go on.
        consent.findViewById(host.getResources().getIdentifier("btn_privacy_agree", "id", host.getPackageName()))
                .performClick();
        assertTrue(privacy.isChecked());
        waitFor(host::isFinishing);
        assertEquals(0, resultCode(host));
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        assertTrue(user.getBaiduAccountName().startsWith("weixin_"));
        // The user's OAuth uid must be the passport session's uid, and its account name carries
        // the weixin_ prefix.
        assertEquals(SapiAccountManager.getInstance().getSession().uid, user.getOauthUid());
        assertNotNull(server.accountForToken(user.getNickname()));
        assertEquals(104, PreferenceStore.getInstance(host).getInt("bdp_auto_login_action"));

        // QQ is not installed: the passport fails, the screen ends as cancelled
        LoginTestSupport.Host qq = host();
        setUp(qq);
        qq.stack.push(new SelectAccountLoginController(qq.stack, "0"), null);
        ((CheckBox) view(qq, "cb_privacy_agree")).setChecked(true);
        ((View) view(qq, "sapi_third_qq")).performClick();
        waitFor(qq::isFinishing);
        // The toast carries the passport's message naming the missing package, and no user is left
        // signed in.
        assertEquals(-1002, resultCode(qq));
        assertEquals("com.tencent.mobileqq is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getLoginUser());
    }

    @Test
    public void clearingTheAccountInfoEmptiesItsSignAndReportsDone() throws Exception {
        LoginTestSupport.Host host = host();
        setUp(host);
        AutoLoginInfo user = passportLogin(host, "13800004444");
        // The array cell starts at 1 to mean "not called yet"; waitFor returns once the callback
        // writes any other code.
        final int[] code = {1};
        BaiduGameApi.clearAccountInfoAsync(host, (resultCode, desc, none) -> code[0] = resultCode);
        waitFor(() -> code[0] != 1);
        assertEquals(0, code[0]);
        // The same user object returned at sign-in now holds an empty sign, so clearing changed
        // the shared credential in place.
        assertEquals("", user.getCredential().getSign());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndTellsTheGame() throws Exception {
        LoginTestSupport.Host host = host();
        GameServer server = setUp(host);
        final String token = passportLogin(host, "13800003333").getNickname();
        // A one-cell array lets the anonymous receiver write the result code. The start value 0 is
        // also the extra's default, so a broadcast without the extra would not pass the check.
        final int[] broadcast = {0};
        // Listens on the application context for the SDK's login broadcast; the receiver is not
        // exported outside the app.
        host.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent.getIntExtra("result_code", 0);
            }
        }, new IntentFilter("com.baidu.platformsdk.intent.login"), Context.RECEIVER_NOT_EXPORTED);

        assertTrue(BaiduGameApi.isLoggedIn(host));
        assertNotNull(LoginManager.getInstance().getLoginUser());
        // Logout clears the local user at once, but the server session for the token goes away
        // asynchronously. So the test waits for that, then idles the looper to deliver the
        // broadcast, whose result code is -1003.
        NativeSdkApi.logout(host);
        assertNull(LoginManager.getInstance().getLoginUser());
        assertNull(NativeSdkApi.getLoginUser(host));
        waitFor(() -> server.accountForToken(token) == null);
        ShadowLooper.idleMainLooper();
        assertEquals(-1003, broadcast[0]);
        assertFalse(BaiduGameApi.isLoggedIn(host));
    }
}
