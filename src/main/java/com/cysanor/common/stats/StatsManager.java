/*
 * Lazily created shared holder for a mode value; init stores it and release resets it to 0.
 */
package com.cysanor.common.stats;

/**
 * 统计管理：记录统计模式，退出应用时释放
 */
public class StatsManager {
    private static StatsManager instance;
    private int mode;

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public void init(int mode) {
        this.mode = mode;
    }

    public void release() {
        mode = 0;
    }
}
