/*
 * Thin wrappers over android.util.Base64 with the standard alphabet. decode throws
 * IllegalArgumentException on malformed text.
 */
package com.baidu.platformsdk.security.crypto;

import android.util.Base64;

/**
 * Base64 text of bytes (one line, no wrap) and back.
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
