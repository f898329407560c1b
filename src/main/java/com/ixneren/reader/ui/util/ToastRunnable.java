package com.ixneren.reader.ui.util;

import com.cysanor.common.utils.ToastUtils;

class ToastRunnable implements Runnable {
    final JsAndJava owner;
    final String message;

    ToastRunnable(JsAndJava object, String string) {
        this.owner = object;
        this.message = string;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        ToastUtils.show(this.message);
    }
}
