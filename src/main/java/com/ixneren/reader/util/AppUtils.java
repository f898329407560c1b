/*
 * Records in private preferences which app version last showed the guide.
 */
package com.ixneren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/**
 * 应用工具
 */
public class AppUtils {
    private static final String PREFS = "reader_prefs";
    private static final String KEY_GUIDE_VERSION = "guide_shown_version";

    private AppUtils() {
    }

    /**
     * 每个版本第一次调用时返回 true（并记下该版本），之后返回 false
     */
    public static boolean shouldShowGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int version = CommonApp.getVersionCode();
        // A missing value reads as -1, which is below any real version code. Example: stored 5 and
        // running 6 gives true and stores 6, so the next call finds 6 < 6 false. A lower version
        // code also gives false.
        if (sp.getInt(KEY_GUIDE_VERSION, -1) < version) {
            sp.edit().putInt(KEY_GUIDE_VERSION, version).apply();
            return true;
        }
        return false;
    }
}
