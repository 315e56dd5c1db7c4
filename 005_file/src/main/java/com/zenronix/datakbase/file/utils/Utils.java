/*
 * Thin wrappers over Commons Lang blank checks, where null, empty or whitespace-only strings count
 * as blank.
 */
package com.zenronix.datakbase.file.utils;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }
}
