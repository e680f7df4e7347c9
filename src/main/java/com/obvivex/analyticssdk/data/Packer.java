/*
 * Packs one DeviceInfo as a single record: the info's own nested record first, then 21 strings, 10
 * ints and the APN proxy flag. getSerializedSize adds up the same pieces.
 */
package com.obvivex.analyticssdk.data;

import java.io.IOException;

/** The device detail: the basic device record followed by identifiers, CPU, memory and storage. */
public class Packer implements Packable {
  private final DeviceInfo d;

  public Packer(DeviceInfo deviceInfo) {
    this.d = deviceInfo;
  }

  /**
   * The array order is the wire order. Both methods rebuild these arrays, so they agree as long as
   * the info is not changed between the calls.
   */
  private String[] strings() {
    return new String[] {d.userAgent, d.imei1, d.imei2, d.macAddress, d.imsi, d.ipAddress, d.ipv6,
        d.manufacturer, d.buildDisplay, d.basebandVersion, d.cpuProcessor, d.cpuHardware, d.cpuInfo,
        d.apnName, d.apnMcc, d.apnMnc, d.bootId, d.simSerial, d.androidId, d.advertisingId, d.oaid};
  }

  private int[] ints() {
    return new int[] {d.sdkInt, d.densityDpi, d.isEmulator, d.cpuCount, d.totalMemory, d.availMemory,
        d.externalStorageTotal, d.externalStorageAvailable, d.internalStorageTotal,
        d.internalStorageAvailable};
  }

  @Override
  public void writeTo(ConfigRegistry sink) throws IOException {
    String[] strings = strings();
    int[] ints = ints();
    // The count is 33: the nested record, 21 strings, 10 ints and the proxy flag.
    sink.writeHeader(2 + strings.length + ints.length);
    sink.write(d);
    for (String s : strings) {
      sink.write(s);
    }
    for (int i : ints) {
      sink.write(i);
    }
    sink.write(d.apnHasProxy);
  }

  @Override
  public int getSerializedSize() {
    String[] strings = strings();
    int[] ints = ints();
    // Starts with the 4-byte header, then adds the nested record's own packed length.
    int size = ConfigRegistry.sizeOf(0) + d.getSerializedSize();
    for (String s : strings) {
      size += ConfigRegistry.sizeOf(s);
    }
    size += ints.length * ConfigRegistry.sizeOf(0);
    return size + ConfigRegistry.sizeOf(d.apnHasProxy);
  }
}
