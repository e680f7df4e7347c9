/*
 * Parses an AnnounceList JSON array into announcements with begin and end times in milliseconds,
 * then filters them by a given time into content/URL pairs. parse is the only way to build an
 * instance. It rejects the whole list if any entry lacks a required field.
 */
package com.baidu.platformsdk.pay.order;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementList {

    private List<Announcement> announcements;

    private AnnouncementList() {
    }

    /**
     * Reads local time in the yyyy-MM-dd HH:mm:ss form; a string that does not match, such as one
     * using slashes, prints the stack trace and yields 0.
     */
    private static long parseTime(String timeStr) {
        long time = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            time = df.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static AnnouncementList parse(JSONObject json) {
        // A missing or non-array AnnounceList gives null, not an empty list; json itself must be
        // non-null.
        JSONArray list = json.optJSONArray("AnnounceList");
        if (list == null) {
            return null;
        }

        List<Announcement> announcements = new ArrayList<Announcement>();
        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject item = list.getJSONObject(i);

                String id = item.optString("AnnounceId");
                // Any entry that lacks AnnounceId, Content, BeginTime or EndTime, or that is not
                // an object, makes the whole parse return null; only LinkUrl may be empty.
                if (TextUtils.isEmpty(id)) {
                    return null;
                }

                String content = item.optString("Content");
                if (TextUtils.isEmpty(content)) {
                    return null;
                }

                String url = item.optString("LinkUrl");

                String beginTimeStr = item.optString("BeginTime");
                if (TextUtils.isEmpty(beginTimeStr)) {
                    return null;
                }

                String endTimeStr = item.optString("EndTime");
                if (TextUtils.isEmpty(endTimeStr)) {
                    return null;
                }

                Announcement announce = new Announcement();
                announce.setId(id);
                announce.setContent(content);
                announce.setUrl(url);
                // Times that fail to parse become 0, so an entry whose end time fails never
                // matches a positive currentTime.
                announce.setBeginTime(parseTime(beginTimeStr));
                announce.setEndTime(parseTime(endTimeStr));
                announcements.add(announce);

            } catch (JSONException e) {
                return null;
            }
        }

        AnnouncementList announceList = new AnnouncementList();
        announceList.setAnnouncements(announcements);
        return announceList;
    }

    private void setAnnouncements(List<Announcement> announcements) {
        this.announcements = announcements;
    }

    public List<OrderSerialPair> getActiveAnnouncements(long currentTime) {
        // Returns a new list on every call; it is empty, never null, when nothing is stored.
        List<OrderSerialPair> result = new ArrayList<OrderSerialPair>(2);
        if (announcements == null) {
            return result;
        }

        for (int i = 0; i < announcements.size(); i++) {
            Announcement announcement = announcements.get(i);
            // Both bounds are inclusive: begin 100 and end 200 match a currentTime of 100 or 200,
            // but not 201.
            if (announcement.getBeginTime() <= currentTime && announcement.getEndTime() >= currentTime) {
                OrderSerialPair item = new OrderSerialPair();
                item.setKey(announcement.getContent());
                item.setValue(announcement.getUrl());
                result.add(item);
            }
        }
        return result;
    }

}
