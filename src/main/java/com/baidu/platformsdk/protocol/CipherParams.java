/*
 * Holds a key and an IV as byte arrays; the setters keep the given array references and the
 * getters return those same arrays.
 */
package com.baidu.platformsdk.protocol;

public class CipherParams {

	private byte [] keyBytes;
	
	private byte [] ivBytes;
	
	public void setKeyBytes(byte [] keyBytes) {
		this.keyBytes = keyBytes;
	}
	
	public byte [] getKeyBytes() {
		return keyBytes;
	}
	
	public void setIvBytes(byte [] ivBytes) {
		this.ivBytes = ivBytes;
	}
	
	public byte [] getIvBytes() {
		return ivBytes;
	}
}
