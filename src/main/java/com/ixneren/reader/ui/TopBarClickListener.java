/*
 * Tapping the title bar asks the index activity to scroll the shelf, or the open group, back to
 * the top.
 */
package com.ixneren.reader.ui;

import android.view.View;

/**
 * 点标题：书架（或打开的分组）滑到顶部
 */
class TopBarClickListener implements View.OnClickListener {
    final IndexActivity activity;

    TopBarClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.scrollToTop();
    }
}
