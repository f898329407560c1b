package com.ixneren.reader.ui.util;

class IdleRunnable implements Runnable {
    final JsAndJava owner;

    IdleRunnable(JsAndJava object) {
        this.owner = object;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
    }
}
