/*
 * Holds the parsed activity links and the activity action list from an ActivityListRequest reply.
 */
package com.baidu.platformsdk.pay.order;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayActionList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityListResult {

    /** 活动链接 */
    private List<ActivityItem> activities;

    private PayActionList activityInfo;

    public List<ActivityItem> getActivities() {
        // Both a null and an empty stored list return null rather than an empty list.
        if (activities == null || activities.isEmpty()) {
            return null;
        }

        // Builds a new list on each call holding only items with a non-empty key, so keys "a", ""
        // and "b" give two items.
        List<ActivityItem> result = new ArrayList<ActivityItem>();
        for (ActivityItem item : activities) {
            if (TextUtils.isEmpty(item.getKey())) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    public void setActivities(List<ActivityItem> activities) {
        this.activities = activities;
    }

    public void parseActivityInfo(JSONObject json) {
        // Replaces any earlier action list with what PayActionList.ofExtra builds from json, which
        // may itself be null.
        activityInfo = PayActionList.ofExtra(json);
    }

    /**
     * 获取服务端请求的可用动作列表
     */
    public PayActionList getActivityInfo() {
        return activityInfo;
    }
}
