package com.ixneren.reader.ui.view;

class WebViewAccessRunnable implements Runnable {
    final WebViewController controller;
    final String url;
    final String text;
    final long timestamp;

    WebViewAccessRunnable(WebViewController controller, String url, String text, long timestamp) {
        this.controller = controller;
        this.url = url;
        this.text = text;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        controller.handleAccess(url, text, timestamp);
    }
}
