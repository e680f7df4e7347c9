/*
 * Turns a JSON object's "ActivityList" array into ActivityInfo entries through JsonUtils lookups.
 * Entries without an ActivityId are skipped. A missing IsExpire counts as not expired, and an
 * exception stops parsing but keeps the entries built so far.
 */
package com.baidu.platformsdk.pay.widget.activity;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityList {
  /**
   * Stays null when the input is null, JSON null or lacks the array. An empty array gives an empty
   * list.
   */
  private List<ActivityInfo> activities;

  public List<ActivityInfo> getActivities() {
    return activities;
  }

  public void parseActivities(JSONObject json) {
    if (json == null || JSONObject.NULL.equals(json)) {
      return;
    }

    try {
      JSONArray appint = JsonUtils.getJSONArray(json, "ActivityList");
      if (appint == null) {
        return;
      }

      // Each call replaces the previous list, so parsing twice does not accumulate entries.
      activities = new ArrayList<ActivityInfo>();

      String activityId;
      String activityInfo;

      int len = appint.length();
      JSONObject activityJson;

      String isExpire;
      String beginTime;
      String endTime;

      ActivityInfo activityInfoItem;

      for (int i = 0; i < len; i++) {
        activityJson = appint.optJSONObject(i);

        activityId = JsonUtils.getString(activityJson, "ActivityId");
        // Entries with a missing or empty ActivityId are dropped entirely, so the list can be
        // shorter than the array.
        if (TextUtils.isEmpty(activityId)) {
          continue;
        }
        
        isExpire = JsonUtils.getString(activityJson, "IsExpire");
        // Defaulting to "0" makes a missing flag mean "not expired". Any other non-empty value,
        // such as "1", marks the entry as expired.
        if (TextUtils.isEmpty(isExpire)) {
        	isExpire = "0";
        }
        
        beginTime = JsonUtils.getString(activityJson, "BeginTime");
        endTime = JsonUtils.getString(activityJson, "EndTime");

        activityInfoItem = new ActivityInfo();
        activityInfoItem.setId(activityId);
        //活动是否过期
        if(isExpire.equals("0")){
        	activityInfoItem.setExpired(false);
        }
        else{
        	activityInfoItem.setExpired(true);
        }
        
        activityInfoItem.setBeginTime(beginTime);
        activityInfoItem.setEndTime(endTime);
        activityInfo = JsonUtils.getString(activityJson, "ActivityInfo");
        activityInfoItem.setInfo(activityInfo);
        activities.add(activityInfoItem);
      }
    } catch (Exception e){
      e.printStackTrace();
    }
  }
}
