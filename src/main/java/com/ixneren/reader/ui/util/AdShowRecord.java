/*
 * A process-wide singleton over preferences that records the date a shelf ad was last shown and
 * the time a tip last appeared, so callers can throttle both.
 */
package com.ixneren.reader.ui.util;

/**
 * 书架广告与提示的展示记录：上次展示广告的日期（yyyy-MM-dd，一个存储值）和上次提示的时间
 */
public class AdShowRecord {
    private static final String KEY_LAST_AD_DATE = "last_ad_show_date";
    private static final String KEY_LAST_TIP_TIME = "last_tip_time";
    /** 提示展示后一天内不再提示 */
    private static final long TIP_INTERVAL = 24L * 60 * 60 * 1000;

    private static AdShowRecord instance;

    public static synchronized AdShowRecord getInstance() {
        if (instance == null) {
            instance = new AdShowRecord();
        }
        return instance;
    }

    private AdShowRecord() {
    }

    /**
     * @return 上次提示距今不足一天时为 true
     */
    public boolean isTipSuppressed() {
        long last = PrefsStore.prefs().getLong(KEY_LAST_TIP_TIME, 0L);
        long now = System.currentTimeMillis();
        // A stored 0 (never set or cleared) or a time in the future, as after the clock is set
        // back, does not suppress. For example, with the last tip one hour ago, now - last is
        // 3,600,000 ms, which is below 86,400,000, so the result is true.
        return last > 0 && now >= last && now - last < TIP_INTERVAL;
    }

    /**
     * @param time 上次提示的时间（毫秒），0 表示清除
     */
    public void setLastTipTime(long time) {
        PrefsStore.prefs().edit().putLong(KEY_LAST_TIP_TIME, time).apply();
    }

    /**
     * @return 上次展示广告的日期，没有时为 null
     */
    public String getLastAdShowDate() {
        return PrefsStore.getString(KEY_LAST_AD_DATE);
    }

    /**
     * The string is stored as given; its format is not checked.
     */
    public void setLastShowDate(String date) {
        PrefsStore.putString(KEY_LAST_AD_DATE, date);
    }
}
