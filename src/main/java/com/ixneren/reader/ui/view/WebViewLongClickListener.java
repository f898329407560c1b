package com.ixneren.reader.ui.view;

import android.view.View;
import android.webkit.WebView;

class WebViewLongClickListener implements View.OnLongClickListener {
    final WebViewController controller;

    WebViewLongClickListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = controller.webView.getHitTestResult();
        if (result == null) {
            return true;
        }
        if (result.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return false;
        }
        return true;
    }
}
