/*
 * Thin date conversion helpers. Formatting delegates to DateUtils.format, and parsing uses a fresh
 * formatter with the China locale on each call.
 */
package com.cysanor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeUtils {

    public static String formatDate(Date date, String pattern) {
        return DateUtils.format(date, pattern);
    }

    /**
     * @return 无法解析时为 null
     */
    public static Date parseDate(String date, String pattern) {
        try {
            // parse reads from the start of the string and may ignore trailing text after a match.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
