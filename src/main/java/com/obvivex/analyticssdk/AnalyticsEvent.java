/*
 * One static start time links the two calls: setLoginTimeRecord stamps it, and logout derives the
 * length from it and saves both to SharedPrefs.
 */
package com.obvivex.analyticssdk;

import android.content.Context;

import com.obvivex.analyticssdk.util.SharedPrefs;

/**
 * Login-time bookkeeping: a resume marks the start of a stay, a pause (logout) closes it and keeps
 * its start and length.
 */
public class AnalyticsEvent {
  private static long loginTime;

  public static void setLoginTimeRecord() {
    loginTime = System.currentTimeMillis();
  }

  public static void logout(Context context, LoginInfo info) {
    info.loginTime = loginTime;
    // Before any setLoginTimeRecord the start is 0 and so is the length; a start at 1000 ms with
    // logout at 61000 ms gives 60000.
    info.duration = loginTime == 0 ? 0 : System.currentTimeMillis() - loginTime;
    SharedPrefs.put(context, "lastLoginTime", String.valueOf(info.loginTime));
    SharedPrefs.put(context, "lastLoginDuration", String.valueOf(info.duration));
  }

  public static class LoginInfo {
    public long loginTime;
    public long duration;
  }
}
