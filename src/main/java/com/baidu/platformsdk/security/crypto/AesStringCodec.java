/*
 * Encrypts and decrypts UTF-8 text with AesCipher, using one fixed 16-character constant for both
 * key and IV, in Base64 text and raw byte forms. None of these methods throws: the string readers
 * and encryptString return null on failure, while encryptBytes returns an empty array.
 */
package com.baidu.platformsdk.security.crypto;

public class AesStringCodec {
	
	// used both as key and as IV
	private static final String NET_RESULT_KEY = "AES_KEY_16_BYTES";
	
	public static String encryptString(String srcText) {
        try {
            byte[] dstBytes = AesCipher.encryptWithIv(NET_RESULT_KEY, NET_RESULT_KEY, srcText.getBytes("utf-8"));
            return Base64Encoder.encode(dstBytes);
        } catch (Exception e){
        	return null;
        }
	}
	
	public static String decryptBytes(byte[] srcData){
		try {
			byte[] dstBytes = AesCipher.decryptWithIv(NET_RESULT_KEY, NET_RESULT_KEY, srcData);
            return new String(dstBytes, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String decryptString(String srcText) {
		// Decoding sits outside the try, so anything Base64Encoder.decode throws reaches the
		// caller instead of becoming null.
		byte[] srcData = Base64Encoder.decode(srcText);
		try {
			byte[] dstBytes = AesCipher.decryptWithIv(NET_RESULT_KEY, NET_RESULT_KEY, srcData);
            return new String(dstBytes, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}
	
	public static byte[] encryptBytes(String srcText) {
		try {
			return AesCipher.encryptWithIv(NET_RESULT_KEY, NET_RESULT_KEY, srcText.getBytes("utf-8"));
		} catch (Exception e){
			return new byte[0];
		}
	}
}
