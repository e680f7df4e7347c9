/*
 * Registers the numbered protocol actions and the stats form endpoint on a GameServer, after first
 * filling the server's shared guest config and adding three exit ads to its catalogue. Init
 * (action 1) unwraps the client key from Sign and checks four things in order: the key, an unknown
 * session id, a moved path, then the decrypted AppKey. Only when all four pass does it create and
 * store a session and return the configuration with its versions. Heartbeat adds online time only
 * between consecutive foreground beats, and a background beat resets the clock. Exit ads cycle
 * through the catalogue, so with three ads a PreviousTag of 2 gives floorMod(3, 3) = 0. Stats keep
 * a form's json field only when it has actionID.
 */
package h5.sgs.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * STAND-IN (part of GameServer, the game's SDK server): the actions of the request protocol and the
 * session handshake: 1 init, 0 guest config, 14 error texts, 15 heartbeat, 23 basic config, 40 tags,
 * 202 exit ad, and the plain stats form post (/operation/game/h5Statistics).
 */
final class ProtocolActions {

    private ProtocolActions() {
    }

    static void register(final GameServer s) {
        try {
            s.guestConfig.put("show_login_default", "1");
            s.guestConfig.put("support_guest", "1");
            s.guestConfig.put("login_list", "1,2,3");
            s.guestConfig.put("regist_default", "1");
            s.guestConfig.put("upgrade_default", "1");
            s.guestConfig.put("allow_guest_pay", "1");
            s.guestConfig.put("dont_need_notify_cp", "0");
            s.guestConfig.put("gray_mode", "0");
            String base = s.baseUrl();
            s.exitAds.add(new JSONObject().put("type", 1).put("data", new JSONArray().put(
                    game(base, "Harbor Tales", "A port town to build up.", "videoPoster", 1))));
            JSONArray three = new JSONArray();
            three.put(game(base, "Sky Relay", "Pass the torch across floating isles.", "icon", 2));
            three.put(game(base, "Mole Mine", "Dig, sort and trade gems.", "icon", 3));
            three.put(game(base, "Pocket Chess", "Short games of chess.", "icon", 4));
            s.exitAds.add(new JSONObject().put("type", 2).put("data", three));
            s.exitAds.add(new JSONObject().put("type", 3).put("url", base + "/web/exit.html"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.on(1, ProtocolActions::init);
        s.on(0, call -> {
            JSONObject j = GameServer.ok();
            j.put("sdk_guest_config", new JSONObject(s.guestConfig.toString()));
            return j;
        });
        s.on(14, call -> {
            JSONObject j = GameServer.ok();
            synchronized (s.errorTexts) {
                j.put("ErrorDescList", new JSONObject(s.errorTexts));
            }
            return j;
        });
        s.on(23, ProtocolActions::basicConfig);
        s.on(15, ProtocolActions::heartbeat);
        s.on(40, ProtocolActions::tags);
        s.on(202, ProtocolActions::exitAd);
        s.http("/operation/game/h5Statistics", ex -> stats(s, ex));
    }

    private static JSONObject game(String base, String name, String desc, String imageKey, int id)
            throws Exception {
        return new JSONObject().put(imageKey, base + "/static/game" + id + ".png").put("appName", name)
                .put("gameDesc", desc).put("downloadUrl", base + "/download/game" + id + ".apk");
    }

    private static String base(GameServer.Call call) {
        String host = call.headers.get("Host");
        return "http://" + (host == null ? "127.0.0.1:" + call.server.port() : host);
    }

    /** Decrypts one device field of the init body (Base64 of AES with key = IV = the client key). */
    private static String field(byte[] key, JSONObject body, String name) {
        try {
            byte[] enc = java.util.Base64.getMimeDecoder().decode(body.optString(name, ""));
            return new String(GameServer.aes(Cipher.DECRYPT_MODE, key, enc), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static JSONObject init(GameServer.Call call) throws Exception {
        GameServer s = call.server;
        byte[] key = s.unwrapSign(call.body.optString("Sign", ""));
        if (key == null || key.length != 16) {
            // the client key was wrapped with another public key: send ours, the client retries
            JSONObject j = GameServer.answer(1002, "public key changed");
            j.put("PubKey", s.publicKeyHex());
            return j;
        }
        if (!call.sessionId.isEmpty() && call.session == null) {
            // the client still holds a session this server does not know: it resets and retries
            return GameServer.answer(1003, "context reset");
        }
        String moved = s.movedGameCallPath;
        if (moved != null && !moved.equals(call.path)) {
            JSONObject j = GameServer.answer(1004, "moved");
            j.put("SdkSysBackCallUrl", base(call) + moved);
            return j;
        }
        String appKey = field(key, call.body, "AppKey");
        if (appKey.isEmpty()) {
            return GameServer.answer(1001, "AppKey absent");
        }
        GameServer.Session session = new GameServer.Session(s.newId(), key, call.appId);
        s.sessions.put(session.id, session);

        JSONObject j = GameServer.ok();
        j.put("SessionId", session.id);
        JSONObject sdk = new JSONObject();
        JSONObject baidu = new JSONObject();
        baidu.put("appid", String.valueOf(call.appId));
        baidu.put("appkey", GameServer.md5Hex(appKey.getBytes(StandardCharsets.UTF_8)));
        baidu.put("tpl", "tpl" + call.appId);
        sdk.put("sdk_baidu", baidu);
        sdk.put("sdk_91", new JSONObject().put("OpenLogin", "1"));
        sdk.put("sdk_perf", new JSONObject().put("Open", "1"));
        sdk.put("sdk_RealNameAuth", new JSONObject().put("Open", s.realNameOpen ? "1" : "0")
                .put("Force", s.realNameForce ? "1" : "0").put("CheckWay", "1"));
        sdk.put("sdk_scheme", new JSONArray().put(new JSONObject().put("scheme", "bdgame" + call.appId)));
        j.put("SdkConfig", sdk);
        j.put("KeepAliveTime", s.keepAliveMillis);
        j.put("BackCallUrl", base(call) + call.path);
        j.put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        j.put("GuideUserToBaidu", "0");
        j.put("PayUrlState", "0");
        JSONObject ver = new JSONObject();
        ver.put("BasicConfigVer", String.valueOf(s.basicConfigVer));
        ver.put("ErrorDescVer", String.valueOf(s.errorDescVer));
        ver.put("PayConfigVer", String.valueOf(s.payConfigVer));
        ver.put("RealNameAuthVer", String.valueOf(s.realNameVer));
        j.put("ConfigureVersion", ver);
        return j;
    }

    private static JSONObject basicConfig(GameServer.Call call) throws Exception {
        String page = base(call) + "/web/%s?appid=" + call.appId;
        JSONObject j = GameServer.ok();
        for (String k : new String[] {"UserBaidu", "UserDuoku", "User91", "Pay91", "PayBaidu"}) {
            j.put("GetPassword_" + k, String.format(page, "password/" + k));
        }
        j.put("BaiduPassportReigster_Url", String.format(page, "register"));
        j.put("AnnounceTimeInterval", String.valueOf(call.server.announceIntervalMinutes));
        return j;
    }

    /** Online time grows between consecutive foreground heartbeats; quitDialog once the limit is reached. */
    private static JSONObject heartbeat(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        long now = System.currentTimeMillis();
        synchronized (a) {
            if (call.body.optInt("Foreground") == 1) {
                if (a.lastBeat > 0) {
                    a.onlineMillis += now - a.lastBeat;
                }
                a.lastBeat = now;
            } else {
                a.lastBeat = 0;
            }
        }
        JSONObject j = GameServer.ok();
        j.put("OnlineTime", a.onlineMillis / 1000);
        j.put("quitDialog", a.onlineLimitMillis > 0 && a.onlineMillis >= a.onlineLimitMillis);
        return j;
    }

    private static JSONObject tags(GameServer.Call call) throws Exception {
        JSONArray list = call.body.optJSONArray("TAGLIST");
        if (list == null) {
            return GameServer.answer(-1, "TAGLIST absent");
        }
        boolean expired = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject tag = list.getJSONObject(i);
            String token = tag.optString("AccessToken", "");
            if (!token.isEmpty() && call.server.accountForToken(token) == null) {
                expired = true;
            }
            call.server.tags.add(tag);
        }
        return expired ? GameServer.answer(40100, "access token expired") : GameServer.ok();
    }

    /** The next ad of the catalogue after PreviousTag; no ad for an unknown player. */
    private static JSONObject exitAd(GameServer.Call call) throws Exception {
        GameServer s = call.server;
        JSONObject j = GameServer.ok();
        if (call.account() == null || s.exitAds.isEmpty()) {
            return j;
        }
        int prev;
        try {
            prev = Integer.parseInt(call.body.optString("PreviousTag", "-1"));
        } catch (NumberFormatException e) {
            prev = -1;
        }
        int next = Math.floorMod(prev + 1, s.exitAds.size());
        JSONObject ad = s.exitAds.get(next);
        for (java.util.Iterator<String> it = ad.keys(); it.hasNext(); ) {
            String k = it.next();
            j.put(k, ad.get(k));
        }
        j.put("NextTag", String.valueOf(next));
        return j;
    }

    private static void stats(GameServer s, HttpExchange ex) throws java.io.IOException {
        Map<String, String> form = GameServer.form(ex);
        String result = "error";
        try {
            JSONObject j = new JSONObject(form.get("json"));
            if (j.has("actionID")) {
                s.reports.add(j);
                result = "ok";
            }
        } catch (Exception e) {
            result = "error";
        }
        GameServer.reply(ex, 200, "application/json",
                ("{\"result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8));
    }
}
