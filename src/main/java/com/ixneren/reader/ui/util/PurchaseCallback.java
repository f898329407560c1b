/*
 * After the chapter purchase screen closes, tells the owner through jsClosePay, whatever the
 * result, unless the owner is destroyed.
 */
package com.ixneren.reader.ui.util;

class PurchaseCallback implements ChapterPurchaser.PayCloseCallback {
    final PurchaseRunnable owner;

    PurchaseCallback(PurchaseRunnable object) {
        this.owner = object;
    }

    @Override
    public void onClosed(boolean result) {
        if (this.owner.owner.mIsDestroyed) {
            return;
        }
        this.owner.owner.jsClosePay();
    }
}
