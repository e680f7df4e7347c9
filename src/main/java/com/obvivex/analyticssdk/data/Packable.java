/*
 * Contract for records: writeTo emits the bytes, and getSerializedSize must return exactly their
 * count.
 */
package com.obvivex.analyticssdk.data;

import java.io.IOException;

/** A record the library can pack into a ConfigRegistry; getSerializedSize is its packed length. */
public interface Packable {
  void writeTo(ConfigRegistry sink) throws IOException;

  int getSerializedSize();
}
