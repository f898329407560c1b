/*
 * Handles the summary screen's back button by calling ActivityNavigator.launch with the activity
 * and true.
 */
package com.ixneren.reader.ui;

import android.view.View;

class SummaryBackListener implements View.OnClickListener {
    final MyReadSummaryActivity activity;

    SummaryBackListener(MyReadSummaryActivity myReadSummaryActivity) {
        this.activity = myReadSummaryActivity;
    }

    @Override
    public void onClick(View view) {
        ActivityNavigator.launch(this.activity, true);
    }
}
