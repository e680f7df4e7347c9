/*
 * Fetches the activity list from the cash-call URL using an access token and turns the reply into
 * an ActivityListResult. create sets the action, the encryption type and the token, and buildBody
 * sends only the token. handleResult reads the ActivityList array into ActivityItem entries and
 * passes the ActivityInfo object to ActivityListResult.parseActivityInfo. A non-zero result code
 * returns true without building any result.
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

/**
 * 活动列表请求
 */
public class ActivityListRequest extends BaseRequest<ActivityListResult> {

    private String accessToken;

    /**
     * Private, so instances come only from create, which fills in the token that buildBody sends.
     */
    private ActivityListRequest(Context context, String url, ProtocolContext pc) {
        super(context, url, pc);
    }

    public static ActivityListRequest create(Context context, String accessToken) {
        ActivityListRequest request = new ActivityListRequest(context, UrlConfig.cashCallUrl, ProtocolContext.getInstance());

        request.setEncryptType(4);
        request.setAction((short) 0x176);

        request.accessToken = accessToken;

        return request;
    }

    @Override
    protected String getKey() {
        // The cash-call URL is the key whenever it is set; a null or empty URL falls back to the
        // base key.
        if (!TextUtils.isEmpty(UrlConfig.cashCallUrl)) {
            return UrlConfig.cashCallUrl;
        }
        return super.getKey();
    }

    @Override
    protected JSONObject buildBody(ProtocolContext pc) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        return body;
    }

    @Override
    protected boolean handleResult(ProtocolContext pc, int resultCode, MutablePair<String, ActivityListResult> result, JSONObject resultJson) {
        // Non-zero codes skip all parsing and leave result.second as it was.
        if (resultCode != 0) {
            return true;
        }

        ActivityListResult activityListResult = new ActivityListResult();

        // 处理活动链接
        JSONArray list = JsonUtils.getJSONArray(resultJson, "ActivityList");
        // When ActivityList is absent the activities stay null, and
        // ActivityListResult.getActivities then returns null.
        if (list != null) {
            List<ActivityItem> activities = new ArrayList<ActivityItem>();

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Non-object entries and entries with an empty ActivityId are skipped, so the list
                // can be shorter than the JSON array.
                if (item == null) {
                    continue;
                }

                String activityId = JsonUtils.getString(item, "ActivityId");
                if (TextUtils.isEmpty(activityId)) {
                    continue;
                }

                String activityMsg = JsonUtils.getString(item, "ActivityMsg");
                String activityUrl = JsonUtils.getString(item, "ActivityUrl");

                ActivityItem activity = new ActivityItem();
                activity.setActivityId(activityId);
                // The message becomes the pair key and the URL the value; getActivities later
                // drops items whose key is empty.
                activity.setKey(activityMsg);
                activity.setValue(activityUrl);

                activities.add(activity);
            }

            activityListResult.setActivities(activities);
        }

        // 处理活动信息

        // 解析支付活动动作列表
        JSONObject payActionsJson = JsonUtils.getJSONObject(resultJson, "ActivityInfo");
        // Runs even when ActivityInfo is missing, in which case a null object is passed on.
        activityListResult.parseActivityInfo(payActionsJson);

        result.second = activityListResult;

        return true;
    }
}
