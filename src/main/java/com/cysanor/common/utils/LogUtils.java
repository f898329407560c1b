/*
 * A static logging switch. All output is off until setEnabled(true), and d, debug and log all
 * write at debug level.
 */
package com.cysanor.common.utils;

import android.util.Log;

/**
 * 日志工具，调试模式下才输出；tag 可以是字符串或调用者对象
 */
public class LogUtils {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static String tag(Object tag) {
        // A tag that is not a String is replaced by its class's simple name, so passing this logs
        // under the caller's class name.
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    public static void d(Object tag, String msg) {
        if (enabled) {
            Log.d(tag(tag), msg);
        }
    }

    public static void debug(Object tag, String msg) {
        d(tag, msg);
    }

    public static void log(Object tag, String msg) {
        d(tag, msg);
    }

    public static void info(Object tag, String msg) {
        if (enabled) {
            Log.i(tag(tag), msg);
        }
    }

    public static void w(Object tag, String msg) {
        if (enabled) {
            Log.w(tag(tag), msg);
        }
    }
}
