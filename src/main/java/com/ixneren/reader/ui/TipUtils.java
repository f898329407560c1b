package com.ixneren.reader.ui;

import com.cysanor.common.utils.DateUtils;
import com.ixneren.reader.ui.util.PrefsStore;

/**
 * 菜单上的提示：书城限免页每天第一次打开前显示“新”标记
 */
public class TipUtils {
    private static final String KEY_LIMIT_FREE_DAY = "limit_free_read_day";

    public static boolean hasLimitFreeTip() {
        return !today().equals(PrefsStore.getString(KEY_LIMIT_FREE_DAY));
    }

    /** 今天已打开限免页 */
    public static void setLimitFreeRead() {
        PrefsStore.putString(KEY_LIMIT_FREE_DAY, today());
    }

    private static String today() {
        return DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }
}
