/*
 * Parses a JSON array string such as [{"PayChannelId":"3"}] into a list of its non-empty
 * PayChannelId values, keeping their order. Parsing happens once in the constructor, and
 * getChannelIds exposes the result.
 */
package com.baidu.platformsdk.pay.widget.activity;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelIdList {
    /**
     * Stays null when the input string is empty or is not a valid JSON array. Otherwise it is a
     * list, possibly empty.
     */
    private List<String> channelIds;

    public ChannelIdList(String channelIds) {
        parseChannelIds(channelIds);
    }

    public List<String> getChannelIds() {
        return channelIds;
    }

    private void parseChannelIds(String channelIds) {
        if (TextUtils.isEmpty(channelIds)) {
            return;
        }

        try {
            JSONArray json = new JSONArray(channelIds);
            if (JSONObject.NULL.equals(json)) {
                return;
            }

            this.channelIds = new ArrayList<String>();

            String chanelId;
            JSONObject channelIdItem;
            int len = json.length();
            for (int i = 0; i < len; i++) {
                // optJSONObject gives null for entries that are not objects. Only entries yielding
                // a non-empty PayChannelId are kept.
                channelIdItem = json.optJSONObject(i);

                chanelId = JsonUtils.getString(channelIdItem, "PayChannelId");
                // Duplicates are kept. For example,
                // [{"PayChannelId":"3"},{"X":1},{"PayChannelId":"3"}] yields ["3","3"].
                if (!TextUtils.isEmpty(chanelId)) {
                    this.channelIds.add(chanelId);
                }
            }


        } catch (JSONException e) {
            // nothing to do
        }

    }
}
