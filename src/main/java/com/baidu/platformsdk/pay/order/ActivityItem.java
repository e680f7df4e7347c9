/*
 * Key/value pair from OrderSerialPair, also tagged with an activity id.
 */
package com.baidu.platformsdk.pay.order;

public class ActivityItem extends OrderSerialPair {

    private String activityId;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
