/*
 * Shared setup for the SDK tests. It builds the setting with a fixed app id and key, brings up the
 * TestServer and runs initApplication then init, and creates logged-in users whose accounts exist
 * on that server. Users come from savedUser, which creates the server account, its sign and an
 * access token. logIn hands that user to ProtocolContext, and logOutLocally clears it again.
 * waitFor is the one way the tests await asynchronous work: it polls a condition for up to 60 s
 * while idling the main looper. next follows the activities the SDK starts, and the passport and
 * real-name helpers drive those flows over the same server.
 */
package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BaiduGameApi;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/**
 * What the BDGameSDK tests share: the game's start (initApplication, init against the stand-in
 * server), a logged-in user, following the activities the SDK starts, and waiting for answers.
 */
public final class GameSdkTestSupport {

    /**
     * The numeric app id that setting puts in every init; BDGameSDKTest checks that it reaches the
     * platform manager.
     */
    static final int APP_ID = 5501;
    static final String APP_KEY = "spine-app-key";

    /** One answer of an IResponse. */
    public static final class Answer<T> implements IResponse<T> {
        public int count;
        public int code;
        String desc;
        T data;

        @Override
        public void onResponse(int code, String desc, T data) {
            this.count++;
            this.code = code;
            this.desc = desc;
            this.data = data;
        }
    }

    private GameSdkTestSupport() {
    }

    /**
     * Every test uses the DEBUG domain and landscape orientation; only the app key varies, so the
     * failure tests can pass an empty key.
     */
    public static BDGameSDKSetting setting(String appKey) {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(APP_ID);
        setting.setAppKey(appKey);
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        return setting;
    }

    /** The game's start: initApplication, then init on its activity; waits for init's answer. */
    static Answer<Void> start(Activity activity, String appKey) throws Exception {
        // The server is brought up before initApplication, so it is already there when init sends
        // its first request.
        TestServer.get();
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        final Answer<Void> init = new Answer<Void>();
        BDGameSDK.init(activity, setting(appKey), init);
        // Waits for any answer, success or failure, and leaves the code to the caller; that is why
        // initFailsWithoutAppKey can use start.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return init.count > 0;
            }
        });
        return init;
    }

    static Activity gameActivity() {
        // setup runs create, start and resume, so the SDK gets a resumed activity as a running
        // game would give it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static GameServer server() {
        return TestServer.get();
    }

    /**
     * A logged-in user of the given credential type (0 Baidu, 1 Duoku, 2 91), as a login leaves it:
     * an account on the server and its access token held here.
     */
    static AutoLoginInfo logIn(int credentialType, String name) {
        // No screens are involved: the user is put straight into ProtocolContext, as a finished
        // login leaves it.
        AutoLoginInfo user = savedUser(credentialType, name);
        ProtocolContext.getInstance().login(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * A user as a login saves it, with an account, token and auto-login sign on the server; not
     * logged in here.
     */
    public static AutoLoginInfo savedUser(int credentialType, String name) {
        GameServer server = TestServer.get();
        // An existing account is reused by name, so repeated calls with the same name share one
        // uid. Each call still creates a new sign and a new token.
        GameServer.Account account = server.accountByName(name);
        if (account == null) {
            account = server.addAccount(name, "pw-" + name);
        }
        Token token = new Token();
        token.setType(credentialType);
        token.setUid(account.uid);
        // The same sign is stored in the token and in the account's extra, so the server can match
        // an auto-login made with it.
        token.setSign(server.newId());
        try {
            account.extra.put("sign", token.getSign());
        } catch (org.json.JSONException e) {
            // Wrapped in an unchecked exception so that callers do not have to handle or declare a
            // JSONException.
            throw new IllegalStateException(e);
        }
        AutoLoginInfo user = new AutoLoginInfo();
        user.setCredential(token);
        user.setAccountId(account.uid);
        // The nickname field carries the access token the server issued; the tests read it back
        // through getNickname as the token.
        user.setNickname(server.issueToken(account));
        user.setUserName(name);
        return user;
    }

    static void logOutLocally() {
        // Clears only the login held on the device; the server still knows the token.
        LoginManager.getInstance().clearLoginUser(RuntimeEnvironment.getApplication());
    }

    /** Builds and starts the next activity the given one started (startActivity). */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Consumes the next intent the activity started, so each call follows a different launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Signs a phone in at the passport and then at the game server (action 2), as a login screen does. */
    public static AutoLoginInfo passportLogin(Context context, String phone) throws Exception {
        SapiAccountService service = SapiAccountManager.getInstance().getAccountService();
        // The callbacks ignore their results. What counts is the session the account manager holds
        // once both calls have run.
        service.getDynamicPwd(new GetDynamicPwdCallback() {
            public void onSuccess(GetDynamicPwdResult r) { }
            public void onFailure(GetDynamicPwdResult r) { }
            public void onCaptchaRequired(GetDynamicPwdResult r) { }
            public void onStart() { }
            public void onFinish() { }
        }, phone, null, null);
        service.dynamicPwdLogin(new DynamicPwdLoginCallback() {
            public void onSuccess(DynamicPwdLoginResult r) { }
            public void onFailure(DynamicPwdLoginResult r) { }
            public void onStart() { }
            public void onFinish() { }
        }, phone, service.smsInbox(phone), null);
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        // Integer.MIN_VALUE means the callback has not come yet, because any real answer code
        // replaces it.
        final int[] code = {Integer.MIN_VALUE};
        BaiduGameApi.loginWithBduss(context, account.username, account.bduss, account.uid, new ICallback<Object>() {
            @Override
            public void onCallback(int c, String msg, Object data) {
                code[0] = c;
            }
        });
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        // Returns the user that LoginManager holds after the game server accepted the login.
        return LoginManager.getInstance().getLoginUser();
    }

    /** The user's part of the real-name check: the sign-in service's page sent with a name and ID number. */
    public static String submitRealName(GameServer server, String token, String name, String id) throws Exception {
        // Posts a form to the server's real-name page. The name is URL-encoded, while the token
        // and the ID number are sent as they are.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/web/realname").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("accessToken=" + token + "&name=" + URLEncoder.encode(name, "UTF-8") + "&idNumber=" + id)
                .getBytes("UTF-8"));
        out.close();
        // The "\\A" delimiter matches only at the start of the input, so next returns the whole
        // response body as a single token.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until the condition holds (requests run on worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because requests run on real worker threads. Each round
        // idles the main looper so posted callbacks can run, checks the condition, and then sleeps
        // 20 ms to let those threads make progress.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when the condition stayed false for the full 60 s.
        fail("timed out");
    }
}
