package h5.sgs.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the game server's cash actions (pay area), on GameServer's cash endpoint:
 * 300 the pay channel list, 301 balances (BalanceType 0 platform coin, 1 Kubi, 2 91 beans) with the
 * account's vouchers, 302 coin recharge history, 303 consumption history, 304 / 305 one order's
 * status (by cash serial / by the game's order serial; BackgroundUrl is the result page a test set for
 * that game order, served at /cash/result), 306 the cashier's set-up of the pay password (stored
 * when the account has none), 368 the check of it (the 91-bean password dialog), 350 / 365 /
 * 366 paying from the coin / 91-bean / Kubi balance, 369 paying with a voucher that covers the
 * order, 352 AliPay, 354 Mo9, 355 Tencent WAP, 386 WeChat (isH5 for an account a test put in weChatH5:
 * the H5 pay page /cash/h5pay), 389 QQ wallet orders, 361 recharge card and 362 game card payments, 371
 * notices and 374 cashier activities. PayPasswordSet answers 2 once a password is set, else 1 for
 * a coin balance above 0 (the cashier asks to set one), else 0.
 *
 * Everything is kept per account. Billing answers unpaid: balances are 0, no voucher is held, and
 * an order placed for an outside payment (AliPay, WeChat, QQ wallet, Mo9, Tencent) stays unpaid
 * (OrderStatus 0) unless a test's own call (GameServer.setPaid, credit, addVoucher) changes it. A
 * card payment is charged only from a card a test added (addCard) with its right password and
 * enough value; any other card fails the order (OrderStatus 2). A balance payment succeeds only when
 * the balance covers it, and takes it off the balance.
 */
public final class PayActions {

    private static final Map<GameServer, PayActions> ALL = new ConcurrentHashMap<GameServer, PayActions>();

    private final GameServer s;
    /** The PaymentChannel list of action 300 (the test may replace it). */
    public volatile JSONArray channels = defaultChannels();
    /** uid -> vouchers (VouchersList items, VouchersMoney in cents). */
    private final Map<String, List<JSONObject>> vouchers = new ConcurrentHashMap<String, List<JSONObject>>();
    /** uid -> pay password (absent: none set). */
    public final Map<String, String> payPasswords = new ConcurrentHashMap<String, String>();
    /** card number -> {password, value in cents}. */
    private final Map<String, Object[]> cards = new ConcurrentHashMap<String, Object[]>();
    /** uid -> coin recharges (OrderList items of action 302). */
    private final Map<String, List<JSONObject>> recharges = new ConcurrentHashMap<String, List<JSONObject>>();
    /** The game's order serial -> the result page its order status names (resultPage). */
    private final Map<String, String> resultPages = new ConcurrentHashMap<String, String>();
    /** The uids whose WeChat orders are answered isH5, with the H5 pay page (a test adds them). */
    public final java.util.Set<String> weChatH5 = ConcurrentHashMap.newKeySet();

    private PayActions(GameServer s) {
        this.s = s;
    }

    public static PayActions of(GameServer s) {
        return ALL.get(s);
    }

    static void register(GameServer s) {
        final PayActions a = new PayActions(s);
        ALL.put(s, a);
        s.on(300, call -> {
            JSONObject j = GameServer.ok();
            j.put("PaymentChannel", new JSONArray(a.channels.toString()));
            return j;
        });
        s.on(301, a::balance);
        s.on(302, a::rechargeHistory);
        s.on(303, a::consumeHistory);
        s.on(304, call -> a.orderStatus(call, "CashOrderSerial"));
        s.on(305, call -> a.orderStatus(call, "CooperatorOrderSerial"));
        s.on(306, a::setPassword);
        s.on(368, a::checkPassword);
        s.on(350, call -> a.balancePay(call, ""));
        s.on(365, call -> a.balancePay(call, ":bean91"));
        s.on(366, call -> a.balancePay(call, ":kubi"));
        s.on(369, a::voucherPay);
        s.on(352, call -> a.outsideOrder(call, "AliPay"));
        s.on(354, call -> a.outsideOrder(call, "Mo9"));
        s.on(355, call -> a.outsideOrder(call, "TencentWap"));
        s.on(386, call -> a.outsideOrder(call, "WeixinWallet"));
        s.on(389, call -> a.outsideOrder(call, "QQWallet"));
        s.on(361, call -> a.cardPay(call, "RechargeCard"));
        s.on(362, call -> a.cardPay(call, "GameCard"));
        s.on(371, call -> {
            JSONObject j = GameServer.ok();
            j.put("AnnounceList", new JSONArray());
            return j;
        });
        s.on(374, call -> {
            call.requireAccount();
            JSONObject j = GameServer.ok();
            j.put("ActivityList", new JSONArray());
            return j;
        });
        s.http("/cash/result", ex -> a.servePage(ex, "Pay result"));
        s.http("/cash/h5pay", ex -> a.servePage(ex, "WeChat pay"));
    }

    // ---- what a test may set ----

    /** The order status of this game order names its result page; returns the page's URL. */
    public String resultPage(String cooperatorOrderSerial) {
        String url = s.baseUrl() + "/cash/result?order=" + cooperatorOrderSerial;
        resultPages.put(cooperatorOrderSerial, url);
        return url;
    }

    /** Gives the account a voucher worth cents; its ActionInfo is what pays with it. */
    public JSONObject addVoucher(String uid, long cents, String name) throws Exception {
        JSONObject v = new JSONObject();
        v.put("VouchersMoney", cents);
        v.put("ExpireTime", "2099-12-31");
        v.put("ActionInfo", "V" + s.newId());
        v.put("VoucherType", 3);
        v.put("VoucherName", name);
        v.put("UseType", "0");
        v.put("AboutToExpire", "0");
        v.put("AbleUser", "0");
        v.put("DiffConditionMoney", "0");
        v.put("conditionAvalibleDesc", name);
        v.put("platform", false);
        vouchersOf(uid).add(v);
        return v;
    }

    /** Offers only the coin balance and these channels (ids of the default list). */
    public void offer(String... ids) throws Exception {
        JSONArray all = defaultChannels();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String id = all.getJSONObject(i).getString("ID");
            if ("BaiduBeanPay".equals(id) || java.util.Arrays.asList(ids).contains(id)) {
                kept.put(all.getJSONObject(i));
            }
        }
        channels = kept;
    }

    /** The vouchers the account still holds. */
    public List<JSONObject> vouchers(String uid) {
        return new ArrayList<JSONObject>(vouchersOf(uid));
    }

    /** A card that can pay up to valueCents with this password. */
    public void addCard(String cardNo, String password, long valueCents) {
        cards.put(cardNo, new Object[] {password, valueCents});
    }

    /** Recharges the coin balance and records it in the recharge history. */
    public void recharge(String uid, long cents, String channel) throws Exception {
        s.credit(uid, cents);
        JSONObject r = new JSONObject();
        r.put("OrderType", 1);
        r.put("OrderSerial", "R" + s.newId().substring(0, 12));
        r.put("Amount", yuan(cents));
        r.put("StartDateTime", new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date()));
        r.put("Channel", channel);
        r.put("OrderMoney", yuan(cents));
        r.put("ItemName", "");
        synchronized (recharges) {
            List<JSONObject> list = recharges.get(uid);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<JSONObject>());
                recharges.put(uid, list);
            }
            list.add(r);
        }
    }

    // ---- actions ----

    private JSONObject balance(GameServer.Call call) throws Exception {
        GameServer.Account account = call.requireAccount();
        String type = call.body.optString("BalanceType", "0");
        String key = "1".equals(type) ? ":kubi" : "2".equals(type) ? ":bean91" : "";
        JSONObject j = GameServer.ok();
        j.put("AccountMoney", yuan(s.balance(account.uid + key)));
        j.put("VoucherIsSupFloat", 1);
        j.put("KudianSupFloat", 1);
        if ("0".equals(type)) {
            j.put("VouchersList", new JSONArray(vouchersOf(account.uid).toString()));
        }
        j.put("KudianList", new JSONArray());
        boolean hasPassword = payPasswords.containsKey(account.uid);
        // 2 a password guards the balance; 1 the coin balance has money and no password: set one; 0 none.
        j.put("PayPasswordSet", hasPassword ? 2 : "0".equals(type) && s.balance(account.uid) > 0 ? 1 : 0);
        return j;
    }

    private JSONObject setPassword(GameServer.Call call) throws Exception {
        GameServer.Account account = call.requireAccount();
        String password = call.body.optString("PayPassword");
        if (password.isEmpty() || payPasswords.putIfAbsent(account.uid, password) != null) {
            return GameServer.answer(306001, "A pay password is already set.");
        }
        return GameServer.ok();
    }

    private JSONObject checkPassword(GameServer.Call call) throws Exception {
        GameServer.Account account = call.requireAccount();
        String expected = payPasswords.get(account.uid);
        if (expected == null || !expected.equals(call.body.optString("PayPassword"))) {
            return GameServer.answer(306001, "Wrong pay password.");
        }
        return GameServer.ok();
    }

    private JSONObject balancePay(GameServer.Call call, String balanceKey) throws Exception {
        GameServer.Account account = call.requireAccount();
        long amount = payAmount(call.body);
        String key = account.uid + balanceKey;
        long balance = s.balance(key);
        if (amount <= 0 || balance < amount) {
            return GameServer.answer(350001, "Balance not enough.");
        }
        s.balances.put(key, balance - amount);
        GameServer.Order order = newOrder(call, account, balanceKey.isEmpty() ? "BaiduBean" : balanceKey.substring(1));
        order.status = "paid";
        JSONObject j = GameServer.ok();
        j.put("CashOrderSerial", order.id);
        j.put("AccountMoney", yuan(balance - amount));
        return j;
    }

    private JSONObject voucherPay(GameServer.Call call) throws Exception {
        GameServer.Account account = call.requireAccount();
        long total = Long.parseLong(call.body.optString("TotalAmount", "0"));
        JSONObject voucher = heldVoucher(account.uid, call.body.optString("ActionInfo"));
        if (voucher == null || voucher.getLong("VouchersMoney") < total) {
            return GameServer.answer(369001, "No voucher covers this order.");
        }
        vouchersOf(account.uid).remove(voucher);
        GameServer.Order order = newOrder(call, account, "VoucherPay");
        order.status = "paid";
        JSONObject j = GameServer.ok();
        j.put("CashOrderSerial", order.id);
        return j;
    }

    private JSONObject outsideOrder(GameServer.Call call, String channel) throws Exception {
        GameServer.Account account = call.requireAccount();
        long amount = payAmount(call.body);
        if (amount <= 0) {
            return GameServer.answer(352001, "Amount invalid.");
        }
        GameServer.Order order = newOrder(call, account, channel);
        JSONObject j = GameServer.ok();
        j.put("CashOrderSerial", order.id);
        switch (channel) {
            case "AliPay":
                // This order string carries no sign or sign_type, unlike Alipay's app-pay order
                // strings, which the merchant signs before the client hands them to the Alipay
                // SDK.
                j.put("Parameter", "out_trade_no=\"" + order.id + "\"&total_amount=\"" + yuan(amount)
                        + "\"&subject=\"" + call.body.optString("MerchandiseName") + "\"");
                break;
            case "WeixinWallet": {
                JSONObject p = new JSONObject();
                p.put("appid", "wxstandin");
                p.put("partnerid", "1900000109");
                p.put("prepayid", "wx" + order.id);
                p.put("noncestr", s.newId().substring(0, 16));
                p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                p.put("package", "Sign=WXPay");
                // This sign is only the MD5 of the order id, unlike WeChat Pay, whose app-pay sign
                // is computed over these payment fields together with the merchant's API key.
                p.put("sign", GameServer.md5Hex(order.id.getBytes("UTF-8")));
                boolean h5 = weChatH5.contains(account.uid);
                if (h5) {
                    p = new JSONObject().put("url", s.baseUrl() + "/cash/h5pay?serial=" + order.id);
                }
                j.put("Parameter", p.toString());
                j.put("isH5", h5);
                break;
            }
            case "QQWallet": {
                JSONObject p = new JSONObject();
                p.put("appId", "1105000000");
                p.put("tokenId", "tk" + order.id);
                p.put("pubAcc", "");
                p.put("nonce", s.newId().substring(0, 16));
                p.put("timeStamp", System.currentTimeMillis() / 1000);
                p.put("bargainorId", "1900000110");
                p.put("sig", GameServer.md5Hex(order.id.getBytes("UTF-8")));
                p.put("sigType", "HMAC-SHA1");
                j.put("Parameter", p.toString());
                break;
            }
            default:
                j.put("JumpURL", s.baseUrl() + "/cash/wap?serial=" + order.id);
                break;
        }
        return j;
    }

    private JSONObject cardPay(GameServer.Call call, String channel) throws Exception {
        GameServer.Account account = call.requireAccount();
        long amount = payAmount(call.body);
        GameServer.Order order = newOrder(call, account, channel);
        Object[] card = cards.get(call.body.optString("CardNo"));
        if (card != null && card[0].equals(call.body.optString("CardPwd")) && (Long) card[1] >= amount && amount > 0) {
            cards.put(call.body.optString("CardNo"), new Object[] {card[0], (Long) card[1] - amount});
            order.status = "paid";
        } else {
            order.status = "failed";
            order.info.put("StatusMsg", "Card number or password invalid.");
        }
        JSONObject j = GameServer.ok();
        j.put("CashOrderSerial", order.id);
        return j;
    }

    private JSONObject orderStatus(GameServer.Call call, String key) throws Exception {
        GameServer.Account account = call.requireAccount();
        String wanted = call.body.optString(key);
        for (GameServer.Order o : s.orders.values()) {
            boolean match = "CashOrderSerial".equals(key) ? o.id.equals(wanted)
                    : wanted.equals(o.info.optString("CooperatorOrderSerial"));
            if (match && o.uid.equals(account.uid)) {
                JSONObject j = GameServer.ok();
                j.put("CashOrderSerial", o.id);
                j.put("CooperatorOrderSerial", o.info.optString("CooperatorOrderSerial"));
                j.put("OrderMoney", yuan(o.amount));
                j.put("OrderStatus", statusCode(o));
                j.put("StatusMsg", statusText(o));
                j.put("PayDesc", o.info.optString("MerchandiseName"));
                j.put("BackgroundUrl", resultPages.getOrDefault(o.info.optString("CooperatorOrderSerial"), ""));
                return j;
            }
        }
        return GameServer.answer(304001, "Order not found.");
    }

    private JSONObject rechargeHistory(GameServer.Call call) throws Exception {
        GameServer.Account account = call.requireAccount();
        List<JSONObject> list = recharges.get(account.uid);
        return page(call, list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list));
    }

    private JSONObject consumeHistory(GameServer.Call call) throws Exception {
        GameServer.Account account = call.requireAccount();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (GameServer.Order o : s.orders.values()) {
            if (!o.uid.equals(account.uid)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("AppName", o.info.optString("AppName", "Game"));
            item.put("OrderType", "7");
            item.put("CashOrderSerial", o.id);
            item.put("ItemName", o.info.optString("MerchandiseName", "-"));
            item.put("Amount", yuan(o.amount));
            item.put("StartDateTime", o.info.optString("StartDateTime"));
            item.put("OrderStatus", String.valueOf(statusCode(o)));
            item.put("StateMsg", statusText(o));
            item.put("PayName", o.info.optString("Channel"));
            list.add(item);
        }
        return page(call, list);
    }

    // ---- helpers ----

    /** The result page (?order=game serial) or the H5 pay page (?serial=cash serial) of an order. */
    private void servePage(com.sun.net.httpserver.HttpExchange ex, String title) throws java.io.IOException {
        Map<String, String> q = GameServer.form(ex);
        String body = "<p>No such order.</p>";
        for (GameServer.Order o : s.orders.values()) {
            if (o.id.equals(q.get("serial")) || o.info.optString("CooperatorOrderSerial").equals(q.get("order"))) {
                body = "<p>" + o.info.optString("MerchandiseName") + " " + yuan(o.amount) + ": " + statusText(o) + "</p>";
            }
        }
        LoginActions.page(ex, title, body);
    }

    private JSONObject page(GameServer.Call call, List<JSONObject> all) throws Exception {
        int size = Math.max(1, Integer.parseInt(call.body.optString("PageSize", "20")));
        int index = Math.max(1, Integer.parseInt(call.body.optString("PageIndex", "1")));
        JSONArray items = new JSONArray();
        for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
            items.put(all.get(i));
        }
        JSONObject j = GameServer.ok();
        j.put("TotalPage", (all.size() + size - 1) / size);
        j.put("OrderList", items);
        return j;
    }

    private GameServer.Order newOrder(GameServer.Call call, GameServer.Account account, String channel) throws Exception {
        JSONObject info = new JSONObject();
        info.put("CooperatorOrderSerial", call.body.optString("CooperatorOrderSerial"));
        info.put("MerchandiseName", call.body.optString("MerchandiseName"));
        info.put("Channel", channel);
        info.put("StartDateTime", new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date()));
        return s.createOrder(account.uid, payAmount(call.body), info);
    }

    /** The part of the order the channel pays (BankAmount), or the whole TotalAmount. */
    private static long payAmount(JSONObject body) {
        long bank = parse(body.optString("BankAmount"));
        return bank > 0 ? bank : parse(body.optString("TotalAmount"));
    }

    private static long parse(String cents) {
        try {
            return Long.parseLong(cents.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static int statusCode(GameServer.Order o) {
        return "paid".equals(o.status) ? 1 : "failed".equals(o.status) ? 2 : 0;
    }

    private static String statusText(GameServer.Order o) {
        String msg = o.info.optString("StatusMsg");
        if (!msg.isEmpty()) {
            return msg;
        }
        return "paid".equals(o.status) ? "Paid" : "failed".equals(o.status) ? "Failed" : "Waiting for payment";
    }

    private JSONObject heldVoucher(String uid, String actionInfo) {
        if (actionInfo == null) {
            return null;
        }
        for (JSONObject v : vouchersOf(uid)) {
            if (actionInfo.contains(v.optString("ActionInfo"))) {
                return v;
            }
        }
        return null;
    }

    private List<JSONObject> vouchersOf(String uid) {
        synchronized (vouchers) {
            List<JSONObject> list = vouchers.get(uid);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<JSONObject>());
                vouchers.put(uid, list);
            }
            return list;
        }
    }

    static String yuan(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    private static JSONArray defaultChannels() {
        JSONArray list = new JSONArray();
        try {
            list.put(channel("BaiduBeanPay", "Baidu coin", product("BaiduBean", "11", "1001", null)));
            list.put(channel("AliPay", "AliPay", product("AliKuai", "4", "1002", null)));
            list.put(channel("WeixinWallet", "WeChat", product("WeixinWallet", "0", "1003", null)));
            list.put(channel("QQWalletPay", "QQ wallet", product("QQWallet", "0", "1004", null)));
            list.put(channel("TencentPay", "Tenpay", product("TencentWap", "6", "1005", null)));
            list.put(channel("Mo9Pay", "Mo9 credit", product("Mo9Credit", "7", "1006", null)));
            JSONObject card = product("RechargeCard", "3", "1007", null);
            card.put("BankID", "SZX");
            card.put("AmountList", "10,20,30,50,100");
            card.put("CardNoLengthLimit", "17");
            card.put("CardPswLengthLimit", "18");
            list.put(channel("RechargeCardPay", "Phone card", card));
            JSONObject game = product("GameCard", "2", "1008", null);
            game.put("BankID", "JUNNET");
            game.put("AmountList", "10,20,30,50,100");
            game.put("Ratio", "1");
            game.put("CardNoLengthLimit", "16");
            game.put("CardPswLengthLimit", "16");
            list.put(channel("GameCardPay", "Game card", game));
            list.put(channel("Bean91Pay", "91 beans", product("Bean91", "10", "1009", null)));
            list.put(channel("KubiPay", "Kubi", product("Kubi", "1", "1010", null)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static JSONObject channel(String id, String name, JSONObject product) throws Exception {
        JSONObject c = new JSONObject();
        c.put("ID", id);
        c.put("Name", name);
        c.put("Channel", new JSONArray().put(product));
        return c;
    }

    private static JSONObject product(String id, String payType, String payId, String limit) throws Exception {
        JSONObject p = new JSONObject();
        p.put("ID", id);
        p.put("Name", id);
        p.put("PayType", payType);
        p.put("PayID", payId);
        p.put("AmountLimit", limit == null ? "0.01,5000" : limit);
        p.put("QueryTime", "10");
        p.put("AmountList", "1,6,30,68,128");
        return p;
    }
}
