package com.ixneren.reader.ui.view;

import com.cysanor.common.activity.BaseActivity;

class DismissLoadingRunnable implements Runnable {
    final WebViewController controller;

    DismissLoadingRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.context instanceof BaseActivity) {
            ((BaseActivity) controller.context).dismissLoading();
        }
    }
}
