/*
 * Fetches one page of the user's consumption orders and parses it into a ConsumeOrderPage. create
 * stores the query values, buildBody sends them, and handleResult requires a numeric TotalPage and
 * an OrderList array before checking every element field by field. A missing item field or a
 * non-object element fails the whole page rather than skipping that entry.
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

public class ConsumeOrderPageRequest extends BaseRequest<ConsumeOrderPage> {

    /**
     * These query values are set by create and sent unchanged by buildBody.
     */
    private String accessToken;
    private String orderType;
    private String orderTime;
    private int pageSize;
    private int pageIndex;

    protected ConsumeOrderPageRequest(Context context, String s, ProtocolContext protocolContext) {
        super(context, s, protocolContext);
    }

    public static ConsumeOrderPageRequest create(Context context, String accessToken,
                                                 String orderType, String orderTime,
                                                 int pageSize, int pageIndex) {
        // The request targets UrlConfig.cashCallUrl with encryption type 4 and action 303, and
        // keeps the query values on the instance for buildBody.
        ConsumeOrderPageRequest request = new ConsumeOrderPageRequest(context, UrlConfig.cashCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setAction((short) 303);
        request.accessToken = accessToken;
        request.orderType = orderType;
        request.orderTime = orderTime;
        request.pageSize = pageSize;
        request.pageIndex = pageIndex;
        return request;
    }

    @Override
    protected String getKey() {
        // Returns UrlConfig.cashCallUrl when it is non-empty and falls back to the base key
        // otherwise, the same way as the other requests here.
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
        // PageSize and PageIndex go out as JSON numbers, unlike OrderQueryRequest, which sends
        // them as strings.
        body.put("PageSize", pageSize);
        body.put("PageIndex", pageIndex);

        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext protocolContext, int errorCode, MutablePair<String, ConsumeOrderPage> result, JSONObject json) {
        // A nonzero error code returns true without filling result.
        if (errorCode != 0) {
            return true;
        }
        // field is reassigned before each lookup, so the failure message at the end names the key
        // checked last: TotalPage when no number is found, OrderList when the array is absent.
        String field = "TotalPage";
        Number number = JsonUtils.getNumber(json, field);
        if (number != null) {
            field = "OrderList";
            JSONArray array = JsonUtils.getJSONArray(json, field);

            if (array != null) {
                List<ConsumeOrderItem> itemList = new ArrayList<ConsumeOrderItem>();
                ConsumeOrderPage consumeOrderPage;
                // An empty OrderList skips the loop and still yields a page with an empty list and
                // the reported page count.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // getJSONObject throws JSONException when an element is not an object,
                            // and the catch below reports that as a format error on OrderList.
                            JSONObject item = array.getJSONObject(i);

                            // Each of the nine string fields must be non-empty. The first empty
                            // one aborts parsing, drops the items already collected and reports
                            // that field's name.
                            field = "AppName";
                            String appName = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(appName)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "OrderType";
                            String orderType = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(orderType)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "CashOrderSerial";
                            String cashOrderSerial = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(cashOrderSerial)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "ItemName";
                            String itemName = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(itemName)) {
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

                            field = "OrderStatus";
                            String orderStatus = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(orderStatus)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "StateMsg";
                            String stateMsg = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(stateMsg)) {
                                result.first = absentMessage(field);
                                return false;
                            }

                            field = "PayName";
                            String payName = JsonUtils.getString(item, field);
                            if (TextUtils.isEmpty(payName)) {
                                result.first = absentMessage(field);
                                return false;
                            }
                            // Only an item with all nine fields present reaches the list.
                            itemList.add(new ConsumeOrderItem(appName, orderType, cashOrderSerial, itemName, amount, startDateTime, orderStatus, stateMsg, payName));
                        } catch (JSONException e) {
                            result.first = formatMessage("OrderList");
                            return false;
                        }
                    }
                }

                // For example, a TotalPage of 3 with two valid items gives a two-item page with
                // totalPage 3, because the count is not derived from the list.
                consumeOrderPage = new ConsumeOrderPage(itemList, number.intValue());
                result.second = consumeOrderPage;
                return true;
            }
        }
        // This is reached only when TotalPage or OrderList is missing, since every item failure
        // returns earlier.
        result.first = absentMessage(field);
        return false;
    }
}
