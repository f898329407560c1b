package com.ixneren.reader.ui.view;

import com.cysanor.common.activity.AnalyticsSupportedActivity;

class DismissLoadingRunnable implements Runnable {
    final WebViewController controller;

    DismissLoadingRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.context instanceof AnalyticsSupportedActivity) {
            ((AnalyticsSupportedActivity) controller.context).dismissLoading();
        }
    }
}
