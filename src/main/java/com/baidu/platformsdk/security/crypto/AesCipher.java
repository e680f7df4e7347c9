/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding. It offers key generation plus encrypt and
 * decrypt pairs that either take an explicit IV string or derive the IV from the key's first 16
 * bytes. The text-key variants turn the key into UTF-8 bytes and delegate to the byte-key
 * variants. The explicit-IV variants use String.getBytes with the platform default charset for key
 * and IV. Checked crypto exceptions pass to the caller.
 */
package com.baidu.platformsdk.security.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * Returns a fresh 16-byte key from a 128-bit KeyGenerator, or an empty array if AES is
	 * unavailable, so callers must check the length.
	 */
	public static byte[] generateKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            return keyGen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        }
		return new byte[0];
	}
	
	/**
	 * dst = encrypt(src)
	 */
	public static byte[] encryptWithIv(String dstIV, String aesKey, byte[] srcData)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The key bytes must have a length AES accepts and the IV must be 16 bytes, or cipher.init
		// throws InvalidKeyException or InvalidAlgorithmParameterException.
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(dstIV.getBytes()));
		
		return cipher.doFinal(srcData);
	}
	
	/**
	 * dst = encrypt(src)
	 * dstIV = first 16 bytes of aesKey
	 */
	public static byte[] encryptWithKeyText(String aesKey, byte[] srcData)
            throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
        // Encodes the key as UTF-8, so a 16-character ASCII key yields the 16 key bytes AES needs.
        return encryptWithKey(aesKey.getBytes("utf-8"), srcData);
	}
	
	/**
	 * dst = encrypt(src)
	 * dstIV = first 16 bytes of aesKey
	 */
	public static byte[] encryptWithKey(byte[] aesKey, byte[] srcData)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A key shorter than 16 bytes makes this arraycopy throw ArrayIndexOutOfBoundsException,
        // which is unchecked and not among the declared exceptions. With a 16-byte key the IV
        // equals the whole key.
        byte [] dstIV = new byte [16];
        System.arraycopy(aesKey, 0, dstIV, 0, 16);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(dstIV));
		return cipher.doFinal(srcData);
	}
	
	/**
	 * dst = decrypt(src)
	 */
	public static byte[] decryptWithIv(String dstIV, String aesKey, byte[] srcData)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec,
				new IvParameterSpec(dstIV.getBytes()));
		// A wrong key, a wrong IV or corrupted input usually surfaces here as BadPaddingException;
		// input that is not a multiple of 16 bytes raises IllegalBlockSizeException.
		return cipher.doFinal(srcData);
	}
	
	/**
	 * dst = decrypt(src)
	 * dstIV = first 16 bytes of aesKey
	 */
	public static byte[] decryptWithKeyText(String aesKey, byte[] srcData)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
        return decryptWithKey(aesKey.getBytes("utf-8"), srcData);
	}
	
	/**
	 * dst = decrypt(src)
	 * dstIV = first 16 bytes of aesKey
	 */
	public static byte[] decryptWithKey(byte[] aesKey, byte[] srcData)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte [] dstIV = new byte [16];
        // Uses the same IV rule as encryptWithKey, so data encrypted there decrypts here with the
        // same key bytes.
        System.arraycopy(aesKey, 0, dstIV, 0, 16);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec,
				new IvParameterSpec(dstIV));
		return cipher.doFinal(srcData);
	}
}
