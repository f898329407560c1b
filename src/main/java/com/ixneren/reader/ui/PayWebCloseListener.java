/*
 * Finishes the pay web activity when the chapter purchaser reports the pay page closed, whatever
 * boolean is passed.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.ChapterPurchaser;

class PayWebCloseListener implements ChapterPurchaser.PayCloseCallback {
    final PayWebActivity activity;

    PayWebCloseListener(PayWebActivity payWebActivity) {
        this.activity = payWebActivity;
    }

    @Override
    public void onClosed(boolean z) {
        this.activity.finish();
    }
}
