package com.ixneren.reader.ui;

class ActivityRefreshTask implements Runnable {
    final ReadActivity.RefreshHelper pageOwner;
    final ReadActivity activity;

    ActivityRefreshTask(ReadActivity.RefreshHelper owner, ReadActivity act) {
        pageOwner = owner;
        activity = act;
    }

    @Override
    public void run() {
        // Each run refreshes the whole reader through the activity.
        activity.refreshReader();
    }
}
