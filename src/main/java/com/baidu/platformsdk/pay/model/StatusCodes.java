/*
 * Helpers for integer result codes. -1 counts as cancel, and both -1 and -2 count as invalid.
 * matchesCode treats a null or empty filter list as matching every code.
 */
package com.baidu.platformsdk.pay.model;

import java.util.List;

public class StatusCodes {

    public static boolean isCancelCode(int code) {
        return code == -1;
    }

    public static boolean isValidCode(int code) {
        return code != -1 && code != -2;
    }

    public static boolean matchesCode(int payCode, List<Integer> codes) {
        if (codes == null || codes.isEmpty()) {
            return true;
        }
        for (Integer code : codes) {
            // Each Integer is unboxed, so a null entry in the list would throw.
            if (payCode == code) {
                return true;
            }
        }
        return false;
    }
}
