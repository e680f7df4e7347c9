/*
 * Fetches one page of the user's order records and parses them into an OrderPage of BeanOrder
 * items. It follows the same create, buildBody and handleResult path as ConsumeOrderPageRequest.
 * The differences are action 302, paging values sent as strings, a numeric OrderType per item, and
 * two item fields that are not checked.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryRequest extends BaseRequest<OrderPage> {

    private String accessToken;
    private String orderType;
    private String orderTime;
    /**
     * The paging values are kept as strings and sent as JSON strings, not numbers.
     */
    private String pageSize;
    private String pageIndex;

    protected OrderQueryRequest(Context context, String s, ProtocolContext protocolContext) {
        super(context, s, protocolContext);
    }

    public static OrderQueryRequest create(Context context, String accessToken,
                                           String orderType, String orderTime,
                                           String pageSize, String pageIndex) {
        // The request targets UrlConfig.cashCallUrl with encryption type 4 and action 302, and
        // copies the query values unchanged.
        OrderQueryRequest request = new OrderQueryRequest(context, UrlConfig.cashCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setAction((short) 302);
        request.accessToken = accessToken;
        request.orderType = orderType;
        request.orderTime = orderTime;
        request.pageSize = pageSize;
        request.pageIndex = pageIndex;
        return request;
    }

    @Override
    protected String getKey() {
        // Uses the cash call URL as the key when it is set, otherwise the base key.
        if (!TextUtils.isEmpty(UrlConfig.cashCallUrl)) {
            return UrlConfig.cashCallUrl;
        }
        return super.getKey();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws org.json.JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("OrderType", orderType);
        body.put("OrderTime", orderTime);
        body.put("PageSize", pageSize);
        body.put("PageIndex", pageIndex);

        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int errorCode, MutablePair<String, OrderPage> result, JSONObject json) {
        // A nonzero error code returns true without filling result.
        if (errorCode != 0) {
            return true;
        }
        // field tracks the last key looked up, so the closing absentMessage names TotalPage when
        // the count is missing and OrderList when the array is missing.
        String field = "TotalPage";
        Number number = JsonUtils.getNumber(json, field);
        if (number != null) {
            field = "OrderList";
            JSONArray array = JsonUtils.getJSONArray(json, field);

            if (array != null) {
                List<BeanOrder> itemList = new ArrayList<BeanOrder>();
                OrderPage orderPage;
                // An empty array yields a valid page with no items.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // A non-object element throws JSONException, which is reported below
                            // as a format error on OrderList.
                            JSONObject item = array.getJSONObject(i);

                            field = "OrderType";
                            // OrderType is read as a Number and narrowed with intValue. A null
                            // from getNumber fails the whole page.
                            Number orderNum = JsonUtils.getNumber(item, field);
                            if (orderNum == null) {
                                result.first = absentMessage(field);
                                return false;
                            }
                            int orderType = orderNum.intValue();

                            // OrderSerial, Amount, StartDateTime and Channel must be non-empty.
                            // The first empty one stops parsing and reports its name.
                            field = "OrderSerial";
                            String orderSerial = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(orderSerial)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "Amount";
                            String amount = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(amount)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "StartDateTime";
                            String startDateTime = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(startDateTime)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "Channel";
                            String channel = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(channel)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            // OrderMoney and ItemName have no check, so whatever getString
                            // returns, empty included, goes into the BeanOrder.
                            field = "OrderMoney";
                            String orderMoney = JsonUtils.getString(item, field);

                            field = "ItemName";
                            String itemName = JsonUtils.getString(item, field);

                            itemList.add(
                                    new BeanOrder(orderType, orderSerial, amount, startDateTime, channel, orderMoney, itemName));
                        } catch (JSONException e) {
                            result.first = formatMessage("OrderList");
                            return false;
                        }
                    }
                }

                // The page count comes from TotalPage, not from the number of items parsed.
                orderPage = new OrderPage(itemList, number.intValue());
                result.second = orderPage;
                return true;
            }
        }
        // This is reached only when TotalPage or OrderList is absent, since item failures return
        // earlier.
        result.first = absentMessage(field);
        return false;
    }
}
