// Stand-in for the maker's common library class com.zenronix.common.utils.ParseUtils (not served anywhere).
// Called members only.
package com.zenronix.common.utils;

public class ParseUtils {

    /**
     * 转为Integer: 数字取整数部分，字符串按数字解析（"2"、"2.0"），null 或无法解析时返回 null
     */
    public static Integer parseInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o == null) {
            return null;
        }
        try {
            return new java.math.BigDecimal(o.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
