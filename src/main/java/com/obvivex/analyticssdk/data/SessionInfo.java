/*
 * Holds one session row plus the upload-only sequence and tags, packed as nine fields in a fixed
 * order.
 */
package com.obvivex.analyticssdk.data;

import java.io.IOException;

/**
 * One app session. flag is 0 while the session may still go on, 1 once a later launch has closed
 * it. sequence, deviceTag and accountTag are filled when the session is loaded for upload.
 */
public class SessionInfo implements Packable {
  public String sessionId;
  public long startTime;
  public int networkState;
  public int flag;
  public long duration;
  public long previousInterval;
  public int sequence;
  public String deviceTag;
  public String accountTag;

  @Override
  public void writeTo(ConfigRegistry sink) throws IOException {
    // The header must stay equal to the number of writes below.
    sink.writeHeader(9);
    sink.write(sessionId);
    sink.write(startTime);
    sink.write(networkState);
    sink.write(flag);
    sink.write(duration);
    sink.write(previousInterval);
    sink.write(sequence);
    sink.write(deviceTag);
    sink.write(accountTag);
  }

  @Override
  public int getSerializedSize() {
    // Example: id "abc", deviceTag "ua" and an empty accountTag give 4+7+8+4+4+8+8+4+6+4 = 57
    // bytes.
    return ConfigRegistry.sizeOf(9) + ConfigRegistry.sizeOf(sessionId) + ConfigRegistry.sizeOf(startTime)
        + ConfigRegistry.sizeOf(networkState) + ConfigRegistry.sizeOf(flag) + ConfigRegistry.sizeOf(duration)
        + ConfigRegistry.sizeOf(previousInterval) + ConfigRegistry.sizeOf(sequence)
        + ConfigRegistry.sizeOf(deviceTag) + ConfigRegistry.sizeOf(accountTag);
  }
}
