/*
 * Lazily created singleton that copies the channel string from the application when init is
 * called. init needs a context whose application object is a CommonApp, or the cast throws.
 */
package com.cysanor.common.utils;

import android.content.Context;

import com.cysanor.common.CommonApp;

/**
 * 渠道管理：记录应用的发布渠道
 */
public class ChannelManager {
    private static ChannelManager instance;
    private String channel;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public void init(Context context) {
        channel = ((CommonApp) context.getApplicationContext()).getChannel();
    }
}
