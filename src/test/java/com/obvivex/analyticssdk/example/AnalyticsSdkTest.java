/*
 * Runs the example activity with the analytics library against the TestServer collector. It checks
 * what reaches the collector and what stays in the local session cache. started() writes the
 * collector URL into SharedPrefs before the activity is created, then waits for the status text to
 * read ready. Upload checks read AnalyticsActions.received() from a count taken at the start of
 * each test, because that list keeps growing across tests. Cache checks go through
 * SdkDatabase.loadSessionData.
 */
package com.obvivex.analyticssdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvivex.analyticssdk.BaseSdk;
import com.obvivex.analyticssdk.core.SdkManager;
import com.obvivex.analyticssdk.data.SdkDatabase;
import com.obvivex.analyticssdk.data.SessionData;
import com.obvivex.analyticssdk.data.SessionInfo;
import com.obvivex.analyticssdk.net.ConfigKeys;
import com.obvivex.analyticssdk.util.SharedPrefs;

import h5.sgs.stub.AnalyticsActions;
import h5.sgs.stub.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(org.robolectric.RobolectricTestRunner.class)
// instrumented so that the library's clock is Robolectric's, which the test moves on
@Config(instrumentedPackages = "com.obvivex.analyticssdk")
public class AnalyticsSdkTest {
  private static String collector() {
    return TestServer.get().baseUrl() + "/analytics";
  }

  /**
   * Polls up to 200 times with 25 ms sleeps, about 5 s, idling the main looper each round. It then
   * asserts the condition once more, so a timeout fails the test.
   */
  private static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 200 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(condition.call());
  }

  /**
   * received() only grows, so callers pass the count seen before their own actions. Only entries
   * from there on with the matching path are kept.
   */
  private static List<JSONObject> received(String path, int from) {
    List<JSONObject> all = AnalyticsActions.received();
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject j : all.subList(from, all.size())) {
      if (path.equals(j.optString("path"))) out.add(j);
    }
    return out;
  }

  private static String body(JSONObject upload) {
    // The upload body is base64. Decoding it as ISO-8859-1 maps each byte to one char, so
    // contains() works on any bytes.
    return new String(Base64.getDecoder().decode(upload.optString("body")), StandardCharsets.ISO_8859_1);
  }

  /** Starts the example as Android would, up to the end of the library's init. */
  private static ActivityController<AnalyticsExampleActivity> started(String collectorUrl) throws Exception {
    // Written before create(), because the library's init, which create() starts, reads the
    // collector URL.
    SharedPrefs.put(RuntimeEnvironment.getApplication(), ConfigKeys.COLLECTOR_URL_KEY, collectorUrl);
    ActivityController<AnalyticsExampleActivity> c =
        Robolectric.buildActivity(AnalyticsExampleActivity.class).create();
    final AnalyticsExampleActivity a = c.get();
    await(() -> "analytics: ready".contentEquals(a.status.getText()));
    return c;
  }

  private static SessionData cached(AnalyticsExampleActivity a) {
    // Returns null when nothing is cached, which the server-down test waits for.
    return SdkDatabase.loadSessionData(SdkManager.getConfig(a), a.analytics.getDeviceInfo());
  }

  private static List<SessionInfo> sessions(SessionData data) {
    List<SessionInfo> out = new ArrayList<>();
    // Only items whose payload is a SessionInfo are counted as sessions.
    for (SessionData.SessionItem item : data.getItems()) {
      if (item.payload instanceof SessionInfo) out.add((SessionInfo) item.payload);
    }
    return out;
  }

  @Test
  public void reportsDeviceSessionsAndEventsThenClearsWhatWasUploaded() throws Exception {
    // Taken before the activity starts, so only this test's uploads are counted.
    int from = AnalyticsActions.received().size();
    ActivityController<AnalyticsExampleActivity> c = started(collector());
    AnalyticsExampleActivity a = c.get();

    // init: token and device report, and the first-launch device detail
    await(() -> received("/analytics/device", from).size() == 1
        && received("/analytics/session", from).size() == 1
        && SharedPrefs.get(a, "firstLaunch") != null);
    JSONObject device = received("/analytics/device", from).get(0);
    assertEquals("example_app", device.getString("appid"));
    // The device report's deviceid is the userAgent from the library's device info.
    assertEquals(a.analytics.getDeviceInfo().userAgent, device.getString("deviceid"));
    assertEquals(1, received("/analytics/token", from).size());

    // With upload on, an accepted report leaves only the open session cached, as the last check
    // expects.
    a.analytics.setUploadEnabled(true);
    c.start().resume();
    a.sendEvent.performClick();
    c.pause();
    // The clock moves 31 s while the activity is paused; the second session's duration of 31000 ms
    // reflects that gap.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
    c.resume();

    // 31 s away: the first session is closed and a second one opened
    List<SessionInfo> before = sessions(cached(a));
    assertEquals(2, before.size());
    assertNotEquals(before.get(0).sessionId, before.get(1).sessionId);
    assertEquals(31000, before.get(1).duration);

    // One upload carries both cached sessions and the click event, and it is the second session
    // post after init's.
    a.analytics.reportCachedSessions(a);
    await(() -> received("/analytics/session", from).size() == 2);
    String upload = body(received("/analytics/session", from).get(1));
    assertTrue(upload.contains("example_click"));
    assertTrue(upload.contains(before.get(0).sessionId) && upload.contains(before.get(1).sessionId));

    // accepted with upload on: only the open session stays cached (none between the clear and its write-back)
    await(() -> {
      SessionData d = cached(a);
      return d != null && sessions(d).size() == 1;
    });
    // The one left in the cache is the second, still open session.
    assertEquals(before.get(1).sessionId, sessions(cached(a)).get(0).sessionId);
  }

  /**
   * With privacy consent off, a new SdkManager init sends the cached session once and no more.
   * Consent is turned back on in finally so later tests are unaffected.
   */
  @Test
  public void withoutConsentTheCachedSessionIsSentOnce() throws Exception {
    ActivityController<AnalyticsExampleActivity> c = started(collector());
    AnalyticsExampleActivity a = c.get();
    c.start().resume();
    a.sendEvent.performClick();
    c.pause();
    int from = AnalyticsActions.received().size();
    BaseSdk.setUserPrivacyGet(false);
    try {
      final boolean[] ready = {false};
      new SdkManager().init(a, "example_app", "example_key", "example_channel", () -> ready[0] = true);
      await(() -> ready[0] && received("/analytics/session", from).size() >= 1);
      // The extra second gives any repeated upload time to arrive before the count is checked.
      Thread.sleep(1000);
      assertEquals(1, received("/analytics/session", from).size());
    } finally {
      BaseSdk.setUserPrivacyGet(true);
    }
  }

  @Test
  public void uploadFailingWithTheServerDownDropsTheCachedSessions() throws Exception {
    int port;
    // Opening and closing a socket on port 0 yields a port with nothing listening, so uploads to
    // it fail.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    ActivityController<AnalyticsExampleActivity> c = started("http://127.0.0.1:" + port + "/analytics");
    AnalyticsExampleActivity a = c.get();
    c.start().resume();
    a.sendEvent.performClick();
    // The click leaves exactly one session in the cache before the report.
    assertEquals(1, sessions(cached(a)).size());

    a.analytics.reportCachedSessions(a);
    // After the failed upload the cache becomes empty and the firstLaunch marker is removed.
    await(() -> cached(a) == null);
    assertNull(SharedPrefs.get(a, "firstLaunch"));
  }

  @Test
  public void deviceIdInformationAndAppChannelReachTheHostAndTheUpload() throws Exception {
    int from = AnalyticsActions.received().size();
    ActivityController<AnalyticsExampleActivity> c = started(collector());
    AnalyticsExampleActivity a = c.get();
    final String[] id = new String[1];
    // id is checked right after the call without waiting, so the callback must run before
    // requestDeviceId returns.
    a.analytics.requestDeviceId(a, deviceId -> id[0] = deviceId);
    assertTrue(id[0] != null && !id[0].isEmpty());
    assertEquals(id[0], a.analytics.getInformation(a).get("deviceId"));

    // The channel set here must appear in the next session upload's body.
    a.analytics.setAppChannel(a, "store_b");
    c.start().resume();
    a.sendEvent.performClick();
    a.analytics.reportCachedSessions(a);
    // Two session posts: the one from init and the one from reportCachedSessions.
    await(() -> received("/analytics/session", from).size() == 2);
    assertTrue(body(received("/analytics/session", from).get(1)).contains("store_b"));
  }
}
