/*
 * Connects the shelf group overlay to the index activity. Opening a group does nothing; closing
 * one makes the shelf grid adapter rebind, so covers and selection marks pick up changes made
 * inside the group.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.ShelfGroupLayout;
import com.ixneren.readerapi.beans.ShelfGroup;

/**
 * 分组关上后刷新书架网格：分组封面和选中标记跟上在分组里做的改变
 */
class ShelfGroupListener implements ShelfGroupLayout.ShelfGroupLayoutListener {
    final IndexActivity activity;

    ShelfGroupListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupOpened(ShelfGroup group) {
    }

    @Override
    public void onGroupClosed(ShelfGroup group) {
        activity.adapter.notifyDataSetChanged();
    }
}
