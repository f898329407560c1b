/*
 * When the dialog closes, shows the fallback ad and frees the bitmap it held. The null and
 * recycled checks keep a missing or already freed bitmap from being recycled again.
 */
package com.ixneren.reader.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;

class IndexDialogDismissListener implements DialogInterface.OnDismissListener {
    final IndexActivity activity;
    final Bitmap bitmap;

    IndexDialogDismissListener(IndexActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.showFallbackAd();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
