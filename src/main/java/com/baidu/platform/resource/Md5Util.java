/*
 * Computes MD5 digests and renders bytes as hex text.
 */
package com.baidu.platform.resource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    /**
     * Returns "" if the platform provides no MD5.
     */
    public static String md5Hex(byte[] message, boolean upperCase) {
        String hex = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(message);
            hex = toHexString(md.digest(), "", upperCase);
        } catch (NoSuchAlgorithmException ignored) {
        }
        return hex;
    }

    public static String toHexString(byte[] message, String delim, boolean upperCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : message) {
            // Masking with 255 maps signed bytes to 0-255, e.g. -1 gives "ff". A single digit gets
            // a leading zero, e.g. 10 gives "0a", and the delimiter follows every byte, including
            // the last.
            String each = Integer.toHexString(b & 255);
            if (upperCase) {
                each = each.toUpperCase();
            }
            if (each.length() == 1) {
                hex.append("0");
            }
            hex.append(each);
            hex.append(delim);
        }
        return hex.toString();
    }
}
