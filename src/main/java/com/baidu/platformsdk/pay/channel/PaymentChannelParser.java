/*
 * Turns a JSON payment configuration into a list of ChannelInfo objects, each holding one or more
 * ChannelProduct entries. parseChannels walks the "PaymentChannel" array, picks a parser from a
 * static map by each entry's "ID", and hands the entry to that parser's parseChannel. parseChannel
 * reads channel-level fields, then builds one product per element of the nested "Channel" array
 * through buildPayment. buildPayment parses the shared product fields first and then calls the
 * subclass hook matchAndFill, which checks the product ID and attaches a typed payload and remark.
 * A bad product drops only that product, and a channel left with no products is dropped.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.card.CardPayParams;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardChannelInfo;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.Placeholder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelParser {

    /**
     * Shared, static registry of parsers keyed by the exact "ID" string of a top-level channel
     * entry. It is filled once in the static block below. Any ID not present here is logged and
     * skipped by parseChannels.
     */
    private static Map<String, ChannelParserBase> parsers = new HashMap<String, ChannelParserBase>();

    static {
        // Each key must equal the JSON "ID" value exactly. The same string is passed to
        // parseChannel as the channel name.
        parsers.put("AliPay", new AliPayParser()); // 支付宝快捷
        parsers.put("TencentPay", new TencentPayParser()); // 腾讯充值
        parsers.put("Mo9Pay", new Mo9PayParser()); // Mo9
        parsers.put("RechargeCardPay", new RechargeCardPayParser()); // 充值卡
        parsers.put("Bean91Pay", new Bean91PayParser()); // 91豆
        parsers.put("KubiPay", new KubiPayParser()); // Kubi
        parsers.put("BaiduBeanPay", new BaiduBeanPayParser()); // 百度豆
        parsers.put("GameCardPay", new GameCardPayParser()); // 游戏卡
        parsers.put("QQWalletPay", new QQWalletPayParser()); // QQ钱包
        parsers.put("WeixinWallet", new WeixinWalletPayParser()); // 微信钱包
    }

    /**
     * Base parser generic over the payload type T that a product carries. Subclasses override only
     * matchAndFill; parsing of common fields, channel fields and the product loop is inherited.
     */
    static abstract class ChannelParserBase<T> {

        /**
         * 通用字段解析/空判断
         */
        boolean parseCommonFields(Context context, JSONObject channel, ChannelProduct<?> product) {
            // ID and Name use optString, so a missing key yields an empty string rather than a
            // failure. From here on, the first failing required field returns false and leaves the
            // product partly filled; buildPayment then discards it.
            product.setProductId(channel.optString("ID"));
            product.setName(channel.optString("Name"));

            // 解析支付ID
            String icon = JsonUtils.getString(channel, "PayID");
            // PayID is required and is stored as the product icon.
            if (TextUtils.isEmpty(icon)) {
                Logger.error(PaymentChannelParser.class.getSimpleName(), "PayID absent:" + channel.toString());
                return false;
            } else {
                product.setIcon(icon);
            }

            // 解析支付类型
            String code = JsonUtils.getString(channel, "PayType");
            if (TextUtils.isEmpty(code)) {
                Logger.error(PaymentChannelParser.class.getSimpleName(), "PayType absent:"
                        + channel.toString());
                return false;
            } else {
                product.setCode(code);
            }

            // 解析金额限定
            String priceRange = JsonUtils.getString(channel, "AmountLimit");
            // An empty or absent AmountLimit yields the range 0 to Long.MAX_VALUE. A value without
            // a comma or with an unparsable side fails the whole product.
            MutablePair<Boolean, MutablePair<Long, Long>> priceRangeResult = parseAmountRange(priceRange);
            if (priceRangeResult.first == Boolean.FALSE) {
                Logger.error(PaymentChannelParser.class.getSimpleName(), "AmountLimit format error:"
                        + priceRange);
                return false;
            } else {
                product.setPrice(priceRangeResult.second.first);
                product.setMaxPrice(priceRangeResult.second.second);
            }

            // 解析查询次数
            String count = JsonUtils.getString(channel, "QueryTime");
            // QueryTime is optional. If present it must be a plain integer after trimming, e.g. "
            // 3 " gives 3, while "3.0" fails the product.
            if (!TextUtils.isEmpty(count)) {
                count = count.trim();

                try {
                    product.setCount(Integer.parseInt(count));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(PaymentChannelParser.class.getSimpleName(), "QueryTime format error:" + count);
                    return false;
                }
            }

            // 解析提示文字
            String desc = JsonUtils.getString(channel, "HintText");
            // Absent or empty HintText becomes "", so this step always sets a description.
            product.setDescription(TextUtils.isEmpty(desc) ? "" : desc);

            // 解析面额数组
            String idArray = JsonUtils.getString(channel, "AmountList");
            // AmountList is optional at this level. When present it is parsed by parseLongList
            // into an ascending list, and any bad element rejects the product.
            if (idArray != null) {
                idArray = idArray.trim();
            }
            if (!TextUtils.isEmpty(idArray)) {
                MutablePair<Boolean, List<Long>> idResult = parseLongList(idArray);
                if (idResult.first == Boolean.FALSE) {
                    Logger.error(PaymentChannelParser.class.getSimpleName(), "AmountList format error:" + idArray);
                    return false;
                } else {
                    product.setIds(idResult.second);
                }
            }

            return true;
        }

        /**
         * 具体字段子类解析
         */
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<T> product) {
            // The default rejects every product, so a parser that does not override this method
            // yields no products and its channel is always dropped.
            return false;
        }

        /**
         * 支付渠道解析：解析通用字段，以及子类指定的字段
         */
        ChannelProduct<T> buildPayment(Context context, JSONObject channel) {
            // A fresh product per JSON element; it is returned only if both parsing stages
            // succeed.
            ChannelProduct<T> product = new ChannelProduct<T>();

            // 解析通用字段
            if (!parseCommonFields(context, channel, product)) {
                return null;
            }

            // 解析子类自定的字段
            if (!matchAndFill(context, product.getProductId(), channel, product)) {
                return null;
            }

            return product;
        }

        /**
         * The name argument is the registry key, which equals the entry's "ID".
         */
        ChannelInfo parseChannel(Context context, String name, JSONObject channel) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setName(name);

            // 解析渠道名称
            String code = JsonUtils.getString(channel, "Name");
            // The entry's JSON "Name" is required and is stored as the channel code, while the ID
            // is kept as the channel name.
            if (TextUtils.isEmpty(code)) {
                Logger.error(ChannelParserBase.class.getSimpleName(), "Name absent:"
                        + channel.toString());
                return null;
            } else {
                channelInfo.setCode(code);
            }

            // 解析特价描述
            String description = JsonUtils.getString(channel, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(description)) {
                channelInfo.setDescription(description);
            }

            // 解析渠道类型，只接受 0~4，其余按 0 处理
            String typeStr = JsonUtils.getString(channel, "ActionType");
            // Example: "3" sets type 3 and "7" sets type 0 with a log entry. "abc" throws inside
            // the try, so setType is never called and the type keeps ChannelInfo's default.
            if (!TextUtils.isEmpty(typeStr)) {
                try {
                    int type = Integer.parseInt(typeStr);
                    if (type != 0 &&
                        type != 1 &&
                        type != 2 &&
                        type != 3 &&
                        type != 4) {
                        type = 0;
                        Logger.error(ChannelParserBase.class.getSimpleName(), "ActionType format mismatch:" + channel.toString());
                    }
                    channelInfo.setType(type);
                } catch (Exception e) {
                    Logger.error(ChannelParserBase.class.getSimpleName(), "ActionType format mismatch:" + channel.toString());
                }
            }

            // The nested "Channel" array is required; without it the whole channel is rejected.
            JSONArray productArray = channel.optJSONArray("Channel");
            if (productArray == null) {
                Logger.error(ChannelParserBase.class.getSimpleName(), "Channel absent:" + channel.toString());
                return null;
            }

            // Products that fail buildPayment return null and are left out, so the list may be
            // shorter than the JSON array.
            List<ChannelProduct<T>> productList = new ArrayList<ChannelProduct<T>>(1);
            for (int i = 0; i < productArray.length(); i++) {
                try {
                    // getJSONObject throws JSONException when an element is not an object. The
                    // catch skips that element and keeps looping.
                    ChannelProduct<T> product = buildPayment(context, productArray.getJSONObject(i));
                    if (product != null) {
                        productList.add(product);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(ChannelParserBase.class.getSimpleName(), "Channel mismatch:" + channel.toString());
                }
            }

            // A channel with zero usable products is rejected, even if its own fields were valid.
            if (productList.size() <= 0) {
                Logger.error(ChannelParserBase.class.getSimpleName(), "Channel absent:" + channel.toString());
                return null;
            }

            // Copied into a wildcard-typed list to match the setter's element type.
            channelInfo.setProducts(new ArrayList<ChannelProduct<?>>(productList));
            return channelInfo;
        }
    }

    /**
     * Splits on commas and converts each element with Double.parseDouble and then
     * MoneyUtils.doubleToCents. Any failing element fails the whole list. Double.parseDouble
     * ignores surrounding whitespace, so "10, 20" parses, but "10,,20" fails on the empty element.
     * A lone "," splits to an empty array and returns TRUE with an empty list, so callers that
     * need values check the size.
     */
    private static MutablePair<Boolean, List<Long>> parseLongList(String valueStr) {
        List<Long> valueList = new ArrayList<Long>(1);
        String[] priceArray = valueStr.trim().split(",");
        for (int i = 0; i < priceArray.length; i++) {
            try {
                long amount = MoneyUtils.doubleToCents(Double.parseDouble(priceArray[i]));
                valueList.add(amount);
            } catch (Exception e) {
                e.printStackTrace();
                return new MutablePair<Boolean, List<Long>>(Boolean.FALSE, null);
            }
        }

        // The list is sorted ascending, so the last element is the largest; the card parsers rely
        // on this to set the maximum price.
        Collections.sort(valueList);
        return new MutablePair<Boolean, List<Long>>(Boolean.TRUE, valueList);
    }

    /**
     * Integer数组
     */
    private static MutablePair<Boolean, List<Integer>> parseIntegerList(String valueStr) {
        // Same contract as parseLongList but for plain integers. Integer.parseInt does not trim,
        // so "6, 8" fails on " 8" while "6,8" gives [6, 8].
        List<Integer> valueList = new ArrayList<Integer>(1);
        String[] valueArray = valueStr.trim().split(",");
        for (int i = 0; i < valueArray.length; i++) {
            try {
                valueList.add(Integer.parseInt(valueArray[i]));
            } catch (Exception e) {
                e.printStackTrace();
                return new MutablePair<Boolean, List<Integer>>(Boolean.FALSE, null);
            }
        }

        // Sorted ascending, like the long list.
        Collections.sort(valueList);
        return new MutablePair<Boolean, List<Integer>>(Boolean.TRUE, valueList);
    }

    /**
     * 价格区间
     */
    private static MutablePair<Boolean, MutablePair<Long, Long>> parseAmountRange(String amountRange) {
        // The format is "min,max", and either side may be empty. Examples: "1,100" gives both
        // sides converted by doubleToCents; ",50" keeps min 0; "10," keeps max Long.MAX_VALUE;
        // "10" has no comma and returns FALSE. There is no check that min is at most max.
        if (amountRange != null) {
            amountRange = amountRange.trim();
        }

        if (TextUtils.isEmpty(amountRange)) {
            return new MutablePair<Boolean, MutablePair<Long, Long>>(Boolean.TRUE,
                    new MutablePair<Long, Long>(0l, Long.MAX_VALUE));
        }

        // Only the first comma splits the range, so "1,2,3" leaves "2,3" as the max text,
        // parseDouble throws, and the result is FALSE.
        int index = amountRange.indexOf(",");
        if (index == -1) {
            return new MutablePair<Boolean, MutablePair<Long, Long>>(Boolean.FALSE, null);
        }

        // These defaults stand whenever a side is empty.
        long minPrice = 0, maxPrice = Long.MAX_VALUE;
        String minPriceStr = amountRange.substring(0, index);
        if (!TextUtils.isEmpty(minPriceStr)) {
            minPriceStr = minPriceStr.trim();

            try {
                minPrice = MoneyUtils.doubleToCents(Double.parseDouble(minPriceStr));
            } catch (Exception e) {
                e.printStackTrace();
                return new MutablePair<Boolean, MutablePair<Long, Long>>(Boolean.FALSE, null);
            }
        }
        String maxPriceStr = amountRange.substring(index + 1);
        if (!TextUtils.isEmpty(maxPriceStr)) {
            maxPriceStr = maxPriceStr.trim();

            try {
                maxPrice = MoneyUtils.doubleToCents(Double.parseDouble(maxPriceStr));
            } catch (Exception e) {
                e.printStackTrace();
                return new MutablePair<Boolean, MutablePair<Long, Long>>(Boolean.FALSE, null);
            }
        }

        return new MutablePair<Boolean, MutablePair<Long, Long>>(Boolean.TRUE, new MutablePair<Long, Long>(minPrice,
                maxPrice));
    }

    /**
     * Public entry point. It never returns null: a missing "PaymentChannel" array gives an empty
     * list. A JSONException from get(i) ends the loop but keeps the channels already added.
     */
    public List<ChannelInfo> parseChannels(Context context, JSONObject jsonObject) {
        List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();

        try {
            JSONArray channelArray = jsonObject.optJSONArray("PaymentChannel");
            if (channelArray == null) {
                Logger.error(PaymentChannelParser.class.getSimpleName(), "PaymentChannel absent");
                return channelList;
            }

            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject channel = (JSONObject) channelArray.get(i);

                // ID字段,标识唯一渠道
                String name = JsonUtils.getString(channel, "ID");
                if (TextUtils.isEmpty(name)) {
                    Logger.error(PaymentChannelParser.class.getSimpleName(), "ID absent:"
                            + channel.toString());
                    continue;
                }

                // Looked up as a raw type because the payload type differs per parser.
                ChannelParserBase parser = parsers.get(name);
                if (parser == null) {
                    Logger.error(PaymentChannelParser.class.getSimpleName(), "Parser absent:" + name);
                    continue;
                }

                // A null result means the channel failed validation and was already logged.
                ChannelInfo channelInfo = parser.parseChannel(context, name, channel);
                if (channelInfo != null) {
                    channelList.add(channelInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelList;
    }

    /**
     * 支付宝快捷
     */
    static class AliPayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // Two product IDs are accepted for this channel. The payload is the shared
            // Placeholder.EMPTY and the remark matches the registry key.
            if ("AliKuai".equals(productId) || "AliFast".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("AliPay");
                return true;
            }

            return false;
        }
    }

    /**
     * 腾讯充值
     */
    static class TencentPayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // Only the single product ID "TencentWap" is accepted; the payload carries no data.
            if ("TencentWap".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("TencentPay");
                return true;
            }

            return false;
        }
    }

    /**
     * Mo9
     */
    static class Mo9PayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // Only "Mo9Credit" is accepted; the remark equals the registry key.
            if ("Mo9Credit".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("Mo9Pay");
                return true;
            }

            return false;
        }
    }

    /**
     * 充值卡
     */
    static class RechargeCardPayParser extends ChannelParserBase<CardPayParams> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<CardPayParams> product) {
            // Any other product ID rejects the product, so a channel whose products all carry
            // other IDs is dropped.
            if (!"RechargeCard".equals(productId)) {
                return false;
            }

            CardPayParams cardPayParams = new CardPayParams();

            // 充值卡渠道字段
            String bankID = JsonUtils.getString(channel, "BankID");
            if (TextUtils.isEmpty(bankID)) {
                Logger.error(RechargeCardPayParser.class.getSimpleName(), "BankID absent:"
                        + channel.toString());
                return false;
            } else {
                cardPayParams.setChannelName(bankID);
            }

            // 充值卡面额字段
            String amounts = JsonUtils.getString(channel, "AmountList");
            if (amounts != null) {
                amounts = amounts.trim();
            }
            if (TextUtils.isEmpty(amounts)) {
                Logger.error(RechargeCardPayParser.class.getSimpleName(), "AmountList absent:"
                        + channel.toString());
                return false;
            }
            MutablePair<Boolean, List<Long>> amountResult = parseLongList(amounts);
            // The size check rejects a value such as "," that parses to an empty list.
            if (amountResult.first == Boolean.FALSE || amountResult.second.size() <= 0) {
                Logger.error(RechargeCardPayParser.class.getSimpleName(), "AmountList format error:"
                        + amounts);
                return false;
            } else {
                cardPayParams.setAmounts(amountResult.second);
                // The maximum price is overwritten with the largest denomination, replacing any
                // AmountLimit maximum. For example, "100,50" sorts to ascending order and its
                // converted 100 becomes the max price.
                product.setMaxPrice(amountResult.second.get(amountResult.second.size() - 1));
            }

            // 充值卡卡号长度字段
            String numberLengths = JsonUtils.getString(channel, "CardNoLengthLimit");
            if (numberLengths != null) {
                numberLengths = numberLengths.trim();
            }
            // Card number lengths are optional. If present, they must be a non-empty integer list.
            if (!TextUtils.isEmpty(numberLengths)) {
                MutablePair<Boolean, List<Integer>> numberLengthResult = parseIntegerList(numberLengths);
                if (numberLengthResult.first == Boolean.FALSE
                        || numberLengthResult.second.size() <= 0) {
                    Logger.error(RechargeCardPayParser.class.getSimpleName(),
                            "CardNoLengthLimit format error:" + numberLengths);
                    return false;
                } else {
                    cardPayParams.setCardNumberLengths(numberLengthResult.second);
                }
            }

            // 充值卡卡密长度字段
            String pwdLengths = JsonUtils.getString(channel, "CardPswLengthLimit");
            if (pwdLengths != null) {
                pwdLengths = pwdLengths.trim();
            }
            // Without password lengths the product succeeds here, with the same payload and remark
            // as the full path below.
            if (TextUtils.isEmpty(pwdLengths)) {
                product.setPayload(cardPayParams);
                product.setRemark("RechargeCardPay");
                return true;
            }
            MutablePair<Boolean, List<Integer>> pwdLengthResult = parseIntegerList(pwdLengths);
            // A present password length value must parse to at least one integer.
            if (pwdLengthResult.first == Boolean.FALSE || pwdLengthResult.second.size() <= 0) {
                Logger.error(RechargeCardPayParser.class.getSimpleName(),
                        "CardPswLengthLimit format error:" + pwdLengths);
                return false;
            } else {
                cardPayParams.setCardPwdLengths(pwdLengthResult.second);
            }

            product.setPayload(cardPayParams);
            product.setRemark("RechargeCardPay");
            return true;
        }
    }

    /**
     * 91豆
     */
    static class Bean91PayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // Only "Bean91" is accepted, with an empty placeholder payload.
            if ("Bean91".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("Bean91Pay");
                return true;
            }

            return false;
        }
    }

    /**
     * Kubi
     */
    static class KubiPayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // Only "Kubi" is accepted, with an empty placeholder payload.
            if ("Kubi".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("KubiPay");
                return true;
            }

            return false;
        }
    }

    /**
     * 百度豆
     */
    static class BaiduBeanPayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // Only "BaiduBean" is accepted, with an empty placeholder payload.
            if ("BaiduBean".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("BaiduBeanPay");
                return true;
            }

            return false;
        }
    }

    /**
     * 游戏卡
     */
    static class GameCardPayParser extends ChannelParserBase<GameCardChannelInfo> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<GameCardChannelInfo> product) {
            // Only "GameCard" products are accepted; anything else rejects the product.
            if (!"GameCard".equals(productId)) {
                return false;
            }

            GameCardChannelInfo gameCardChannelInfo = new GameCardChannelInfo();

            // BankID is required and becomes the game-card channel name.
            String bankID = JsonUtils.getString(channel, "BankID");
            if (TextUtils.isEmpty(bankID)) {
                Logger.error(GameCardPayParser.class.getSimpleName(), "BankID absent:" + channel.toString());
                return false;
            } else {
                gameCardChannelInfo.setChannelName(bankID);
            }

            String priceList = JsonUtils.getString(channel, "AmountList");
            // This value is not trimmed before the emptiness check. A whitespace-only value passes
            // the check, trims to "" inside parseLongList, fails in parseDouble and is logged as a
            // format error.
            if (TextUtils.isEmpty(priceList)) {
                Logger.error(GameCardPayParser.class.getSimpleName(), "AmountList absent:" + channel.toString());
                return false;
            }
            MutablePair<Boolean, List<Long>> priceResult = parseLongList(priceList);
            if (priceResult.first == Boolean.FALSE || priceResult.second.size() <= 0) {
                Logger.error(GameCardPayParser.class.getSimpleName(), "AmountList format error:" + priceList);
                return false;
            } else {
                gameCardChannelInfo.setMoneyList(priceResult.second);
                // As with recharge cards, the largest sorted denomination overrides the max price.
                product.setMaxPrice(priceResult.second.get(priceResult.second.size() - 1));
            }

            String ratio = JsonUtils.getString(channel, "Ratio");
            // Ratio is required and is stored as a double discount with no range check, e.g.
            // "0.95" gives 0.95.
            if (TextUtils.isEmpty(ratio)) {
                Logger.error(GameCardPayParser.class.getSimpleName(), "Ratio absent:" + channel.toString());
                return false;
            } else {
                try {
                    gameCardChannelInfo.setDiscount(Double.parseDouble(ratio));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(GameCardPayParser.class.getSimpleName(), "Ratio format error:" + ratio);
                    return false;
                }
            }

            String numberLengths = JsonUtils.getString(channel, "CardNoLengthLimit");
            if (numberLengths != null) {
                numberLengths = numberLengths.trim();
            }
            // Card number lengths are optional. If present, they must be a non-empty integer list.
            if (!TextUtils.isEmpty(numberLengths)) {
                MutablePair<Boolean, List<Integer>> lengthResult = parseIntegerList(numberLengths);
                if (lengthResult.first == Boolean.FALSE || lengthResult.second.size() <= 0) {
                    Logger.error(GameCardPayParser.class.getSimpleName(), "CardNoLengthLimit format error:"
                            + numberLengths);
                    return false;
                } else {
                    gameCardChannelInfo.setCardNumberLengths(lengthResult.second);
                }
            }

            String pwdLengths = JsonUtils.getString(channel, "CardPswLengthLimit");
            if (pwdLengths != null) {
                pwdLengths = pwdLengths.trim();
            }
            if (!TextUtils.isEmpty(pwdLengths)) {
                MutablePair<Boolean, List<Integer>> lengthResult = parseIntegerList(pwdLengths);
                // Only a parse failure is rejected here. A value such as "," yields an empty list
                // that is accepted and stored.
                if (lengthResult.first == Boolean.FALSE) {
                    Logger.error(GameCardPayParser.class.getSimpleName(), "CardPswLengthLimit format error:"
                            + pwdLengths);
                    return false;
                } else {
                    gameCardChannelInfo.setCardPwdLengths(lengthResult.second);
                }
            }

            // The payload is attached only after every required field has passed.
            product.setPayload(gameCardChannelInfo);
            product.setRemark("GameCardPay");
            return true;
        }
    }

    /**
     * QQ钱包
     */
    static class QQWalletPayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // Only "QQWallet" is accepted, with an empty placeholder payload.
            if ("QQWallet".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("QQWalletPay");
                return true;
            }

            return false;
        }
    }

    /**
     * 微信钱包
     */
    static class WeixinWalletPayParser extends ChannelParserBase<Placeholder> {

        @Override
        boolean matchAndFill(Context context, String productId, JSONObject channel, ChannelProduct<Placeholder> product) {
            // The accepted product ID, the registry key and the remark are all the same string
            // here.
            if ("WeixinWallet".equals(productId)) {
                product.setPayload(Placeholder.EMPTY);
                product.setRemark("WeixinWallet");
                return true;
            }

            return false;
        }

    }
}
