/*
 * Drives BDGameSDK through its service connection under Robolectric. A real GameService binder is
 * wrapped in a Binder whose onTransact counts and forwards each call, and that wrapper is what
 * bindService hands the connection. The tests log in through ProxyActivity's hand-off to
 * TempActivity and the account screens. They check which queries cross the binder by the change in
 * the count, then disconnect to show later calls stay in process. tearDown disconnects, destroys
 * the SDK and clears the local login so no state leaks into the next test.
 */
package com.baidu.gamesdk;

import static com.baidu.gamesdk.GameSdkTestSupport.APP_KEY;
import static com.baidu.gamesdk.GameSdkTestSupport.gameActivity;
import static com.baidu.gamesdk.GameSdkTestSupport.start;
import static com.baidu.gamesdk.GameSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.gamesdk.GameSdkTestSupport.Answer;
import com.baidu.gamesdk.flow.AccountActivity;
import com.baidu.gamesdk.flow.ProxyActivity;
import com.baidu.gamesdk.impl.GameService;
import com.baidu.gamesdk.impl.TempActivity;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.login2.AutoLoginInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * BDGameSDK's remote path: BDGameSDK.conn bound to the stand-in game service (reached through
 * Binder transactions, as from another process), ProxyActivity's hand-off to the service app's
 * TempActivity, and the disconnect that sends the calls back in process.
 */
@RunWith(RobolectricTestRunner.class)
public class BDGameSDKRemoteTest {

    /**
     * The component that bindService is answered for; tearDown and the disconnect test reuse it so
     * onServiceDisconnected names the same service.
     */
    private static final ComponentName SERVICE =
            new ComponentName("com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.GameService");

    private final Application app = RuntimeEnvironment.getApplication();
    /** Transactions that went through the service binder. */
    private int transactions;

    @After
    public void tearDown() {
        // Runs even when a test never bound, so every test ends with BDGameSDK.conn disconnected
        // before the SDK is destroyed and the saved login cleared.
        BDGameSDK.conn.onServiceDisconnected(SERVICE);
        BDGameSDK.destroy();
        GameSdkTestSupport.logOutLocally();
    }

    /** Binds BDGameSDK.conn to the stand-in service through a binder that only forwards transactions. */
    private void bindService() {
        // The binder comes from a Robolectric-built GameService, so the real service code answers
        // every forwarded transaction.
        final IBinder service = Robolectric.buildService(GameService.class).create().get()
                .onBind(new Intent());
        // Forwarding through transact instead of handing out the service binder makes each call
        // marshal its Parcels as across processes, and lets onTransact count it.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                transactions++;
                return service.transact(code, data, reply, flags);
            }
        };
        // Robolectric hands this binder to the connection's onServiceConnected when the bind below
        // is processed.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, remote);
        app.bindService(new Intent().setComponent(SERVICE), BDGameSDK.conn, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so idling it is what actually
        // connects BDGameSDK.conn.
        ShadowLooper.idleMainLooper();
    }

    /** Runs an activity that the previous one started for its result and hands the result back. */
    private static Activity runForResult(Activity from, Class<? extends Activity> type) {
        // Consumes the next for-result start, so a later call sees the one after it; null means
        // the expected start never happened.
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(forResult);
        // setup runs create, start and resume with the recorded Intent, so the new Activity reads
        // the same extras it was started with.
        return Robolectric.buildActivity(type, forResult.intent).setup().get();
    }

    private static void returnResult(Activity to, Activity finished) {
        // Delivers the finished Activity's result code and Intent to the starter's
        // onActivityResult, matched to the request by the Intent it was started with.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private Activity nextStarted(Class<? extends Activity> type) {
        // Consumes the next plain start and fails unless it targets the given class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** init and login through the service: remote init, then the login handed to TempActivity. */
    private Answer<Void> loginThroughTheService(Activity game, AutoLoginInfo saved) throws Exception {
        start(game, APP_KEY);
        saved.save(app);
        Answer<Void> login = new Answer<Void>();
        BDGameSDK.login(login);
        shadowOf(app).getNextStartedActivity(); // the in-process login, not followed here
        // Binding only after login is requested means the pending login must be handed to the
        // service once the connection arrives.
        bindService();
        // Polls until the service side has started the ProxyActivity taken next.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Activity proxy = nextStarted(ProxyActivity.class);
        // peek leaves the hand-off queued so runForResult below can still take it.
        ShadowActivity.IntentForResult handOff = shadowOf(proxy).peekNextStartedActivityForResult();
        assertEquals("com.baidu.platformsdk.wxpay", handOff.intent.getComponent().getPackageName());
        assertEquals("login", handOff.intent.getStringExtra("params"));
        Activity temp = runForResult(proxy, TempActivity.class);
        // TempActivity relays to one AccountActivity, which starts a second one for its result;
        // the second holds the login screens.
        Activity relay = nextStarted(AccountActivity.class);
        Activity screens = runForResult(relay, AccountActivity.class);
        // Idling three seconds of main-looper time lets the screens' delayed work run until the
        // screen finishes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(screens::isFinishing);
        // Results go back innermost first, the screens to their relay, then TempActivity to the
        // proxy, which completes the login answer.
        returnResult(relay, screens);
        returnResult(proxy, temp);
        return login;
    }

    @Test
    public void initAndLoginRunThroughTheService() throws Exception {
        Activity game = gameActivity();
        AutoLoginInfo saved = GameSdkTestSupport.savedUser(0, "spine-remote1");
        Answer<Void> login = loginThroughTheService(game, saved);

        assertEquals(0, login.code);
        assertTrue(BDGameSDK.isServiceConnected);
        // At least one transaction shows the login crossed the binder rather than staying in
        // process.
        assertTrue(transactions >= 1);
    }

    @Test
    public void queriesAndLogoutRunThroughTheServiceThenInProcessAfterDisconnect() throws Exception {
        Activity game = gameActivity();
        AutoLoginInfo saved = GameSdkTestSupport.savedUser(0, "spine-remote2");
        loginThroughTheService(game, saved);
        // The baseline separates the queries below from the login's own transactions.
        int before = transactions;

        assertTrue(BDGameSDK.isLogined());
        assertEquals(saved.getCredential().getUid(), BDGameSDK.getLoginUid());
        // the saved account signed in again at the server: a new token that the server accepts
        assertEquals(saved.getCredential().getUid(),
                GameSdkTestSupport.server().accountForToken(BDGameSDK.getLoginAccessToken()).uid);
        BDPlatformUser user = BDGameSDK.getLoginUser(app);
        assertEquals(saved.getCredential().getUid(), user.getUid());
        assertEquals(BDPlatformUser.UserType.Baidu, user.getUserType());
        Answer<Integer> state = new Answer<Integer>();
        assertTrue(BDGameSDK.queryLoginUserAuthenticateState(app, state));
        waitFor(answeredBy(state));
        assertEquals(Integer.valueOf(0), state.data);
        // Five SDK calls ran since the baseline (isLogined, getLoginUid, getLoginAccessToken,
        // getLoginUser, queryLoginUserAuthenticateState), and each is expected to have crossed the
        // binder.
        assertTrue(transactions >= before + 5);

        // After the disconnect the uid still reads from in-process state, and logout runs without
        // a single transaction, checked against remote.
        BDGameSDK.conn.onServiceDisconnected(SERVICE);
        int remote = transactions;
        assertEquals(saved.getCredential().getUid(), BDGameSDK.getLoginUser(app).getUid());
        BDGameSDK.logout();
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUser(app));
        assertEquals(remote, transactions);
    }

    @Test
    public void userTypesKeepTheirKindThroughTheServiceAndLogoutEndsTheLogin() throws Exception {
        start(gameActivity(), APP_KEY);
        bindService();
        BDPlatformUser.UserType[] expected = {BDPlatformUser.UserType.Baidu, BDPlatformUser.UserType.Duoku,
                BDPlatformUser.UserType._91};
        // credentialType indexes expected, so types 0, 1 and 2 must come back through the binder
        // as the three UserType constants in that order.
        for (int credentialType = 0; credentialType < expected.length; credentialType++) {
            GameSdkTestSupport.logIn(credentialType, "spine-type" + credentialType);
            assertEquals(expected[credentialType], BDGameSDK.getLoginUser(app).getUserType());
        }
        int before = transactions;
        BDGameSDK.logout();
        assertNull(BDGameSDK.getLoginUser(app));
        assertFalse(BDGameSDK.isLogined());
        // Exactly three transactions: logout plus the getLoginUser and isLogined reads that follow
        // it.
        assertEquals(before + 3, transactions);
        // nobody signed in: the service's real-name answer still reaches the game, with its error code
        Answer<Integer> state = new Answer<Integer>();
        assertTrue(BDGameSDK.queryLoginUserAuthenticateState(app, state));
        waitFor(answeredBy(state));
        assertEquals(-1, state.code);
    }

    @Test
    public void floatViewIsHandedToTheServiceApp() throws Exception {
        Activity game = gameActivity();
        start(game, APP_KEY);
        BDGameSDK.showFloatView(game, 1, "http://game.example/profile.html", "{}");
        Activity proxy = nextStarted(ProxyActivity.class);
        Activity temp = runForResult(proxy, TempActivity.class);
        // The plain start after TempActivity is the page container, carrying the requested URL as
        // the extra bdp_operate_url.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BDContainerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://game.example/profile.html", page.getStringExtra("bdp_operate_url"));
        // TempActivity finishes once it has started the page, and the proxy finishes once it
        // receives TempActivity's result.
        assertTrue(temp.isFinishing());
        returnResult(proxy, temp);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void aCancelledHandOffEndsTheLoginAndClosesTheProxy() throws Exception {
        start(gameActivity(), APP_KEY);
        Answer<Void> login = new Answer<Void>();
        BDGameSDK.login(login);
        shadowOf(app).getNextStartedActivity(); // the in-process login, not followed here
        bindService();
        // Same start as the login path, but the hand-off is taken with get because no TempActivity
        // runs here.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity proxy = nextStarted(ProxyActivity.class);
        ShadowActivity.IntentForResult handOff = shadowOf(proxy).getNextStartedActivityForResult();
        // the service app's screen is left with back: no result Intent comes back
        shadowOf(proxy).receiveResult(handOff.intent, Activity.RESULT_CANCELED, null);
        waitFor(answeredBy(login));
        // The login must still be answered, with code 1, instead of waiting forever.
        assertEquals(1, login.code);
        assertTrue(proxy.isFinishing());
    }

    /**
     * Builds a waitFor condition that turns true once the answer's callback has run at least once.
     */
    private static <T> Callable<Boolean> answeredBy(final Answer<T> answer) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.count > 0;
            }
        };
    }
}
