package h5.sgs.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * STAND-IN (part of GameServer) for the HTTP DNS service that the channel framework asks for the IPs
 * of its hosts (com.calnelor.platform.action.RequestAliYunIpAction; meta-data aliyun_httpdns_url).
 * GET /httpdns/d?host=NAME answers {"host": NAME, "ips": [...]}: a host this stand-in serves during a
 * run (StubHosts) resolves to 127.0.0.1, any other is resolved by this machine (IPv4 only); a missing
 * host is answered 400.
 */
final class HttpDnsActions {

    private HttpDnsActions() {
    }

    static void register(GameServer s) {
        s.http("/httpdns/d", HttpDnsActions::resolve);
    }

    private static void resolve(HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = GameServer.form(ex);
        String host = q.get("host");
        if (host == null || host.isEmpty()) {
            GameServer.reply(ex, 400, "text/plain", "host missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray ips = new JSONArray();
        if (StubHosts.isStubbed(host)) {
            ips.put("127.0.0.1");
        } else {
            try {
                for (InetAddress a : InetAddress.getAllByName(host)) {
                    if (a.getAddress().length == 4) {
                        ips.put(a.getHostAddress());
                    }
                }
            } catch (java.net.UnknownHostException e) {
                // no address: an empty list
            }
        }
        try {
            byte[] body = new JSONObject().put("host", host).put("ips", ips).toString()
                    .getBytes(StandardCharsets.UTF_8);
            GameServer.reply(ex, 200, "application/json", body);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
