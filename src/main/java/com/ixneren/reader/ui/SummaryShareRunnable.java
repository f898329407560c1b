/*
 * Captures the summary layout as a bitmap and shares it with a boast text built from the summary's
 * beat percentage. Nothing happens when the capture returns null. The share helper is created on
 * the activity the first time it is needed and kept there for later shares.
 */
package com.ixneren.reader.ui;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.ixneren.reader.ui.util.ShareHelper;

class SummaryShareRunnable implements Runnable {
    final SummaryCaptureListener listener;
    final LinearLayout layout;

    SummaryShareRunnable(SummaryCaptureListener summaryCaptureListener, LinearLayout linearLayout) {
        this.listener = summaryCaptureListener;
        this.layout = linearLayout;
    }

    @Override
    public void run() {
        Bitmap bitmap = this.listener.activity.captureView(layout);
        if (bitmap != null) {
            if (this.listener.activity.shareHelper == null) {
                this.listener.activity.shareHelper = new ShareHelper(this.listener.activity);
            }

            String text = "#悦读星球#我击败了";
            // A null or empty beatPercent becomes "0%"; any other value is appended as stored,
            // with no percent sign added.
            if (this.listener.activity.summary.beatPercent != null && !this.listener.activity.summary.beatPercent.equals("")) {
                text += this.listener.activity.summary.beatPercent;
            } else {
                text += "0%";
            }
            // The helper gets two versions of the text, the second with an extra account mention,
            // plus a link and the captured bitmap.
            this.listener.activity.shareHelper.share(text + "的悦读星球用户，有本事来打败我吧！http://client.reader.example/ ", text + "的悦读星球用户，有本事来打败我吧！@悦读星球官微 http://client.reader.example", "http://client.reader.example/", bitmap);
        }
    }
}
