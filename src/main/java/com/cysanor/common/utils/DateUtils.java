/*
 * Formatting and calendar helpers that build a new SimpleDateFormat on each call, so no formatter
 * instance is shared between threads.
 */
package com.cysanor.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * @param pattern 为空时用 yyyy-MM-dd HH:mm
     */
    public static String formatDate(long time, String pattern) {
        return format(new Date(time), pattern == null ? "yyyy-MM-dd HH:mm" : pattern);
    }

    /**
     * @param month 从0开始，与 Calendar.MONTH 相同
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the given year and month decide the
        // result; for example, a leap year with month 1 (February) gives 29.
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
