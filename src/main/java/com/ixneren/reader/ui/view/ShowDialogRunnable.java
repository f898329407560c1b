package com.ixneren.reader.ui.view;

import android.app.Activity;

import com.ixneren.reader.ui.dialog.PictureSourceDialog;

class ShowDialogRunnable implements Runnable {
    final WebViewController controller;

    ShowDialogRunnable(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (!controller.pictureDialogShowing) {
            PictureSourceDialog.newInstance().show((Activity) controller.context);
        }
    }
}
