/*
 * Packs a position as the two raw IEEE bit patterns, so every bit of each double is kept.
 */
package com.obvivex.analyticssdk.data;

import java.io.IOException;

/** Last known position; 0/0 when none is known. */
public class LocationInfo implements Packable {
  public double latitude;
  public double longitude;

  @Override
  public void writeTo(ConfigRegistry sink) throws IOException {
    sink.writeHeader(2);
    sink.write(Double.doubleToLongBits(latitude));
    sink.write(Double.doubleToLongBits(longitude));
  }

  @Override
  public int getSerializedSize() {
    // The size is fixed: a 4-byte header plus two 8-byte longs, 20 bytes.
    return ConfigRegistry.sizeOf(2) + 2 * ConfigRegistry.sizeOf(0L);
  }
}
