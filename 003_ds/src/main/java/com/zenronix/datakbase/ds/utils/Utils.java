/*
 * Null-safe test for a string that holds more than whitespace after trim().
 */
package com.zenronix.datakbase.ds.utils;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 字符串非空且不全为空白
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
