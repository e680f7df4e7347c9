package h5.sgs.stub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the game server's account actions (login area), on GameServer:
 * 0 guest config (+ the first guest login), 2 passport (BDUSS) login, 9 logout, 46 auto-login
 * sign login, 62 guest login, 68 access-token login, 10 send a phone code, 11 bind / change the
 * phone, 18 security info (sends a code to the bound phone), 19 check that code, 55 real-name
 * state; and the plain pages of the sign-in service (password, security, pay password, real name).
 *
 * Accounts are GameServer.Account: a passport user gets one game account (extra "passportUid");
 * a guest that signs in with a passport user it has not met is upgraded in place (same account,
 * no longer a guest), and one whose passport user already has an account gets 80011. Every login
 * issues a new AccessToken and a new auto-login sign (extra "sign"), which alone signs in again
 * (46 / 62). A code sent to a phone (10, 18) is the one that binds it (11, 19); the phone's inbox is
 * smsInbox(phone). A real name sent on the real-name page is stored for that account with its ID
 * number (extras "realName", "idNumber"); the real-name state (IsRealNameAuth) comes from the birth
 * date in that ID number (realNameState). The play time left (AntiAddictionTime) is each account's
 * own: its onlineLimitMillis less its onlineMillis.
 */
public final class LoginActions {

    private static final Map<GameServer, LoginActions> ALL = new ConcurrentHashMap<GameServer, LoginActions>();

    private final GameServer s;
    private final SecureRandom random = new SecureRandom();
    /** The account signed in on each session (the device), cleared by logout. */
    private final Map<String, String> sessionUser = new ConcurrentHashMap<String, String>();
    /** phone -> the last code sent to it and not used yet. */
    private final Map<String, String> inbox = new ConcurrentHashMap<String, String>();
    /** When set, guests are told to upgrade (IsGuestForbid of the login answers). */
    public volatile boolean forbidGuests = false;

    private LoginActions(GameServer s) {
        this.s = s;
    }

    public static LoginActions of(GameServer s) {
        return ALL.get(s);
    }

    static void register(GameServer s) {
        final LoginActions a = new LoginActions(s);
        ALL.put(s, a);
        s.on(0, a::guestConfig);
        s.on(2, a::bdussLogin);
        s.on(9, a::logout);
        s.on(46, a::signLogin);
        s.on(62, a::signLogin);
        s.on(68, a::accessTokenLogin);
        s.on(10, a::sendPhoneCode);
        s.on(11, a::bindPhone);
        s.on(18, a::securityInfo);
        s.on(19, a::verifySecurityCode);
        s.on(55, a::realName);
        s.http("/wp/wappassword", ex -> page(ex, "Change password", "<form method=\"post\">"
                + "<input name=\"old\" type=\"password\"><input name=\"new\" type=\"password\">"
                + "<button>OK</button></form>"));
        s.http("/wp/security", ex -> page(ex, "Account security", "<p>Bound phone, password and devices.</p>"));
        s.http("/storemobile/SDKV3/PayPwd/reSet.shtml", ex -> page(ex, "Reset pay password",
                "<form method=\"post\"><input name=\"pwd\" type=\"password\"><button>OK</button></form>"));
        s.http("/web/realname", ex -> realNamePage(a, ex));
    }

    /** The last code sent to this phone and not used yet (what its owner reads), or null. */
    public String smsInbox(String phone) {
        return inbox.get(phone);
    }

    // ---- logins ----

    private JSONObject guestConfig(GameServer.Call call) throws Exception {
        JSONObject j = GameServer.ok();
        j.put("sdk_guest_config", new JSONObject(s.guestConfig.toString()));
        if ("true".equals(call.body.optString("isGuestFirstLogin"))) {
            GameServer.Account guest = s.addAccount(call.body.optString("userName", "guest"), null);
            guest.guest = true;
            guest.nickname = guest.name;
            j.put("guest_login_result", loginAnswer(call, guest));
        }
        return j;
    }

    private JSONObject bdussLogin(GameServer.Call call) throws Exception {
        String passportUid = call.body.optString("Uid", "");
        String bduss = call.body.optString("BDUSS", "");
        if (passportUid.isEmpty() || bduss.isEmpty()) {
            return GameServer.answer(36001, "passport sign-in is not valid");
        }
        GameServer.Account account = byPassportUid(passportUid);
        GameServer.Account current = sessionAccount(call);
        if (current != null && current.guest) {
            if (account != null) {
                return GameServer.answer(80011, "this account is already used by another player");
            }
            account = current;
            account.guest = false;
        } else if (account == null) {
            account = s.addAccount(null, null);
        }
        account.name = call.body.optString("UserName", account.name);
        account.extra.put("passportUid", passportUid);
        account.extra.put("bduss", bduss);
        if (account.name != null && account.name.matches("1[0-9]{10}") && account.phone == null) {
            account.phone = account.name;
        }
        return loginAnswer(call, account);
    }

    private JSONObject accessTokenLogin(GameServer.Call call) throws Exception {
        call.requireAccount();
        return bdussLogin(call);
    }

    /** 46 and 62: the account's id and its last auto-login sign. */
    private JSONObject signLogin(GameServer.Call call) throws Exception {
        GameServer.Account a = s.accounts.get(call.body.optString("AccountIDValue", ""));
        String sign = call.action == 62 ? call.body.optString("guestAutoLoginSign")
                : call.body.optString("AutoLoginSign");
        if (a == null || sign.isEmpty() || !sign.equals(a.extra.optString("sign"))) {
            return GameServer.answer(36002, "sign-in has expired, please sign in again");
        }
        if (call.action == 62 && !a.guest) {
            return GameServer.answer(36003, "not a guest account");
        }
        return loginAnswer(call, a);
    }

    private JSONObject logout(GameServer.Call call) throws Exception {
        String token = call.body.optString("AccessToken", "");
        String uid = s.tokens.remove(token);
        if (uid != null && uid.equals(sessionUser.get(call.sessionId))) {
            sessionUser.remove(call.sessionId);
        }
        return GameServer.ok();
    }

    private JSONObject loginAnswer(GameServer.Call call, GameServer.Account a) throws Exception {
        String sign = s.newId();
        a.extra.put("sign", sign);
        sessionUser.put(call.sessionId, a.uid);
        String passportUid = a.extra.optString("passportUid", "");
        JSONObject j = GameServer.ok();
        j.put("Uid", a.uid);
        j.put("AccountID", a.uid);
        j.put("AutoLoginSign", sign);
        j.put("AccessToken", s.issueToken(a));
        j.put("UserName", a.name == null ? "" : a.name);
        j.put("DisplayName", a.nickname != null ? a.nickname : a.name == null ? "" : a.name);
        j.put("HasPhoneNum", a.phone == null ? "0" : "1");
        j.put("IsGuest", a.guest ? "1" : "0");
        j.put("BaiduOauthID", passportUid);
        j.put("Baidu_AccessToken", passportUid.isEmpty() ? "" : GameServer.md5Hex(
                (passportUid + a.extra.optString("bduss")).getBytes(StandardCharsets.UTF_8)));
        j.put("Ueda", s.newId());
        j.put("OnlineTime", a.onlineMillis / 1000);
        j.put("IsRealNameAuth", realNameState(a));
        j.put("AntiAddictionTime", secondsLeft(a));
        if (a.guest && forbidGuests) {
            j.put("IsGuestForbid", "1");
        }
        return j;
    }

    private GameServer.Account byPassportUid(String passportUid) {
        for (GameServer.Account a : s.accounts.values()) {
            if (passportUid.equals(a.extra.optString("passportUid"))) {
                return a;
            }
        }
        return null;
    }

    private GameServer.Account sessionAccount(GameServer.Call call) {
        String uid = call.sessionId.isEmpty() ? null : sessionUser.get(call.sessionId);
        return uid == null ? null : s.accounts.get(uid);
    }

    // ---- phone ----

    private String sendCode(String phone) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        // No text message is sent here: the six-digit code is only kept in inbox, where smsInbox
        // reads it, whereas a real phone-code service texts the code to the number.
        inbox.put(phone, code.toString());
        return code.toString();
    }

    private boolean takeCode(String phone, String code) {
        return phone != null && code != null && !code.isEmpty() && inbox.remove(phone, code);
    }

    /** SecurityType 0 bind, 1 bind with a mail code (not kept here: refused), 2 change the phone. */
    private JSONObject sendPhoneCode(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        String phone = call.body.optString("PhoneNo", "");
        String type = call.body.optString("SecurityType", "0");
        if (!phone.matches("1[0-9]{10}")) {
            return GameServer.answer(11001, "phone number is not valid");
        }
        GameServer.Account owner = s.accountByName(phone);
        if (owner != null && owner != a) {
            return GameServer.answer(11002, "this phone is bound to another account");
        }
        if ("0".equals(type) && a.phone != null) {
            return GameServer.answer(11003, "a phone is bound already");
        }
        if ("1".equals(type) || ("2".equals(type)
                && !call.body.optString("SecurityCode", "-").equals(a.extra.optString("verifiedCode")))) {
            return GameServer.answer(11004, "the old phone is not verified");
        }
        sendCode(phone);
        return GameServer.ok();
    }

    private JSONObject bindPhone(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        String phone = call.body.optString("PhoneNo", "");
        String type = call.body.optString("SecurityType", "0");
        if ("2".equals(type) && !call.body.optString("SecurityCode", "-").equals(a.extra.optString("verifiedCode"))) {
            return GameServer.answer(11004, "the old phone is not verified");
        }
        if (!takeCode(phone, call.body.optString("PhoneCode"))) {
            return GameServer.answer(11005, "verification code is wrong");
        }
        a.phone = phone;
        a.extra.remove("verifiedCode");
        return GameServer.ok();
    }

    private JSONObject securityInfo(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        if (a.phone == null) {
            return GameServer.answer(11006, "no phone is bound");
        }
        sendCode(a.phone);
        JSONObject j = GameServer.ok();
        j.put("SecurityInfo", a.phone.substring(0, 3) + "****" + a.phone.substring(7));
        return j;
    }

    private JSONObject verifySecurityCode(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        String code = call.body.optString("SecurityCode");
        if (a.phone == null || !takeCode(a.phone, code)) {
            return GameServer.answer(11005, "verification code is wrong");
        }
        a.extra.put("verifiedCode", code);
        return GameServer.ok();
    }

    // ---- real name ----

    private JSONObject realName(GameServer.Call call) throws Exception {
        GameServer.Account a = call.requireAccount();
        String state = realNameState(a);
        boolean done = !"0".equals(state);
        String oauthId = a.extra.optString("passportUid", "");
        JSONObject j = GameServer.ok();
        j.put("IsRealNameAuth", state);
        j.put("BaiduOauthID", oauthId.isEmpty() ? "guest_" + a.uid : oauthId);
        j.put("AuthInfo", done ? "verified" : "not verified");
        j.put("RealNameAuthUrl", "http://" + host(call) + "/web/realname");
        j.put("IsEnterCashier", done ? "0" : "1");
        j.put("AntiAddictionTime", secondsLeft(a));
        return j;
    }

    /** Seconds of play left: the account's limit less its time played (0 = no limit, or none left). */
    private static long secondsLeft(GameServer.Account a) {
        return a.onlineLimitMillis > 0 ? Math.max(0, a.onlineLimitMillis - a.onlineMillis) / 1000 : 0;
    }

    /**
     * IsRealNameAuth from the age of the ID number's birth date (digits 7 to 14, yyyyMMdd): 0 not
     * verified, 2 adult (18 or older), 3 a minor under 8, 4 from 8 to 15, 5 aged 16 or 17.
     */
    private static String realNameState(GameServer.Account a) {
        int age = age(a.extra.optString("idNumber"));
        return age < 0 ? "0" : age >= 18 ? "2" : age < 8 ? "3" : age < 16 ? "4" : "5";
    }

    /** Full years since the birth date in an ID number; -1 when it holds no date. */
    private static int age(String idNumber) {
        try {
            return Period.between(LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE),
                    LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** GET: the form; POST (token, name, id number): stores the real name and ID number for the token's account. */
    private static void realNamePage(LoginActions a, com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            page(ex, "Real-name authentication", "<form method=\"post\"><input name=\"name\">"
                    + "<input name=\"idNumber\"><button>OK</button></form>");
            return;
        }
        Map<String, String> form = GameServer.form(ex);
        GameServer.Account account = a.s.accountForToken(form.get("accessToken"));
        String name = form.get("name");
        String id = form.get("idNumber");
        JSONObject j;
        try {
            if (account == null) {
                j = GameServer.answer(18, "sign-in has expired");
            } else if (name == null || name.trim().isEmpty() || id == null || !id.matches("[0-9]{17}[0-9Xx]") || age(id) < 0) {
                j = GameServer.answer(55001, "name or id number is not valid");
            } else {
                account.extra.put("realName", name.trim());
                account.extra.put("idNumber", id);
                j = GameServer.ok();
                j.put("ResultCode", "0");
                j.put("IsRealNameAuth", realNameState(account));
                j.put("BaiduOauthID", account.extra.optString("passportUid", "guest_" + account.uid));
                j.put("AuthInfo", "verified");
                j.put("RealNameAuthUrl", "");
                j.put("IsEnterCashier", "0");
                j.put("AntiAddictionTime", String.valueOf(secondsLeft(account)));
            }
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        GameServer.reply(ex, 200, "application/json", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String host(GameServer.Call call) {
        String host = call.headers.get("Host");
        return host == null ? "127.0.0.1:" + call.server.port() : host;
    }

    /** A plain HTML page of the stand-in: the title as heading, then the body (also PayActions' pages). */
    static void page(com.sun.net.httpserver.HttpExchange ex, String title, String body) throws java.io.IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        GameServer.reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
