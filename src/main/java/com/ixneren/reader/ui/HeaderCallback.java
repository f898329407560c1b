/*
 * When the shelf header reports new content, this notifies the home page's grid adapter so the
 * grid is laid out again.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.widget.IndexHeaderView;

/**
 * 书架头部内容（广告）变了：重新排列书架网格
 */
class HeaderCallback implements IndexHeaderView.OnRefreshListener {
    final IndexActivity activity;

    HeaderCallback(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.adapter.notifyDataSetChanged();
    }
}
