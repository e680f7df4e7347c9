/*
 * Computes MD5 digests as raw bytes or as lowercase hex text.
 */
package com.baidu.platformsdk.security.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	public static byte [] digest(byte [] srcData){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(srcData, 0, srcData.length);
            return md.digest();
		} catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
		}
		// Signals a missing MD5 provider with an empty array, not null; digestHex then returns an
		// empty string.
		return new byte [0];
	}
	
	public static String digestHex(byte [] srcData){
		byte [] dst = digest(srcData);
		if (null != dst){
			StringBuilder hex = new StringBuilder();
			for (byte b : dst) {
				// Masking with 0xff keeps each byte unsigned so it prints as two hex digits,
				// giving 32 characters for the 16-byte digest.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		return null;
	}
}
