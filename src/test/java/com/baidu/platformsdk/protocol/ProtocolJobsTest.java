/*
 * Tests the background jobs built on ProtocolContext against the server from TestServer.get(): the
 * error-text table, heartbeat alarms, tag and action uploads, the exit-ad tag chain, channel data
 * read from the APK, and the server dialog that holds a request's answer. setUp re-initialises
 * ProtocolContext and resets the server fields that tests change, since the server is shared
 * across tests. Answers arrive on worker threads, so the tests poll for them. find scans the
 * server's recorded lists, and handshake, send, await and setForeground come from
 * ProtocolRequestTest.
 */
package com.baidu.platformsdk.protocol;

import static com.baidu.platformsdk.protocol.ProtocolRequestTest.await;
import static com.baidu.platformsdk.protocol.ProtocolRequestTest.handshake;
import static com.baidu.platformsdk.protocol.ProtocolRequestTest.send;
import static com.baidu.platformsdk.protocol.ProtocolRequestTest.setForeground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.exit.PreviousTagRequest;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.utils.DeviceIdStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/** The jobs on top of the protocol: error table, heartbeat, tags, action report, exit ad, server dialog. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolJobsTest {

    private GameServer server;
    private Context ctx;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Puts back the values a test may have changed: errorDescVer 0 and no moved path.
        server.errorDescVer = 0;
        server.movedGameCallPath = null;
        ctx = RuntimeEnvironment.getApplication();
        ProtocolContext.getInstance().init(ctx, 10001L, "h5sgs_app_key", LoginManager.getInstance());
    }

    /**
     * Polls for up to 20 s for the first entry whose key equals value. The list is locked while
     * scanned because other threads add to it, and the main looper is idled between scans.
     */
    private static JSONObject find(java.util.List<JSONObject> list, String key, String value)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (list) {
                for (JSONObject j : list) {
                    if (value.equals(j.optString(key))) {
                        return j;
                    }
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void initRefreshesTheErrorTableWhenTheServerVersionChanges() throws Exception {
        server.errorDescVer = 7;
        synchronized (server.errorTexts) {
            server.errorTexts.put("777", "Seven seven seven.");
        }
        // Before the handshake, code 777 has no entry, so fetchResult falls back to the built-in
        // default text.
        assertEquals("服务器繁忙，请稍后重试", ProtocolContext.getInstance().fetchResult(ctx, 777).second);

        // The handshake meets errorDescVer 7, a version change, which sets off the table refresh.
        assertTrue(handshake(ctx));

        long end = System.currentTimeMillis() + 20000;
        // The refresh finishes in the background. DeviceIdStore.load returning the server's "7" is
        // the sign that it has been stored.
        while (!"7".equals(DeviceIdStore.load(ctx)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("Seven seven seven.", ProtocolContext.getInstance().fetchResult(ctx, 777).second);
    }

    @Test
    public void heartbeatTickSendsABeatAndTheServersQuitAnswerReachesTheGame() throws Exception {
        setForeground(ctx);
        GameServer.Account player = server.addAccount("p2", "pw");
        // 120000 ms online against a 60000 ms limit; 120000 / 1000 gives the 120 s checked below.
        player.onlineMillis = 120000;
        player.onlineLimitMillis = 60000;
        AutoLoginInfo user = new AutoLoginInfo();
        user.setNickname(server.issueToken(player));
        LoginManager.getInstance().setLoginUser(ctx, user);
        final AtomicReference<Long> online = new AtomicReference<Long>();
        // The login callback receives the online time. An AtomicReference carries it from
        // whichever thread calls back.
        LoginManager.getInstance().setLoginCallback((code, msg, data) -> online.set(data));

        Heartbeat.start(ctx);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's PendingIntent holds the tick intent. Robolectric never fires alarms, so
        // starting BDPlatformService with that intent runs one tick.
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BDPlatformService.class.getName(), tick.getComponent().getClassName());
        Robolectric.buildService(BDPlatformService.class, tick).create().startCommand(0, 1);
        assertNotNull(alarms.getNextScheduledAlarm()); // the tick schedules the next one

        assertEquals(120L, (long) await(online)); // OnlineTime in seconds, sent with quitDialog=true
        assertTrue(player.lastBeat > 0);
        // The login user and callback live on LoginManager.getInstance(), so they are cleared for
        // the tests after this one.
        LoginManager.getInstance().clearLoginUser(ctx);
        LoginManager.getInstance().setLoginCallback(null);
    }

    @Test
    public void tagsWaitForTheSessionThenUpload() throws Exception {
        TagManager.reportNow(ctx, Tag.obtain(4242)); // an id no code sends
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        // 100 ms after reportNow the tag must still be unsent, because no session exists yet.
        assertNull(server.tags.stream().filter(t -> "4242".equals(t.optString("ID"))).findFirst().orElse(null));

        assertTrue(handshake(ctx)); // the init answer reports the pending tags

        JSONObject tag = find(server.tags, "ID", "4242");
        assertNotNull(tag);
        // TIME must have the form yyyy-MM-dd HH:mm:ss.
        assertTrue(tag.getString("TIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void actionReportPostsTheFormToTheStatsHost() throws Exception {
        // Cleared so the report goes out as from a logged-out user.
        LoginManager.getInstance().clearLoginUser(ctx);
        server.reports.clear(); // earlier tests' reports of the same action
        // find waits until the server has recorded the posted form for action 16.
        ActionReporter.getInstance(ctx).report(new ActionData().applyAction("16", "slidePayBanner"));

        JSONObject report = find(server.reports, "actionID", "16");
        assertNotNull(report);
        assertEquals("slidePayBanner", report.getString("actionDesc"));
        assertEquals("qqqqq", report.getString("accessToken")); // nobody logged in
    }

    @Test
    public void exitAdFollowsThePreviousTag() throws Exception {
        String token = server.issueToken(server.addAccount("p3", "pw"));
        PreferenceStore prefs = PreferenceStore.getInstance(ctx);
        // With no PreviousTag stored, the first exit request gets type 1 and a NextTag. Storing
        // that tag makes the next request return type 2 with three entries.
        prefs.remove("PreviousTag");
        assertTrue(handshake(ctx));
        try {
            JSONObject first = new JSONObject(send(PreviousTagRequest.create(ctx, token)));
            assertEquals(1, first.getInt("type"));
            prefs.putString("PreviousTag", first.getString("NextTag"));
            JSONObject second = new JSONObject(send(PreviousTagRequest.create(ctx, token)));
            assertEquals(2, second.getInt("type"));
            assertEquals(3, second.getJSONArray("data").length());

            // A token the server never issued gets an answer with no type field at all.
            assertFalse(send(PreviousTagRequest.create(ctx, "stranger")).contains("\"type\""));
        } finally {
            prefs.remove("PreviousTag"); // the store outlives the test
        }
    }

    @Test
    public void channelIdComesFromTheApkAndIsStored() throws Exception {
        java.io.File apk = new java.io.File(ctx.getCacheDir(), "channel.apk");
        // The channel data is the zip comment. try-with-resources closes the stream, which writes
        // the comment, before init reads the file.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            // key=value lines: channel gives the channel id, and promo is read back as a named
            // parameter.
            zip.setComment("channel=12345\npromo=spring");
        }
        String sourceDir = ctx.getApplicationInfo().sourceDir;
        // Pointing sourceDir at the new zip makes it the APK that init reads.
        ctx.getApplicationInfo().sourceDir = apk.getPath();
        try {
            ProtocolContext.getInstance().init(ctx, 10001L, "h5sgs_app_key", LoginManager.getInstance());
            assertEquals("12345", ProtocolContext.getInstance().getChannelId(ctx));
            assertEquals("spring", ProtocolContext.getInstance().getChannelParam(ctx, "promo"));
            // The id is also written, as UTF-8, to the private file bdp_channel.
            try (java.io.InputStream stored = ctx.openFileInput("bdp_channel")) {
                assertEquals("12345", new String(stored.readAllBytes(), "utf-8"));
            }
        } finally {
            // Restores the real path and re-initialises, so later tests do not read channel 12345.
            ctx.getApplicationInfo().sourceDir = sourceDir;
            ProtocolContext.getInstance().init(ctx, 10001L, "h5sgs_app_key", LoginManager.getInstance());
        }
    }

    @Test
    public void serverDialogHoldsTheAnswerUntilTheContinueButton() throws Exception {
        // A notice with content and one button; while it is pending, the config request's answer
        // waits on the dialog.
        server.notice(23, new JSONObject().put("Content", "Servers restart at 3:00.").put("BtnOneMsg", "OK")
                .put("BtnOneType", "1"));
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        final AtomicReference<ServerConfig> config = new AtomicReference<ServerConfig>();
        // sendSync blocks its caller, so it runs on its own thread while the test works the dialog
        // on the main thread.
        Thread t = new Thread(() -> RequestExecutor.newInstance().sendSync(ConfigRequest.create(ctx),
                (c, m, d) -> {
                    code.set(c);
                    config.set(d);
                }));
        t.start();
        // join gives up after 20 s with the request still held, so the callback has not fired and
        // code is still null.
        t.join(20000);
        assertNull(code.get());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The held answer starts AssistActivity from the application, which starts
        // ErrorDialogActivity for a result; the test builds each one by hand.
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, started).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(assist).getNextStartedActivityForResult();
        ErrorDialogActivity page = Robolectric.buildActivity(ErrorDialogActivity.class, forResult.intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Servers restart at 3:00.", shadowOf(dialog).getMessage().toString());
        // Idling after the click runs the button's handler, so the page has set its result code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Handing the page's result to AssistActivity releases the held answer, which the callback
        // receives as code 0 with a ServerConfig.
        shadowOf(assist).receiveResult(forResult.intent, shadowOf(page).getResultCode(), null);

        assertEquals(0, (int) code.get());
        assertNotNull(config.get());
    }
}
