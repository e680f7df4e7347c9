/*
 * Holds one named app event and packs it as five fields, with the extras map turned into JSON text
 * on each call.
 */
package com.obvivex.analyticssdk.data;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/** An event the app names itself, with a value and extras (packed as JSON text). */
public class CustomEvent implements Packable {
  public String name;
  public String value;
  public Map<String, Object> extras;
  public long timestamp;
  public String sessionId;

  /**
   * Builds the JSON afresh each time, and both writeTo and getSerializedSize call it, so they see
   * the same text only while extras is unchanged between the two calls. Null extras stay null.
   */
  String extrasJson() {
    return extras == null ? null : new JSONObject(extras).toString();
  }

  @Override
  public void writeTo(ConfigRegistry sink) throws IOException {
    sink.writeHeader(5);
    sink.write(sessionId);
    sink.write(name);
    sink.write(value);
    sink.write(extrasJson());
    sink.write(timestamp);
  }

  @Override
  public int getSerializedSize() {
    return ConfigRegistry.sizeOf(5) + ConfigRegistry.sizeOf(sessionId) + ConfigRegistry.sizeOf(name)
        + ConfigRegistry.sizeOf(value) + ConfigRegistry.sizeOf(extrasJson())
        + ConfigRegistry.sizeOf(timestamp);
  }
}
