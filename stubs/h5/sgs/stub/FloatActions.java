package h5.sgs.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN (part of GameServer, the game's SDK server): the float icon's operation services, answered
 * from the account of the access token: action 200 (OperateRequest: the account's float page,
 * announcement and further pages, its unread count), 201 (UploadDataRequest: the data is kept with the
 * account), the bubble posts (/operation/bubble/getBubbleInfo: the account's bubble text for the trigger
 * 1 login / 3 online-time limit, each post kept in bubblePosts for a test to read back; /operation/bubble/getBubbleConfig: its online-time limit in seconds), the
 * pay-success banner post (/operation/banner/getBannerInfo: the account's banner items, each a
 * resourceUrl image and a resourceClickUrl; an unknown token answers status 1), and
 * the images that exit ads and banners name (/static/NAME.png: a small PNG in a colour made from NAME).
 * Account.extra keys it reads: "unread" (int), "announceUrl", "pages" (array of urls), "bubble1",
 * "bubble3" (texts), "banners" (array of banner items; two of the stand-in's images when unset);
 * it writes "uploads" (array).
 */
public final class FloatActions {

    /** The bubble-info posts received ({"accessToken", "bubbleTriggerTime", "status"}), newest last. */
    public static final List<JSONObject> bubblePosts = Collections.synchronizedList(new ArrayList<JSONObject>());

    private FloatActions() {
    }

    static void register(final GameServer s) {
        s.on(200, FloatActions::operate);
        s.on(201, FloatActions::upload);
        s.http("/operation/bubble/getBubbleInfo", ex -> bubbleInfo(s, ex));
        s.http("/operation/bubble/getBubbleConfig", ex -> bubbleConfig(s, ex));
        s.http("/operation/banner/getBannerInfo", ex -> bannerInfo(s, ex));
        s.http("/static/", FloatActions::image);
    }

    private static JSONObject operate(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        String base = call.server.baseUrl();
        JSONObject j = GameServer.ok();
        j.put("OperateUrl", base + "/web/profile.html?uid=" + a.uid);
        // the stand-in's pages have a landscape layout
        j.put("Screen_Landscape_Flag", 1);
        j.put("AnnounceUrl", a.extra.optString("announceUrl", base + "/web/announce.html"));
        JSONArray pages = a.extra.optJSONArray("pages");
        if (pages != null) {
            j.put("MultipleUrls", pages);
        }
        j.put("UnRead", a.extra.optInt("unread", 0));
        return j;
    }

    private static JSONObject upload(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        synchronized (a.extra) {
            JSONArray uploads = a.extra.optJSONArray("uploads");
            if (uploads == null) {
                uploads = new JSONArray();
                a.extra.put("uploads", uploads);
            }
            uploads.put(call.body.optString("Data"));
        }
        return GameServer.ok();
    }

    private static void bubbleInfo(GameServer s, HttpExchange ex) throws IOException {
        Map<String, String> form = GameServer.form(ex);
        GameServer.Account a = s.accountForToken(form.get("accessToken"));
        JSONObject j = new JSONObject();
        try {
            if (a == null) {
                j.put("status", 1).put("statusInfo", "invalid accessToken");
            } else {
                String trigger = form.get("bubbleTriggerTime");
                String text = a.extra.optString("bubble" + trigger, "3".equals(trigger)
                        ? "You have played for a while, " + a.name + ". Take a break."
                        : "Welcome back, " + a.name + "!");
                j.put("status", 0).put("statusInfo", "success").put("data", new JSONObject().put("resourceName", text));
            }
            bubblePosts.add(new JSONObject().put("accessToken", form.get("accessToken"))
                    .put("bubbleTriggerTime", form.get("bubbleTriggerTime")).put("status", j.getInt("status")));
        } catch (Exception e) {
            throw new IOException(e);
        }
        GameServer.reply(ex, 200, "application/json", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void bubbleConfig(GameServer s, HttpExchange ex) throws IOException {
        Map<String, String> form = GameServer.form(ex);
        GameServer.Account a = s.accountForToken(form.get("accessToken"));
        JSONObject j = new JSONObject();
        try {
            if (a == null) {
                j.put("status", 1).put("statusInfo", "invalid accessToken");
            } else {
                long limit = a.onlineLimitMillis > 0 ? a.onlineLimitMillis / 1000 : 900;
                j.put("status", 0).put("statusInfo", "success").put("data", new JSONObject().put("onlineTimeLimit", limit));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        GameServer.reply(ex, 200, "application/json", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void bannerInfo(GameServer s, HttpExchange ex) throws IOException {
        GameServer.Account a = s.accountForToken(GameServer.form(ex).get("accessToken"));
        JSONObject j = new JSONObject();
        try {
            if (a == null) {
                j.put("status", 1).put("statusInfo", "invalid accessToken");
            } else {
                JSONArray items = a.extra.optJSONArray("banners");
                if (items == null) {
                    items = new JSONArray();
                    for (int i = 1; i <= 2; i++) {
                        items.put(new JSONObject().put("resourceUrl", s.baseUrl() + "/static/banner" + i + ".png")
                                .put("resourceClickUrl", s.baseUrl() + "/web/banner" + i + ".html?uid=" + a.uid));
                    }
                }
                j.put("status", 0).put("statusInfo", "success").put("data", items);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        GameServer.reply(ex, 200, "application/json", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith(".png")) {
            GameServer.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        GameServer.reply(ex, 200, "image/png", png(64, 48, path.hashCode() | 0xff000000));
    }

    /** A solid width x height RGB PNG. */
    static byte[] png(int width, int height, int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(argb >> 16);
                raw.write(argb >> 8);
                raw.write(argb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater());
        raw.writeTo(z);
        z.close();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
