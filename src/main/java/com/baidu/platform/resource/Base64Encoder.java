/*
 * Encodes a byte array as Base64 text. Each full group of three input bytes becomes four symbols
 * from a 64-entry lookup table, then any one or two trailing bytes are encoded and padded to four
 * symbols, and the filled part of the output is decoded into a String with the caller's charset.
 */
package com.baidu.platform.resource;

import java.io.UnsupportedEncodingException;

public final class Base64Encoder {
    /**
     * Lookup table of 64 output symbols, indexed by a 6-bit value from 0 to 63.
     */
    private final static byte[] ALPHABET = new byte[]{65, 66, 67,
            68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105,
            106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118,
            119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

    public static String encode(byte[] data, String charset)
            throws UnsupportedEncodingException {
        int encodedLength = data.length * 4 / 3;
        // Sized with slack, and only the first pos bytes are turned into text. For 5 input bytes,
        // encodedLength is 6 and the array holds 9, while encoding writes 8.
        byte[] out = new byte[encodedLength + (encodedLength / 76 + 3)];
        int end = data.length - data.length % 3;
        int pos = 0;
        int lineBreaks = 0;

        for (int i = 0; i < end; i += 3) {
            // The & 255 stops a negative Java byte from sign-extending into a negative index.
            // These four lines split the group's 24 bits into four 6-bit indices.
            out[pos++] = ALPHABET[(data[i] & 255) >> 2];
            out[pos++] = ALPHABET[(data[i] & 3) << 4 | (data[i + 1] & 255) >> 4];
            out[pos++] = ALPHABET[(data[i + 1] & 15) << 2 | (data[i + 2] & 255) >> 6];
            out[pos++] = ALPHABET[data[i + 2] & 63];
            if ((pos - lineBreaks) % 76 == 0 && pos != 0) {
                ++lineBreaks;
            }
        }

        // encode the remaining one or two bytes and pad with '='
        int remainder = data.length % 3;
        if (remainder != 1) {
            if (remainder == 2) {
                out[pos++] = ALPHABET[(data[end] & 255) >> 2];
                out[pos++] = ALPHABET[(data[end + 1] & 255) >> 4 | (data[end] & 3) << 4];
                out[pos++] = ALPHABET[(data[end + 1] & 15) << 2];
                out[pos++] = 61;
            }
        } else {
            out[pos++] = ALPHABET[(data[end] & 255) >> 2];
            out[pos++] = ALPHABET[(data[end] & 3) << 4];
            out[pos++] = 61;
            out[pos++] = 61;
        }

        return new String(out, 0, pos, charset);
    }
}
