/*
 * Holds one lazily created, shared ready flag for the home page; getInstance is synchronized so
 * concurrent first calls still create a single instance.
 */
package com.cysanor.common.display;

/**
 * 显示控制：记录首页是否已准备好显示
 */
public class DisplayController {
    private static DisplayController instance;
    private boolean ready;

    public static synchronized DisplayController getInstance() {
        if (instance == null) {
            instance = new DisplayController();
        }
        return instance;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
