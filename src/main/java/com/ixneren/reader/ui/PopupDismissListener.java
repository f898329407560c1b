/*
 * When the novice pack popup closes, turns the IndexActivity sliding menu back on unless select
 * mode is active, in which case sliding stays off.
 */
package com.ixneren.reader.ui;

import android.widget.PopupWindow;

/**
 * 新手礼包弹框关闭后恢复侧边栏滑动（管理模式下仍不能滑）
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final IndexActivity activity;

    PopupDismissListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.slidingMenu.setSlidingEnabled(!activity.selectMode);
    }
}
