/*
 * Exercises shared helpers with real inputs. JsonUtils reads a parsed object with server-style
 * fields, and OrientationUtils runs under Robolectric qualifiers. ClickUtils' time gate runs
 * against a moved system clock, and HttpUtils.openConnection runs against a local JDK HttpServer.
 * Each test stands alone, and the HTTP test starts and stops its own server.
 */
package com.baidu.platformsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

    @Test
    public void jsonReadsNumbersAndTextTheWayServerFieldsArrive() throws Exception {
        // parse takes bytes and a charset name and returns an Object, which is cast here because
        // the text is a JSON object.
        JSONObject root = (JSONObject) JsonUtils.parse(
                "{\"KeepAliveTime\":\"30000\",\"OnlineTime\":120,\"ResultCode\":0,\"Seda\":null,\"quitDialog\":\"true\",\"Bad\":\"x1\"}"
                        .getBytes("utf-8"), "utf-8");
        // A number may come as text or as a number; anything else is absent.
        assertEquals(30000L, JsonUtils.getNumber(root, "KeepAliveTime").longValue());
        // OnlineTime arrives as a JSON number and KeepAliveTime as quoted text, and both read back
        // as the same kind of value.
        assertEquals(120, JsonUtils.getNumber(root, "OnlineTime").intValue());
        // "x1" is not a number, so it reads as absent instead of throwing.
        assertNull(JsonUtils.getNumber(root, "Bad"));
        assertNull(JsonUtils.getNumber(root, "Missing"));
        // Text reads of numbers give their digits; JSON null and absent fields give null.
        assertEquals("0", JsonUtils.getString(root, "ResultCode"));
        assertNull(JsonUtils.getString(root, "Seda"));
        assertNull(JsonUtils.getString(root, "Missing"));
        // The quoted "true" reads as Boolean.TRUE, so booleans sent as text are accepted.
        assertEquals(Boolean.TRUE, JsonUtils.getBoolean(root, "quitDialog"));
        // Callers pass optJSONObject results straight in.
        assertNull(JsonUtils.getString(root.optJSONObject("SdkConfig"), "appid"));
        // Asking for a number field as an array gives null instead of throwing.
        assertNull(JsonUtils.getJSONArray(root, "OnlineTime"));
    }

    @Test
    public void orientationIsZeroInPortraitAndOneInLandscape() {
        // The pay and account pages pick their "_land" layouts on 1.
        RuntimeEnvironment.setQualifiers("port");
        // setQualifiers reconfigures the application, so each read sees the new orientation.
        assertEquals(0, OrientationUtils.getOrientation(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(1, OrientationUtils.getOrientation(RuntimeEnvironment.getApplication()));
        assertTrue(OrientationUtils.isLandscape(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aSecondTapWithinHalfASecondIsRefused() {
        // Moving the clock an hour ahead puts any earlier recorded tap far in the past, whatever
        // earlier tests left, so the first call passes.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertTrue(ClickUtils.isClickEnabled());
        // An immediate second call is refused. 500 ms later a call passes again, so a 500 ms gap
        // is enough.
        assertFalse(ClickUtils.isClickEnabled());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue(ClickUtils.isClickEnabled());
    }

    @Test
    public void openConnectionIsReadyForAPostBody() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the posted body and answers with the request method, so the test can
        // check both the verb and the bytes that arrived.
        server.createContext("/call", exchange -> {
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[256];
            int len;
            while ((len = in.read(buf)) != -1) {
                received.write(buf, 0, len);
            }
            byte[] answer = exchange.getRequestMethod().getBytes("utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/call");
            HttpURLConnection conn = HttpUtils.openConnection(RuntimeEnvironment.getApplication(), url);
            // openConnection must leave both the connect and read timeouts set to positive values.
            assertTrue(conn.getConnectTimeout() > 0 && conn.getReadTimeout() > 0);
            conn.setRequestMethod("POST");
            // getOutputStream throws unless output is enabled on the connection, so this call
            // shows openConnection turned it on.
            OutputStream out = conn.getOutputStream();
            out.write("json=%7B%7D".getBytes("utf-8"));
            out.close();
            assertEquals(200, conn.getResponseCode());
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[16];
            int len = in.read(buf);
            assertEquals("POST", new String(buf, 0, len, "utf-8"));
            assertEquals("json=%7B%7D", received.toString("utf-8"));
        } finally {
            // stop(0) closes the server at once, even when an assert has failed.
            server.stop(0);
        }
    }
}
