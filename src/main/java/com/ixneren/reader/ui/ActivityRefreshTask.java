/*
 * A Runnable that triggers the activity's reader refresh when run; the RefreshHelper is stored
 * with it, but run only calls refreshReader.
 */
package com.ixneren.reader.ui;

class ActivityRefreshTask implements Runnable {
    final ReadActivity.RefreshHelper refreshHelper;
    final ReadActivity activity;

    ActivityRefreshTask(ReadActivity.RefreshHelper refreshHelper, ReadActivity activity) {
        this.refreshHelper = refreshHelper;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshReader();
    }
}
