package com.ixneren.reader.ui.view;

import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WebViewRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
    final WebViewController controller;

    WebViewRefreshListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        controller.reload();
    }
}
