/*
 * Builds RSA public keys from hex or byte components. It encrypts data of any length with
 * RSA/ECB/PKCS1Padding by splitting it into chunks that are each encrypted on their own. Failures
 * are printed and turned into a null key or an empty array rather than thrown.
 */
package com.baidu.platformsdk.security.crypto;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	private static String transformation = "RSA/ECB/PKCS1Padding";
	
	private static String algorithm = "RSA";
	
	private static String charset = "utf-8";
	
	public static RSAPublicKey createPublicKeyFromHex(String hexModulus, String hexExponent){
        BigInteger modulus = new BigInteger(hexModulus, 16);
        BigInteger exponent = new BigInteger(hexExponent, 16);
        // toByteArray gives big-endian two's-complement bytes, with a leading zero byte when the
        // top bit is set, so the signed BigInteger constructor in createPublicKey reads the same
        // positive values back.
        return createPublicKey(modulus.toByteArray(), exponent.toByteArray());
	}
	
	 public static RSAPublicKey createPublicKey(byte[] modulus, byte[] exponent) {

		 try {
			 KeyFactory keyFac = KeyFactory.getInstance(algorithm);
			 RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulus),
 					 new BigInteger(exponent));
			 return (RSAPublicKey) keyFac.generatePublic(keySpec);
		 } catch (NoSuchAlgorithmException e) {
			 e.printStackTrace();
		 } catch (InvalidKeySpecException e) {
			 e.printStackTrace();
		 }
		 return null;
	 }

	/**
	 * 用公钥对数据分块加密
	 * @param srcData 原文
	 */
	public static byte [] encryptInBlocks(Key publicKey, byte [] srcData){
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			// 使用公钥加密
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(srcData.length);
			int leavedSize = srcData.length % blockSize;
			// The chunk count rounds up: with a block size of 53 and 120 input bytes, 120 % 53 =
			// 14 left over, so there are 3 chunks of 53, 53 and 14 bytes. The output holds one
			// outputSize slot per chunk, and each doFinal writes at blockIndex * outputSize. Empty
			// input gives 0 chunks and an empty result. A reported block size of 0 makes the
			// modulo throw, and the catch returns an empty array.
			int blocksSize = leavedSize != 0 ? srcData.length / blockSize + 1 : srcData.length / blockSize;
			byte [] dstData = new byte [outputSize * blocksSize];
			int blockIndex = 0;
			while (srcData.length - blockIndex * blockSize > 0){
				int size = blockSize;
				if (srcData.length - blockIndex * blockSize > blockSize){
					size = blockSize;
				} else {
					size = srcData.length - blockIndex * blockSize;
				}
				cipher.doFinal(srcData, blockIndex * blockSize, size, dstData, blockIndex * outputSize);
				blockIndex++;
			}
			return dstData;
		} catch(Exception exp) {
			 exp.printStackTrace();
		 }
		 return new byte [0];
	}
}
