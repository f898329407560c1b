/*
 * Parses both strings with the same pattern and compares them as instants. Equal times give false,
 * because before is strict.
 */
package com.cysanor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期比较
 */
public class DateCompareUtils {

    /**
     * first 是否早于 second；无法解析时返回 true
     */
    public static boolean isBefore(String first, String second, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            return format.parse(first).before(format.parse(second));
        } catch (ParseException e) {
            return true;
        }
    }
}
