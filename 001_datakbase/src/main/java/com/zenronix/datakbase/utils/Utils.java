/*
 * Null-safe check that a string is non-null and still non-empty after trim() removes leading and
 * trailing whitespace.
 */
package com.zenronix.datakbase.utils;

public class Utils {

    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
