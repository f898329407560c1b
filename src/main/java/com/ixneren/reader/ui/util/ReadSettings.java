/*
 * Read-only access to the reading style int stored in the shared preferences; both getters return
 * the same value.
 */
package com.ixneren.reader.ui.util;

/**
 * 阅读设置：当前阅读样式（存储值 "read_style"，未设置时为 0）
 */
public class ReadSettings {
    private static final String KEY_READ_STYLE = "read_style";

    private ReadSettings() {
    }

    /**
     * @return 当前阅读样式
     */
    public static int getCurrentStyle() {
        // getInt throws ClassCastException if the key holds a non-int, so this key must be written
        // as an int, not through PrefsStore.putString.
        return PrefsStore.prefs().getInt(KEY_READ_STYLE, 0);
    }

    /**
     * @return 当前阅读样式，与 getCurrentStyle 相同
     */
    public static int getReadStyle() {
        return getCurrentStyle();
    }
}
