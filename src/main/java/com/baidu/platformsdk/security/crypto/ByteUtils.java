/*
 * Converts between integers and little-endian byte arrays, least significant byte first.
 */
package com.baidu.platformsdk.security.crypto;

public class ByteUtils {
    
    // reads bytes[0..3] as a little-endian int
    public static int bytesToInt(byte [] bytes) {
        int result = 0;
        for (int i = 0; i < 3; i ++){
        	// Negative bytes get 256 added so each counts as unsigned 0..255. For bytes {1, 2, 0,
        	// 0} the loop builds 2*256 = 512 and the final step adds 1, giving 513. A top byte of
        	// 0x80 or more wraps the int negative. The array needs at least 4 bytes.
        	if (bytes[3-i] >= 0){
        		result += bytes[3-i];
        	} else {
        		result += 256 + bytes[3-i];
        	}
        	result *= 256;
        }
        if (bytes[0] >= 0){
    		result += bytes[0];
    	} else {
    		result += 256 + bytes[0];
    	}
		return result;
    }
    
    public static byte[] longToBytes(long timestamp) {
        byte[] result = new byte[8];
        // Emits the low byte first, so 0x0102 becomes {0x02, 0x01, 0, 0, 0, 0, 0, 0}. The shift is
        // signed, so negative values fill the upper bytes with 0xff.
        for (int i = 0; i < 8; i ++){
        	result[i] = (byte) (timestamp & 0xff);
        	timestamp = timestamp >> 8;
        }
        return result;
    }
    
    public static byte[] shortToBytes(short blockCount) {
        byte[] result = new byte[2];
        for (int i = 0; i < 2; i ++){
        	result[i] = (byte) (blockCount & 0xff);
        	blockCount = (short) (blockCount >> 8);
        }
        return result;
    }
}
