/*
 * On click, finds the summary's content layout and posts a SummaryShareRunnable for it to the main
 * looper, so the capture and share run in a later main-thread pass rather than inside the click.
 */
package com.ixneren.reader.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.yqxsdq.siglebook.R;

class SummaryCaptureListener implements View.OnClickListener {
    final MyReadSummaryActivity activity;

    SummaryCaptureListener(MyReadSummaryActivity myReadSummaryActivity) {
        this.activity = myReadSummaryActivity;
    }

    @Override
    public void onClick(View view) {
        LinearLayout layout = (LinearLayout) this.activity.findViewById(R.id.content_view);
        // A new Handler on the main looper; the runnable runs only after the current click
        // handling returns.
        new Handler(Looper.getMainLooper()).post(new SummaryShareRunnable(this, layout));
    }
}
