/*
 * Static helper that treats a null string and a zero-length string alike as empty.
 */
package com.calvotor.PnoteUnity.util;

public class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
