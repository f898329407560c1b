/*
 * Shows a message given by the web page as a toast, unless the owning JsAndJava has been
 * destroyed.
 */
package com.ixneren.reader.ui.util;

import com.cysanor.common.utils.ToastUtils;

class ToastRunnable implements Runnable {
    final JsAndJava owner;
    final String message;

    ToastRunnable(JsAndJava owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        ToastUtils.show(this.message);
    }
}
