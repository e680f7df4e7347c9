/*
 * Writes records as a flat big-endian byte stream through a DataOutputStream. Matching static byte
 * counts let a record report its packed length before it is written.
 */
package com.obvivex.analyticssdk.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The binary packer of uploads: a record is its field count (writeHeader) and then its fields, big
 * endian; a string is its UTF-8 length (-1 for null) and bytes; a nested record follows inline.
 */
public class ConfigRegistry {
  private final DataOutputStream out;

  public ConfigRegistry(OutputStream out) {
    this.out = new DataOutputStream(out);
  }

  public void writeHeader(int fieldCount) throws IOException {
    out.writeInt(fieldCount);
  }

  public void write(String value) throws IOException {
    // -1 marks null, so an empty string, written with length 0, stays distinct from it.
    if (value == null) {
      out.writeInt(-1);
      return;
    }
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public void write(int value) throws IOException {
    out.writeInt(value);
  }

  public void write(long value) throws IOException {
    out.writeLong(value);
  }

  public void write(boolean value) throws IOException {
    out.writeBoolean(value);
  }

  /**
   * No marker or length precedes a nested record; its own header and fields follow inline.
   */
  public void write(Packable value) throws IOException {
    value.writeTo(this);
  }

  public static int sizeOf(int value) {
    return 4;
  }

  public static int sizeOf(long value) {
    return 8;
  }

  public static int sizeOf(boolean value) {
    return 1;
  }

  /**
   * Counts UTF-8 bytes, not chars: "é" is 2 bytes, so sizeOf gives 6, while null gives just the
   * 4-byte length.
   */
  public static int sizeOf(String value) {
    return 4 + (value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length);
  }
}
