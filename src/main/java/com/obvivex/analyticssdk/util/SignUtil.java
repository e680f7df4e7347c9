/*
 * Hashes the text with MD5 and renders each of the 16 digest bytes as two lower-case hex digits,
 * giving 32 characters.
 */
package com.obvivex.analyticssdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

  /** Lower-case hex MD5 of the UTF-8 text. */
  public static String sign(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        // %02x prints a signed byte's unsigned value with a leading zero: -1 gives "ff", 10 gives
        // "0a".
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
