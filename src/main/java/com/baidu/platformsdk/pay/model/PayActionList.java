/*
 * Collects up to three string action slots and one raw JSON object, and serializes them as a JSON
 * array. Each static factory fills a single slot. merge then copies every non-empty slot of
 * another list over this one, so the later merge wins. toString emits entries in a fixed slot
 * order followed by the extra object, and returns an empty string rather than "[]" when nothing is
 * set.
 */
package com.baidu.platformsdk.pay.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActionList {
    private JSONObject extraAction;
    private String actionInfo1;
    private String actionInfo3;
    private String actionInfo2;

    public PayActionList() {
    }

    /**
     * Each factory sets exactly one slot and leaves the others null.
     */
    public static PayActionList ofExtra(JSONObject extra) {
        PayActionList list = new PayActionList();
        list.extraAction = extra;
        return list;
    }

    public static PayActionList ofActionInfo(String actionInfo2) {
        PayActionList list = new PayActionList();
        list.actionInfo2 = actionInfo2;
        return list;
    }

    public static PayActionList ofSecondaryInfo(String actionInfo3) {
        PayActionList list = new PayActionList();
        list.actionInfo3 = actionInfo3;
        return list;
    }

    /**
     * Mutates and returns this, so calls can be chained. Empty strings and a null extra object in
     * the argument never erase values already held, and a null argument changes nothing.
     */
    public PayActionList merge(PayActionList info) {
        if (info == null) {
            return this;
        }
        if (!TextUtils.isEmpty(info.actionInfo2)) {
            this.actionInfo2 = info.actionInfo2;
        }
        if (!TextUtils.isEmpty(info.actionInfo1)) {
            this.actionInfo1 = info.actionInfo1;
        }
        if (!TextUtils.isEmpty(info.actionInfo3)) {
            this.actionInfo3 = info.actionInfo3;
        }
        if (info.extraAction != null) {
            this.extraAction = info.extraAction;
        }
        return this;
    }

    @Override
    public String toString() {
        // Each non-empty slot becomes an object with ActionType and ActionInfo keys; empty or null
        // slots are skipped.
        JSONArray jsonArray = new JSONArray();

        if (!TextUtils.isEmpty(actionInfo1)) {
            JSONObject actionJson = new JSONObject();
            try {
                actionJson.put("ActionType", "1");
                actionJson.put("ActionInfo", actionInfo1);
            } catch (JSONException jsonException) {
                // If put ever threw, the partly filled object would still be appended below.
                jsonException.printStackTrace();
            }
            jsonArray.put(actionJson);
        }

        if (!TextUtils.isEmpty(actionInfo2)) {
            JSONObject actionJson = new JSONObject();
            try {
                actionJson.put("ActionType", "2");
                actionJson.put("ActionInfo", actionInfo2);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            jsonArray.put(actionJson);
        }

        if (!TextUtils.isEmpty(actionInfo3)) {
            JSONObject actionJson = new JSONObject();
            try {
                actionJson.put("ActionType", "2");
                actionJson.put("ActionInfo", actionInfo3);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            jsonArray.put(actionJson);
        }
        // The extra object is appended as it is, without an ActionType wrapper.
        if (extraAction != null) {
            jsonArray.put(extraAction);
        }


        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        }
        return "";
    }


}
