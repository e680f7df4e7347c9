/*
 * Drives the request protocol end to end: each test builds a request, runs it through
 * RequestExecutor against the TestServer instance, and checks both the client's state and what the
 * server recorded. The client's state here is the ProtocolContext session, the stored public key
 * and UrlConfig.gameCallUrl. setUp clears two server settings and re-inits the ProtocolContext
 * singleton before every test, because the session, the listener and the game call URL are global
 * and carry over from test to test. Synchronous sends run on a worker thread that is joined with a
 * timeout. Async sends are polled while the main looper is pumped, so their callbacks can run.
 */
package com.baidu.platformsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.utils.DeviceIdStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/** The request protocol and the session handshake, through RequestExecutor against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRequestTest {

    /**
     * Shared instance from TestServer.get(). Tests register paths on it and read its sessions,
     * tags and accounts, so anything a test adds stays for the tests after it.
     */
    private GameServer server;
    private Context ctx;

    @Before
    public void setUp() {
        server = TestServer.get();
        server.errorDescVer = 0; // the error table stays the bundled one here
        // With no moved path the server never redirects init; only
        // initFollowsTheResetAndRedirectAnswers sets one.
        server.movedGameCallPath = null;
        ctx = RuntimeEnvironment.getApplication();
        // App id 10001 is checked later on the server's session and, as the string "10001", on the
        // listener.
        ProtocolContext.getInstance().init(ctx, 10001L, "h5sgs_app_key", LoginManager.getInstance());
    }

    /** Runs a request with sendSync off the main thread; returns the data its callback got. */
    static <T> T send(final BaseRequest<T> request) throws InterruptedException {
        // sendSync blocks, so it runs on its own thread. The callback keeps only the data, so
        // tests that need the code or message read them from the request itself with getResultCode
        // and getMessage.
        final AtomicReference<T> data = new AtomicReference<T>();
        Thread t = new Thread(() -> RequestExecutor.newInstance().sendSync(request, (code, msg, d) -> data.set(d)));
        t.start();
        // If 20 s pass, the join gives up and get() returns what was set, which is null if the
        // callback never ran or got null data.
        t.join(20000);
        return data.get();
    }

    /**
     * The && short-circuits, so sendWithoutRetry runs only after sendWithRetry returned true.
     * ok[0] starts false, so a failure or an unfinished thread also returns false.
     */
    static boolean handshake(final Context ctx) throws InterruptedException {
        final boolean[] ok = new boolean[1];
        Thread t = new Thread(() -> ok[0] = RequestExecutor.sendWithRetry(ctx, RequestExecutor.emptyCallback)
                && RequestExecutor.sendWithoutRetry(ctx, RequestExecutor.emptyCallback));
        t.start();
        t.join(20000);
        return ok[0];
    }

    /**
     * Idles the main looper on each round so callbacks delivered on the main thread can run.
     * Returns null after about 20 s with no value.
     */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return ref.get();
    }

    /** Heartbeat.isAppForeground reads the running task list. */
    static void setForeground(Context ctx) {
        // The top activity carries this app's own package name, which is what the foreground check
        // compares against.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ctx.getPackageName(), "h5.sgs.MainActivity");
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Starts with no session, so the token request must first go through the init handshake. Then
     * the stored key, the session key on the server, app 10001 and the foreground beat are all
     * checked.
     */
    @Test
    public void encryptedRequestFirstSetsUpTheSessionWithTheServersKey() throws Exception {
        // Needed for the final lastBeat check, which expects the request to arrive as a foreground
        // beat.
        setForeground(ctx);
        GameServer.Account player = server.addAccount("p1", "pw");
        String token = server.issueToken(player);
        final AtomicReference<Integer> code = new AtomicReference<Integer>();

        RequestExecutor.newInstance().sendAsync(AccessTokenRequest.create(ctx, token),
                (ICallback<Void>) (c, m, d) -> code.set(c));

        // 0 means the whole chain succeeded. If no code arrives, await returns null and the
        // unboxing throws before the comparison.
        assertEquals(0, (int) await(code));
        // the first init was answered 1002 with the server's key, the retry made the session
        assertEquals(server.publicKeyHex(), DeviceIdStore.loadPublicKey(ctx));
        CipherParams session = ProtocolContext.getInstance().getSession();
        // The server keys its sessions by the session key bytes read as UTF-8 text.
        GameServer.Session known = server.sessions.get(new String(session.getKeyBytes(), StandardCharsets.UTF_8));
        assertNotNull(known);
        assertEquals(10001L, known.appId);
        assertEquals("10001", ProtocolContext.getInstance().getListener().getAppId());
        assertTrue(player.lastBeat > 0); // the AES body reached the server as a foreground beat
    }

    @Test
    public void plainAndGzipBodiesRoundTrip() throws Exception {
        // A null result here would mean the reply failed validation or the request failed.
        ServerConfig config = send(ConfigRequest.create(ctx));
        assertNotNull(config); // validated: the six keys are there

        // Anonymous request whose instance initializer sets encrypt type 1 and action 40 before it
        // is sent.
        BaseRequest<JSONObject> gzipped = new BaseRequest<JSONObject>(ctx, UrlConfig.USER_ACTION_URL,
                ProtocolContext.getInstance()) {
            {
                setEncryptType(1);
                setAction((short) 40);
            }

            @Override
            protected JSONObject buildBody(ProtocolContext c) throws JSONException {
                return new JSONObject().put("VER", "1.0.0")
                        .put("TAGLIST", new JSONArray().put(new JSONObject().put("ID", "5")));
            }

            @Override
            protected boolean handleResult(ProtocolContext c, int rc, MutablePair<String, JSONObject> r, JSONObject j) {
                r.second = j;
                return true;
            }
        };
        JSONObject answer = send(gzipped);
        assertEquals(0, answer.getInt("ResultCode"));
        // The server keeps received tags in order, so the last entry is the one this request sent
        // with ID "5".
        assertEquals("5", server.tags.get(server.tags.size() - 1).getString("ID"));
    }

    @Test
    public void checksumMismatchIsADataError() throws Exception {
        // A unique path on every run, since the server and its handlers outlive the test.
        String path = "/broken" + System.nanoTime();
        server.http(path, ex -> {
            // Builds a valid frame, then overwrites bytes 8 to 11 with "zzzz", so the client must
            // reject the reply.
            byte[] frame = Base64.getDecoder().decode(server.frame(0, 0, "{\"ResultCode\":0}".getBytes()));
            System.arraycopy("zzzz".getBytes(), 0, frame, 8, 4);
            GameServer.reply(ex, 200, "text/plain", Base64.getEncoder().encode(frame));
        });
        // gameCallUrl is static, so every game call from here on goes to the broken handler.
        UrlConfig.gameCallUrl = server.baseUrl() + path;

        ConfigRequest request = ConfigRequest.create(ctx);
        send(request);

        // -2 is the code for a rejected frame, and its message comes from the
        // bdp_request_data_error string resource.
        assertEquals(-2, request.getResultCode());
        assertEquals(ctx.getString(ctx.getResources().getIdentifier("bdp_request_data_error", "string",
                ctx.getPackageName())), request.getMessage());
    }

    @Test
    public void unknownSessionAndUnknownTokenAreTheSessionInvalidCodes() throws Exception {
        // A 32-byte key the server never issued, so the first encrypted request meets an unknown
        // session.
        CipherParams stale = new CipherParams();
        stale.setKeyBytes("0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        stale.setIvBytes(new byte[16]);
        ProtocolContext.getInstance().setSession(stale);
        setForeground(ctx);

        AccessTokenRequest first = AccessTokenRequest.create(ctx, "t");
        send(first);
        // Code 2 is what the server answers for the unknown session key.
        assertEquals(2, first.getResultCode());
        assertEquals("登录已失效，请重新登录", first.getMessage()); // the bundled table, raw bdp_error
        assertTrue(ProtocolContext.getInstance().hasNoSession()); // code 2 drops the session

        // A fresh handshake makes a valid session, so the next failure can only come from the
        // token.
        assertTrue(handshake(ctx));
        AccessTokenRequest second = AccessTokenRequest.create(ctx, "no-such-token");
        send(second);
        // 18 is the code for a token the server never issued.
        assertEquals(18, second.getResultCode());
        assertEquals("登录已过期，请重新登录", second.getMessage());
        assertFalse(ProtocolContext.getInstance().hasNoSession()); // code 18 keeps it
    }

    /**
     * The stale session and the moved path push init through the server's reset and redirect
     * answers before a session is made.
     */
    @Test
    public void initFollowsTheResetAndRedirectAnswers() throws Exception {
        // protocolPath throws IllegalArgumentException when the path is already registered, which
        // happens if an earlier test on the shared server added it.
        try {
            server.protocolPath("/v2/game/call");
        } catch (IllegalArgumentException alreadyThere) {
            // same server, earlier test
        }
        // Setting the moved path makes the server send init on to /v2/game/call; setUp clears it
        // again for the other tests.
        server.movedGameCallPath = "/v2/game/call";
        CipherParams stale = new CipherParams();
        stale.setKeyBytes("fedcba9876543210fedcba9876543210".getBytes(StandardCharsets.UTF_8));
        stale.setIvBytes(new byte[16]);
        ProtocolContext.getInstance().setSession(stale);

        // 1002 (new key), 1003 (unknown session: reset), 1004 (moved: redirect), then the session
        assertTrue(handshake(ctx));

        // The redirect is stored in the static gameCallUrl, so later requests use the new path.
        assertTrue(UrlConfig.gameCallUrl.endsWith("/v2/game/call"));
        CipherParams session = ProtocolContext.getInstance().getSession();
        assertNotNull(server.sessions.get(new String(session.getKeyBytes(), StandardCharsets.UTF_8)));
    }
}
