/*
 * Closes an open shelf group as soon as the sliding menu starts to scroll, so the group overlay
 * does not stay over a moving menu.
 */
package com.ixneren.reader.ui;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 开始滑出菜单时关上打开的分组
 */
class StartScrollListener implements SlidingMenu.OnStartScrollListener {
    final IndexActivity activity;

    StartScrollListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartScroll() {
        // groupLayout may not exist yet, hence the null check before isShowing.
        if (activity.groupLayout != null && activity.groupLayout.isShowing()) {
            activity.groupLayout.close();
        }
    }
}
