/*
 * Encrypts strings with AES in ECB mode under a fixed key and returns one-line Base64 text. The
 * constructor builds the key and cipher once, and each encrypt call re-initializes that cipher
 * before using it.
 */
package com.baidu.platform.resource;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    private SecretKey secretKey = null;
    private Cipher cipher = null;
    private String key = "YOUR_AES_KEY_16B";

    /**
     * Exceptions are only printed, which leaves cipher null; encrypt then catches the resulting
     * exception and returns "".
     */
    public AesEncryptor() {
        try {
            secretKey = new SecretKeySpec(key.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String encrypt(String input) {
        String ret = "";
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(input.getBytes("UTF-8"));
            // Base64 flag 0 (DEFAULT) wraps its output into lines, and stripLineBreaks joins them
            // back into a single line.
            ret = stripLineBreaks(new String(Base64.encode(encrypted, 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Drops every \n and \r and keeps everything else, e.g. "ab\ncd\r\n" gives "abcd".
     */
    public static String stripLineBreaks(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\n' && c != '\r') {
                sb.append(s.subSequence(i, i + 1));
            }
        }
        return new String(sb);
    }
}
