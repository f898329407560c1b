/*
 * Called by the sliding menu after it closes; asks IndexActivity to recompute whether its menu tip
 * should show.
 */
package com.ixneren.reader.ui;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 菜单关上、回到书架时刷新菜单提示
 */
class ClosedListener implements SlidingMenu.OnClosedListener {
    final IndexActivity activity;

    ClosedListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed() {
        activity.refreshTipVisibility();
    }
}
