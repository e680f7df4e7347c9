/*
 * Holds one page visit and packs it as a six-field record for upload; writeTo and
 * getSerializedSize must list the same fields in the same order, or the reported size no longer
 * matches the bytes.
 */
package com.obvivex.analyticssdk.data;

import java.io.IOException;

/** One stay on an Activity (page) within a session; duration in ms. */
public class ActivityRecord implements Packable {
  public String activityName;
  public String sessionId;
  public long startTime;
  public int duration;
  public String previousActivity;
  public long elapsedRealtime;

  @Override
  public void writeTo(ConfigRegistry sink) throws IOException {
    // sessionId goes first, ahead of activityName, so the packed order differs from the field
    // declaration order.
    sink.writeHeader(6);
    sink.write(sessionId);
    sink.write(activityName);
    sink.write(startTime);
    sink.write(duration);
    sink.write(previousActivity);
    sink.write(elapsedRealtime);
  }

  @Override
  public int getSerializedSize() {
    return ConfigRegistry.sizeOf(6) + ConfigRegistry.sizeOf(sessionId) + ConfigRegistry.sizeOf(activityName)
        + ConfigRegistry.sizeOf(startTime) + ConfigRegistry.sizeOf(duration)
        + ConfigRegistry.sizeOf(previousActivity) + ConfigRegistry.sizeOf(elapsedRealtime);
  }
}
