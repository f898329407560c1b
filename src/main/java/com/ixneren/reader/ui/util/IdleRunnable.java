/*
 * Runnable tied to a JsAndJava owner that stops at once when the owner is destroyed.
 */
package com.ixneren.reader.ui.util;

class IdleRunnable implements Runnable {
    final JsAndJava owner;

    IdleRunnable(JsAndJava owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
    }
}
