package com.ixneren.reader.ui;

import com.ixneren.generalize.views.AdViewCallback;

/**
 * A callback for the in-page reader ad: ad events are forwarded to the activity, and hiding the ad
 * removes it and refreshes the current page.
 */
class ReaderAdViewListener implements AdViewCallback {
    final ReadActivity activity;

    ReaderAdViewListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean canDismiss() {
        // Dismissal is allowed only while ads are enabled and the ad view exists.
        if (activity.adEnabled && activity.readerAdView != null)
            return true;
        return false;
    }

    @Override
    public void onEvent(String event, boolean isClicked, int position) {
        activity.handleAdEvent();
    }

    @Override
    public void onHide() {
        activity.hideReaderAd();
        // Runs after hideReaderAd, so the refresh sees the ad already hidden.
        activity.refreshPage();
    }

    @Override
    public void onStateChanged(int stateCode) {
    }
}
