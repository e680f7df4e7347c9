package h5.sgs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the game's SDK server (not rebuilt here): the "game call" endpoint (UrlConfig.gameCallUrl),
 * the cash endpoint (cashCallUrl), the tag endpoint (USER_ACTION_URL), the operation endpoints the code
 * names as literals (/operation/game/call ...) and the plain HTTP endpoints (stats form post ...).
 *
 * Framing, as protocol.BaseRequest writes and reads it:
 * - request: POST of a 64-byte header (0-31 SessionId or zeros, 32-33 version, 34 encrypt type 0 plain /
 *   1 gzip / 4 AES, 35-36 action short LE, 37 checksum index, 38-41 checksum chars, 42-49 appId long LE)
 *   followed by the body (UTF-8 JSON, gzip of it, or AES/CBC with key = IV = the session's client key);
 * - answer: Base64 text of a 32-byte header (0 encrypt type, 3-6 status int LE, 7 checksum index, 8-11
 *   checksum chars = lower-case MD5 hex of the body, from the index) and the JSON body encoded like the
 *   request's. A non-zero status (2 session invalid, 18 token invalid ...) is sent as the header alone.
 * It makes its own RSA key at start; the first InitRequest (Sign made with another key) is answered
 * ResultCode 1002 with PubKey, as the code expects. Sessions, accounts, tokens, balances and orders are
 * kept in memory. Billing answers unpaid: balances start at 0 and orders stay unpaid unless a test's own
 * call (credit / setPaid) changes them.
 *
 * HOW TO ADD ACTIONS (other areas): write stubs/h5/sgs/stub/XxxActions.java with
 *     static void register(GameServer s) { s.on(46, call -> { ...; return GameServer.ok(); }); }
 * and add ONE line "XxxActions.register(this);" in registerAll() below. An Action gets a Call (action,
 * decoded JSON body, session, header appId, the server's state) and returns the answer JSON (ResultCode,
 * Result, fields); throw new GameServer.Status(code) for a header status (call.requireAccount() throws 18).
 * Plain HTTP endpoints: s.http("/path", exchange -> GameServer.reply(exchange, 200, "text/plain", bytes)).
 * Another binary endpoint path: s.protocolPath("/some/call").
 *
 * HOW A RUN STARTS IT: tests call h5.sgs.stub.TestServer.get() (src/test/java): one server per JVM on
 * 127.0.0.1, port 0; it installs StubHosts (the URL hook that sends the hosts written as literals here)
 * and points UrlConfig's URLs at this server. Outside tests: GameServer.start(port) + StubHosts.install.
 */
public final class GameServer {

    /** Answers one binary-protocol action. */
    public interface Action {
        JSONObject answer(Call call) throws Exception;
    }

    /** A header status answer (2 session invalid, 18 access token invalid ...): header only, no body. */
    public static final class Status extends Exception {
        public final int code;

        public Status(int code) {
            super("status " + code);
            this.code = code;
        }
    }

    public static final class Session {
        public final String id;
        public final byte[] clientKey;
        public final long appId;
        public final long created = System.currentTimeMillis();

        Session(String id, byte[] clientKey, long appId) {
            this.id = id;
            this.clientKey = clientKey;
            this.appId = appId;
        }
    }

    public static final class Account {
        public final String uid;
        public String name;
        public String password;
        public String phone;
        public String nickname;
        public boolean guest;
        /** Online time gathered from foreground heartbeats, and the time of the last one (0 = none). */
        public long onlineMillis;
        public long lastBeat;
        /** Online limit (0 = none); when reached, the heartbeat answers quitDialog=true. */
        public long onlineLimitMillis;
        /** Free-form fields of the areas that need more (real name, bound phone ...). */
        public final JSONObject extra = new JSONObject();

        Account(String uid) {
            this.uid = uid;
        }
    }

    public static final class Order {
        public final String id;
        public final String uid;
        public final long amount;
        public final JSONObject info;
        /** "unpaid" until a test's own call sets it paid. */
        public volatile String status = "unpaid";

        Order(String id, String uid, long amount, JSONObject info) {
            this.id = id;
            this.uid = uid;
            this.amount = amount;
            this.info = info;
        }
    }

    /** One binary request as received. */
    public static final class Call {
        public final GameServer server;
        public final String path;
        public final int action;
        public final int encryptType;
        public final long appId;
        public final JSONObject body;
        /** The known session named in the header, or null. */
        public final Session session;
        /** The header's 32 SessionId bytes as text ("" when all zero). */
        public final String sessionId;
        public final Map<String, String> headers;

        Call(GameServer server, String path, int action, int encryptType, long appId, JSONObject body,
                Session session, String sessionId, Map<String, String> headers) {
            this.server = server;
            this.path = path;
            this.action = action;
            this.encryptType = encryptType;
            this.appId = appId;
            this.body = body;
            this.session = session;
            this.sessionId = sessionId;
            this.headers = headers;
        }

        /** The account of the body's AccessToken, or null. */
        public Account account() {
            return server.accountForToken(body.optString("AccessToken", null));
        }

        /** The account of the body's AccessToken; an unknown token is answered with status 18. */
        public Account requireAccount() throws Status {
            Account a = account();
            if (a == null) {
                throw new Status(18);
            }
            return a;
        }
    }

    private final HttpServer http;
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong seq = new AtomicLong(100000);
    private final Map<Integer, Action> actions = new ConcurrentHashMap<Integer, Action>();
    private final Map<Integer, JSONObject> notices = new ConcurrentHashMap<Integer, JSONObject>();

    public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    public final Map<String, Long> balances = new ConcurrentHashMap<String, Long>();
    public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    /** What the client reported: tag lists (action 40) and stats form posts, newest last. */
    public final List<JSONObject> tags = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Server settings sent with the init answer and the config answers. */
    public volatile int errorDescVer = 1;
    public volatile int basicConfigVer = 1;
    public volatile int payConfigVer = 1;
    public volatile int realNameVer = 1;
    public volatile long keepAliveMillis = 5 * 60 * 1000L;
    public volatile long announceIntervalMinutes = 30;
    public volatile boolean realNameOpen = false;
    public volatile boolean realNameForce = false;
    /** sdk_guest_config of the guest-config answer (action 0). */
    public final JSONObject guestConfig = new JSONObject();
    /** The exit-ad catalogue (action 202), shown in turn. */
    public final List<JSONObject> exitAds = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** When set, inits arriving on another path are answered 1004 with SdkSysBackCallUrl = this path. */
    public volatile String movedGameCallPath;
    /** The error-text table (action 14): code -> text, with "Default". */
    public final Map<String, String> errorTexts = new LinkedHashMap<String, String>();

    private GameServer(int port) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024, random);
        rsa = gen.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-game-server");
            t.setDaemon(true);
            return t;
        }));
        errorTexts.put("2", "Your session has expired, please sign in again.");
        errorTexts.put("18", "Your sign-in has expired, please sign in again.");
        errorTexts.put("Default", "The server could not handle the request.");
        protocolPath("/member-union/game/call");
        protocolPath("/member-cash/game/call");
        protocolPath("/member-union/useraction/call");
        protocolPath("/operation/game/call");
        registerAll();
    }

    /** One line per area. */
    private void registerAll() {
        ProtocolActions.register(this);
        AnalyticsActions.register(this);
        HttpDnsActions.register(this);
        LoginActions.register(this);
        SpineActions.register(this);
        PayActions.register(this);
        FloatActions.register(this);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static GameServer start(int port) throws Exception {
        GameServer s = new GameServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Sets (or replaces) the answer of one action. */
    public void on(int action, Action a) {
        actions.put(action, a);
    }

    /** A plain HTTP endpoint. */
    public void http(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Another path that speaks the binary protocol. */
    public void protocolPath(String path) {
        http.createContext(path, this::serveProtocol);
    }

    /** The next answer to this action carries ErrorCode -5000 and this server-defined dialog (ErrorMsg). */
    public void notice(int action, JSONObject errorMsg) {
        notices.put(action, errorMsg);
    }

    // ---- state ----

    public Account addAccount(String name, String password) {
        Account a = new Account(String.valueOf(seq.incrementAndGet()));
        a.name = name;
        a.password = password;
        accounts.put(a.uid, a);
        return a;
    }

    public Account accountByName(String name) {
        for (Account a : accounts.values()) {
            if (name != null && (name.equals(a.name) || name.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    public String issueToken(Account a) {
        String token = newId();
        tokens.put(token, a.uid);
        return token;
    }

    public Account accountForToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : accounts.get(uid);
    }

    public long balance(String uid) {
        Long b = balances.get(uid);
        return b == null ? 0 : b;
    }

    /** Test use only: billing never credits by itself. */
    public void credit(String uid, long amount) {
        balances.put(uid, balance(uid) + amount);
    }

    public Order createOrder(String uid, long amount, JSONObject info) {
        Order o = new Order("SO" + seq.incrementAndGet(), uid, amount, info);
        orders.put(o.id, o);
        return o;
    }

    /** Test use only: orders stay unpaid otherwise. */
    public void setPaid(String orderId) {
        orders.get(orderId).status = "paid";
    }

    /** A fresh 32-character id. */
    public String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return String.format("%032x", new BigInteger(1, b));
    }

    public static JSONObject ok() {
        return answer(0, "ok");
    }

    public static JSONObject answer(int resultCode, String text) {
        JSONObject j = new JSONObject();
        try {
            j.put("ResultCode", resultCode);
            j.put("Result", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return j;
    }

    // ---- key ----

    /** The RSA modulus, hex, as PubKey. */
    public String publicKeyHex() {
        return ((RSAPublicKey) rsa.getPublic()).getModulus().toString(16);
    }

    /** Unwraps the Sign of an InitRequest; null when it was made with another key. */
    byte[] unwrapSign(String sign) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(sign);
            int block = (((RSAPublicKey) rsa.getPublic()).getModulus().bitLength() + 7) / 8;
            if (data.length == 0 || data.length % block != 0) {
                return null;
            }
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(c.doFinal(data, i, block));
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- framing ----

    public static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return c.doFinal(data);
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream g = new GZIPOutputStream(out);
        g.write(data);
        g.close();
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An answer frame: 32-byte header and body, Base64 text, as BaseRequest.handleResponse reads it. */
    public String frame(int encryptType, int status, byte[] body) {
        byte[] h = new byte[32];
        h[0] = (byte) encryptType;
        for (int i = 0; i < 4; i++) {
            h[3 + i] = (byte) (status >> (8 * i));
        }
        if (body.length > 0) {
            int r = random.nextInt(29);
            h[7] = (byte) r;
            System.arraycopy(md5Hex(body).substring(r, r + 4).getBytes(StandardCharsets.US_ASCII), 0, h, 8, 4);
        }
        byte[] all = new byte[32 + body.length];
        System.arraycopy(h, 0, all, 0, 32);
        System.arraycopy(body, 0, all, 32, body.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private void serveProtocol(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "text/plain", new byte[0]);
                return;
            }
            byte[] req = readAll(ex.getRequestBody());
            if (req.length < 64) {
                reply(ex, 400, "text/plain", new byte[0]);
                return;
            }
            int type = req[34];
            int action = (req[35] & 0xff) | ((req[36] & 0xff) << 8);
            long appId = 0;
            for (int i = 7; i >= 0; i--) {
                appId = (appId << 8) | (req[42 + i] & 0xff);
            }
            String sessionId = new String(req, 0, 32, StandardCharsets.UTF_8).replace("\0", "");
            byte[] raw = new byte[req.length - 64];
            System.arraycopy(req, 64, raw, 0, raw.length);
            if (raw.length > 0) {
                int r = req[37];
                String sum = new String(req, 38, 4, StandardCharsets.US_ASCII);
                if (r < 0 || r > 28 || !md5Hex(raw).substring(r, r + 4).equalsIgnoreCase(sum)) {
                    reply(ex, 400, "text/plain", "checksum".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            Session session = sessionId.isEmpty() ? null : sessions.get(sessionId);
            String answer;
            if (type == 4 && session == null) {
                // a body made with a key the server does not know: the session is invalid
                answer = frame(type, 2, new byte[0]);
            } else {
                byte[] plain;
                if (type == 4) {
                    plain = raw.length == 0 ? raw : aes(Cipher.DECRYPT_MODE, session.clientKey, raw);
                } else if (type == 1) {
                    plain = raw.length == 0 ? raw : readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
                } else {
                    plain = raw;
                }
                String text = new String(plain, StandardCharsets.UTF_8).trim();
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                Map<String, String> headers = new LinkedHashMap<String, String>();
                for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                    headers.put(e.getKey(), URLDecoder.decode(e.getValue().get(0), "UTF-8"));
                }
                Call call = new Call(this, ex.getRequestURI().getPath(), action, type, appId, body, session,
                        sessionId, headers);
                answer = answer(call);
            }
            reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(Call call) throws Exception {
        Action a = actions.get(call.action);
        if (a == null) {
            return frame(call.encryptType, 0, encode(call, answer(-1, "unknown action " + call.action)));
        }
        JSONObject json;
        try {
            json = a.answer(call);
        } catch (Status s) {
            return frame(call.encryptType, s.code, new byte[0]);
        }
        JSONObject dialog = notices.remove(call.action);
        if (dialog != null) {
            json.put("ErrorCode", -5000);
            json.put("ErrorMsg", dialog);
        }
        return frame(call.encryptType, 0, encode(call, json));
    }

    private byte[] encode(Call call, JSONObject json) throws Exception {
        byte[] plain = json.toString().getBytes(StandardCharsets.UTF_8);
        if (call.encryptType == 1) {
            return gzip(plain);
        }
        if (call.encryptType == 4) {
            return aes(Cipher.ENCRYPT_MODE, call.session.clientKey, plain);
        }
        return plain;
    }

    // ---- plain HTTP helpers ----

    public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    /** The fields of a form body (application/x-www-form-urlencoded) and of the query. */
    public static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }
}
