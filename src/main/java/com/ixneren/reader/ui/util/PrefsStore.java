/*
 * Static string key-value access to the app's private "reader_prefs" SharedPreferences, looked up
 * through CommonApp's instance on every call.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/**
 * 应用的键值存储（SharedPreferences "reader_prefs"）
 */
public class PrefsStore {
    private static final String NAME = "reader_prefs";

    private PrefsStore() {
    }

    static SharedPreferences prefs() {
        return CommonApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存的值，没有时为 null
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply() updates memory at once and writes to disk asynchronously, so a following
        // getString already sees the new value.
        prefs().edit().putString(key, value).apply();
    }
}
