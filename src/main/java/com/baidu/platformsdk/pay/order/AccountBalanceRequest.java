/*
 * Fetches account balance details for one of three balance types and turns the JSON reply into a
 * result object. Each factory builds an anonymous subclass whose configureResult sets ratio 1 and
 * a position equal to its balance type. Each factory also sets action 301, encrypt type 4, the
 * token and the money. buildBody sends those values as strings. handleResult parses the voucher
 * list, the Kudian list, the account money and the password flag into one PriceDetail, then wraps
 * it according to balanceType: a ChannelSelection for 0, the bare PriceDetail for 1 and a
 * PayInfoHolder for 2.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PriceDetail;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceRequest extends BaseRequest<Object> {
    private String accessToken;
    /**
     * Set to 0, 1 or 2 by the factory that built the request; it decides both the BalanceType sent
     * and which object handleResult places in result.second.
     */
    private int balanceType;
    /**
     * Sent as the Money field exactly as the factory received it, converted to a decimal string.
     */
    private long money;
    /**
     * Public and never set by any factory; callers assign it directly, and buildBody reads it.
     */
    public String purchaseBaiduGoods;

    /**
     * Private, so instances come only from the factories below, each of which fills every private
     * field and the action before returning.
     */
    private AccountBalanceRequest(Context context, String key, ProtocolContext protocolContext) {
        super(context, key, protocolContext);
    }

    /**
     * Balance type 0: a successful reply becomes a ChannelSelection around a PriceDetail with
     * position 0.
     */
    public static AccountBalanceRequest newBalanceRequest(Context context,
            String accessToken, long money) {
        AccountBalanceRequest request =
                new AccountBalanceRequest(context, UrlConfig.cashCallUrl,
                        ProtocolContext.getInstance()) {
                    @Override
                    protected void configureResult(PriceDetail result) {
                        result.setRatio(1f);
                        result.setPosition(0);
                    }
                };
        // Same action and encryption as the other two factories; only balanceType and the position
        // set in configureResult differ between them.
        request.setAction((short) 301);
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.balanceType = 0;
        request.money = money;
        return request;
    }

    /**
     * Balance type 1: a successful reply is the PriceDetail itself, with position 1.
     */
    public static AccountBalanceRequest newVoucherRequest(Context context,
            String accessToken, long money) {
        AccountBalanceRequest request =
                new AccountBalanceRequest(context, UrlConfig.cashCallUrl,
                        ProtocolContext.getInstance()) {
                    @Override
                    protected void configureResult(PriceDetail result) {
                        result.setRatio(1f);
                        result.setPosition(1);
                    }
                };
        request.setAction((short) 301);
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.balanceType = 1;
        request.money = money;
        return request;
    }

    /**
     * Balance type 2: a successful reply is a PayInfoHolder around a PriceDetail with position 2.
     */
    public static AccountBalanceRequest newKudianRequest(Context context,
            String accessToken, long money) {
        AccountBalanceRequest request =
                new AccountBalanceRequest(context, UrlConfig.cashCallUrl,
                        ProtocolContext.getInstance()) {
                    @Override
                    protected void configureResult(PriceDetail result) {
                        result.setRatio(1f);
                        result.setPosition(2);
                    }
                };
        request.setAction((short) 301);
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.balanceType = 2;
        request.money = money;
        return request;
    }

    /**
     * Reads UrlConfig.cashCallUrl at each call rather than relying on the constructor argument,
     * and falls back to the base key only when that field is null or empty.
     */
    @Override
    protected String getKey() {
        if (!TextUtils.isEmpty(UrlConfig.cashCallUrl)) {
            return UrlConfig.cashCallUrl;
        }
        return super.getKey();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        // Numbers go out as strings, e.g. type 1 with money 500 becomes "BalanceType":"1" and
        // "Money":"500".
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("BalanceType", String.valueOf(balanceType));
        body.put("Money", String.valueOf(money));
        // Added only for the exact string "true", so null, empty or "TRUE" leave the key out of
        // the body.
        if ("true".equals(purchaseBaiduGoods)) {
            body.put("isPurchaseBaiduGoods", purchaseBaiduGoods);
        }
        return body;
    }

    /**
     * Empty here; each factory's anonymous subclass overrides it, and handleResult calls it after
     * both lists are parsed and before AccountMoney is converted.
     */
    protected void configureResult(PriceDetail result) {

    }

    /**
     * Parses the body only when time is 0; any other value returns true and leaves result
     * unchanged. Each failure stores a message from absentMessage or formatMessage in result.first
     * and returns false, so the first missing or malformed field decides the message.
     */
    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int time, MutablePair<String, Object> result,
            JSONObject body) {
        if (time == 0) {
            String temp = JsonUtils.getString(body, "AccountMoney");
            // A missing AccountMoney is reported before anything else, but a malformed one is only
            // detected after both lists, so list errors win over a bad number.
            if (TextUtils.isEmpty(temp)) {
                result.first = absentMessage("AccountMoney");
                return false;
            }
            temp = temp.trim();
            PriceDetail priceDetail = new PriceDetail();
            JSONArray vouchers = JsonUtils.getJSONArray(body, "VouchersList");
            // A missing or empty VouchersList is allowed and leaves channels unset. The list is
            // attached before the loop and fills in place.
            if (vouchers != null && vouchers.length() > 0) {
                List<VoucherInfo> channels = new ArrayList<VoucherInfo>();
                priceDetail.setChannels(channels);
                for (int i = 0; i < vouchers.length(); i++) {
                    JSONObject item = vouchers.optJSONObject(i);
                    // An entry that is not a JSON object rejects the whole reply rather than being
                    // skipped.
                    if (item == null) {
                        result.first = absentMessage("VouchersList");
                        return false;
                    }
                    // VouchersMoney, ExpireTime and ActionInfo are required for each voucher in
                    // this order; all fields read after VoucherType are optional and are stored as
                    // returned.
                    Number money = JsonUtils.getNumber(item, "VouchersMoney");
                    if (money == null) {
                        result.first = absentMessage("VouchersMoney");
                        return false;
                    }
                    String description = JsonUtils.getString(item, "ExpireTime");
                    if (TextUtils.isEmpty(description)) {
                        result.first = absentMessage("ExpireTime");
                        return false;
                    }
                    String pa = JsonUtils.getString(item, "ActionInfo");
                    if (TextUtils.isEmpty(pa)) {
                        result.first = absentMessage("ActionInfo");
                        return false;
                    }
                    // 1 原抵用券 2 余额抵用券 3 普通抵用券 4 充值折扣券。
                    Number number = JsonUtils.getNumber(item, "VoucherType");
                    // A missing VoucherType or a number outside 1 to 4 leaves the type null
                    // instead of failing the reply.
                    VoucherInfo.VoucherType voucherType = null;
                    if (number != null) {
                        switch (number.intValue()) {
                        case 1:
                            voucherType = VoucherInfo.VoucherType.Original_Voucher;
                            break;
                        case 2:
                            voucherType = VoucherInfo.VoucherType.Balance_Voucher;
                            break;
                        case 3:
                            voucherType = VoucherInfo.VoucherType.Normal_Voucher;
                            break;
                        case 4:
                            voucherType = VoucherInfo.VoucherType.DisCount_Voucher;
                            break;
                        }
                    }
                    String conditionAvaliableDesc =
                            JsonUtils.getString(item,
                                    "conditionAvalibleDesc");
                    String aboutToExpire =
                            JsonUtils.getString(item, "AboutToExpire");
                    String type = JsonUtils.getString(item, "UseType");
                    String condition =
                            JsonUtils.getString(item, "VoucherName");
                    String diffNotice =
                            JsonUtils.getString(item, "AbleUser");
                    String diffConditon =
                            JsonUtils.getString(item, "DiffConditionMoney");
                    String voucherDiscount =
                            JsonUtils.getString(item, "VoucherDiscount");
                    Boolean platform = JsonUtils.getBoolean(item, "platform");
                    VoucherInfo channel = new VoucherInfo();
                    // VouchersMoney is divided by 100, e.g. 1250 becomes 12.5, while KudianMoney
                    // below is stored without scaling.
                    channel.setAmount(money.doubleValue() / 100);
                    channel.setTitle(description);
                    channel.setType(voucherType);
                    channel.setChannel(PayActionList.ofActionInfo(pa));
                    channel.setDescription(conditionAvaliableDesc);
                    channel.setRule(aboutToExpire);
                    channel.setExpiry(type);
                    channel.setCondition(condition);
                    channel.setNotice(diffNotice);
                    channel.setUsage(diffConditon);
                    channel.setCode(voucherDiscount);
                    channel.setSelected(platform);
                    channels.add(channel);
                }

            }
            // A VoucherIsSupFloat of 0 marks the price as discounted; an absent value or any other
            // number gives false.
            Number isSupFloat =
                    JsonUtils.getNumber(body, "VoucherIsSupFloat");
            if (isSupFloat != null && isSupFloat.intValue() == 0) {
                priceDetail.setDiscounted(true);
            } else {
                priceDetail.setDiscounted(false);
            }
            // KudianSupFloat follows the same rule to set useCoupon; the variable is reused for
            // the second field.
            isSupFloat = JsonUtils.getNumber(body, "KudianSupFloat");
            if (isSupFloat != null && isSupFloat.intValue() == 0) {
                priceDetail.setUseCoupon(true);
            } else {
                priceDetail.setUseCoupon(false);
            }
            // KudianList is optional like VouchersList; each entry must be an object with
            // KudianMoney, ExpireTime and ActionInfo, checked in that order.
            JSONArray kudians = JsonUtils.getJSONArray(body, "KudianList");
            if (kudians != null && kudians.length() > 0) {
                List<PayRequestParams> items = new ArrayList<PayRequestParams>();
                priceDetail.setItems(items);
                for (int i = 0; i < kudians.length(); i++) {
                    JSONObject item = kudians.optJSONObject(i);
                    if (item == null) {
                        result.first = absentMessage("KudianList");
                        return false;
                    }
                    Number money = JsonUtils.getNumber(item, "KudianMoney");
                    if (money == null) {
                        result.first = absentMessage("KudianMoney");
                        return false;
                    }
                    String description = JsonUtils.getString(item, "ExpireTime");
                    if (TextUtils.isEmpty(description)) {
                        result.first = absentMessage("ExpireTime");
                        return false;
                    }
                    String pa = JsonUtils.getString(item, "ActionInfo");
                    if (TextUtils.isEmpty(pa)) {
                        result.first = absentMessage("ActionInfo");
                        return false;
                    }
                    Number number = JsonUtils.getNumber(item, "KudianType");
                    // Only KudianType 1 and 2 map to a type; any other number or a missing value
                    // leaves it null.
                    PayRequestParams.KudianType kudianType = null;
                    if (number != null) {
                        switch (number.intValue()) {
                        case 1:
                            kudianType = PayRequestParams.KudianType.Original_Kudian;
                            break;
                        case 2:
                            kudianType = PayRequestParams.KudianType.Balance_Kudian;
                            break;
                        }
                    }
                    PayRequestParams payRequestParams = new PayRequestParams();
                    payRequestParams.setAmount(money.doubleValue());
                    payRequestParams.setDescription(description);
                    payRequestParams.setKudianType(kudianType);
                    // Kudian ActionInfo goes through ofSecondaryInfo, whereas voucher ActionInfo
                    // above goes through ofActionInfo.
                    payRequestParams.setActionInfo(PayActionList
                            .ofSecondaryInfo(pa));
                    items.add(payRequestParams);
                }
            }
            // Runs the factory's override here, so ratio and position are already set even if
            // AccountMoney then fails to parse and the reply is rejected.
            configureResult(priceDetail);
            // Denominator paired with money; the loop below shrinks both together, starting from
            // 100.
            int scale = 100;
            try {
                long money = MoneyUtils.doubleToCents(Double.parseDouble(temp));
                // Removes up to two trailing zeros from money and divides scale by the same power
                // of ten, so money/scale keeps its value. For example, 1230 becomes 123 with scale
                // 10, and 500 becomes 5 with scale 1, where the loop exits. Both 0 and 123 keep
                // scale 100.
                while (true) {
                    if (money == 0L || money % 10 != 0L) {
                        break;
                    }
                    money /= 10;
                    scale /= 10;
                    if (scale == 1) {
                        break;
                    }
                }
                priceDetail.setTotalCent(money);
                priceDetail.setQuantity(scale);
            } catch (Exception e) {
                result.first = formatMessage("AccountMoney");
                return false;
            }
            // The factories set only 0, 1 or 2, one case each.
            switch (balanceType) {
            case 0:
                // 账户余额请求返回
                ChannelSelection channelSelection = new ChannelSelection();
                channelSelection.setChannel(priceDetail);
                // PayPasswordSet 0, 1 or 2 becomes the selection index unchanged; any other number
                // fails the reply.
                temp = JsonUtils.getString(body, "PayPasswordSet");
                try {
                    // Non-numeric text makes parseInt throw, and the catch reports it through
                    // formatMessage just like an out-of-range number.
                    int value = Integer.parseInt(temp);
                    switch (value) {
                    case 0:
                        channelSelection.setIndex(0);
                        break;
                    case 1:
                        channelSelection.setIndex(1);
                        break;
                    case 2:
                        channelSelection.setIndex(2);
                        break;
                    default:
                        result.first = formatMessage("PayPasswordSet");
                        return false;
                    }
                } catch (Exception e) {
                    result.first = formatMessage("PayPasswordSet");
                    return false;
                }
                result.second = channelSelection;
                break;
            case 2:
                PayInfoHolder holder = new PayInfoHolder();
                holder.setPayInfo(priceDetail);
                // Here 0 gives setSuccess(false) and 2 gives setSuccess(true); unlike case 0, a
                // value of 1 is rejected as a format error.
                temp = JsonUtils.getString(body, "PayPasswordSet");
                try {
                    int passwordSet = Integer.parseInt(temp);
                    switch (passwordSet) {
                    case 0:
                        holder.setSuccess(false);
                        break;
                    case 2:
                        holder.setSuccess(true);
                        break;
                    default:
                        result.first = formatMessage("PayPasswordSet");
                        return false;
                    }
                    // Assigned only after the switch accepted the value, so a rejected reply
                    // leaves result.second unset.
                    result.second = holder;
                } catch (Exception e) {
                    result.first = formatMessage("PayPasswordSet");
                    return false;
                }
                break;
            case 1:
                // Type 1 reads no password field and returns the PriceDetail directly.
                result.second = priceDetail;
                break;
            }
        }
        return true;
    }
}
