/*
 * Holds one activity entry as parsed by ActivityList: its id, info text, an expiry flag, and begin
 * and end times kept as the raw JSON strings with no date parsing or checking.
 */
package com.baidu.platformsdk.pay.widget.activity;

public class ActivityInfo {
  private String id;
  private String info;
  /**
   * ActivityList sets this to false only for an IsExpire value of "0" or a missing one. Any other
   * value makes it true.
   */
  private boolean expired;
	private String beginTime;
	private String endTime;
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public void setExpired(boolean isExpired) {
	this.expired = isExpired;
}
public void setBeginTime(String beginTime) {
	this.beginTime = beginTime;
}
public boolean isExpired() {
	return expired;
}
public String getBeginTime() {
	return beginTime;
}
public void setEndTime(String endTime) {
	this.endTime = endTime;
}
public String getEndTime() {
	return endTime;
}
public void setInfo(String info) {
	this.info = info;
}
public String getInfo() {
	return info;
}
}
