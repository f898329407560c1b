/*
 * When the sliding menu's secondary side opens, asks the index activity to recompute which menu
 * tips are visible.
 */
package com.ixneren.reader.ui;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 书城菜单打开后刷新菜单提示（书城页会改变限免提示）
 */
class SecondaryOpenListener implements SlidingMenu.OnOpenListener {
    final IndexActivity activity;

    SecondaryOpenListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        activity.refreshTipVisibility();
    }
}
