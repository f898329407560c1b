/*
 * Runnable that acts on an Intent delivered to the home page. It opens the right-hand menu and
 * loads a url, opens the left menu, or opens the right-hand menu alone.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.text.TextUtils;

/**
 * 处理书架收到的 Intent：extra "show_url" 在书城菜单里打开该地址；
 * "show_sub_menu" 为 "left" 时打开左菜单，为其他值时打开书城菜单
 */
class IntentHandleTask implements Runnable {
    final IndexActivity activity;
    final Intent intent;

    IntentHandleTask(IndexActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        String url = intent.getStringExtra("show_url");
        String menu = intent.getStringExtra("show_sub_menu");
        // A url takes precedence over show_sub_menu. For example, a url together with "left" still
        // opens the right menu and loads the url.
        if (!TextUtils.isEmpty(url)) {
            activity.slidingMenu.showSecondaryMenu();
            activity.rightMenuFragment.loadUrl(url);
        } else if ("left".equals(menu)) {
            activity.slidingMenu.showMenu();
        } else if (!TextUtils.isEmpty(menu)) {
            activity.slidingMenu.showSecondaryMenu();
        }
    }
}
