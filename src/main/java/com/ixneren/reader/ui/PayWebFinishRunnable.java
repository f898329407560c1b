/*
 * A runnable that finishes the pay web activity on whatever thread or handler runs it.
 */
package com.ixneren.reader.ui;

class PayWebFinishRunnable implements Runnable {
    final PayWebActivity activity;

    PayWebFinishRunnable(PayWebActivity payWebActivity) {
        this.activity = payWebActivity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
