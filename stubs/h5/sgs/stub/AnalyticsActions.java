package h5.sgs.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN (part of GameServer) for the collector of the analytics library (com.obvivex.analyticssdk),
 * which is not in the tree. Its base URL is GameServer.baseUrl() + "/analytics", the value a run puts
 * under the library's setting ConfigKeys.COLLECTOR_URL_KEY. Endpoints: /analytics/device and
 * /analytics/token (form posts; appid is required), /analytics/session (a packed upload; an empty body
 * is refused). Each accepted post is kept in received(), newest last: {"path", the form fields} or
 * {"path", "body": Base64 of the upload}.
 */
public final class AnalyticsActions {

    private static final List<JSONObject> RECEIVED = Collections.synchronizedList(new ArrayList<JSONObject>());

    private AnalyticsActions() {
    }

    static void register(GameServer s) {
        s.http("/analytics/device", AnalyticsActions::form);
        s.http("/analytics/token", AnalyticsActions::form);
        s.http("/analytics/session", AnalyticsActions::upload);
    }

    /** What the collectors of this JVM accepted, oldest first. */
    public static List<JSONObject> received() {
        synchronized (RECEIVED) {
            return new ArrayList<JSONObject>(RECEIVED);
        }
    }

    private static void form(HttpExchange ex) throws java.io.IOException {
        Map<String, String> form = GameServer.form(ex);
        if (form.get("appid") == null || form.get("appid").isEmpty()) {
            answer(ex, 400, "appid missing");
            return;
        }
        try {
            JSONObject j = new JSONObject(form);
            j.put("path", ex.getRequestURI().getPath());
            RECEIVED.add(j);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        answer(ex, 200, "ok");
    }

    private static void upload(HttpExchange ex) throws java.io.IOException {
        byte[] body = GameServer.readAll(ex.getRequestBody());
        if (body.length == 0) {
            answer(ex, 400, "empty upload");
            return;
        }
        try {
            JSONObject j = new JSONObject();
            j.put("path", ex.getRequestURI().getPath());
            j.put("body", Base64.getEncoder().encodeToString(body));
            RECEIVED.add(j);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        answer(ex, 200, "ok");
    }

    private static void answer(HttpExchange ex, int status, String text) throws java.io.IOException {
        GameServer.reply(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
