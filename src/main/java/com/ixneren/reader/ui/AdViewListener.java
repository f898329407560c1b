/*
 * A banner ad callback that acts only on ad events: each event recalculates the ad layout and
 * refreshes the banner if one exists. Show, dismiss, hide and state changes are ignored, and
 * dismissal is always allowed.
 */
package com.ixneren.reader.ui;

import com.ixneren.generalize.views.AdViewCallback;
import com.ixneren.readerapi.beans.ShelfItemBook;

class AdViewListener implements AdViewCallback {
    final ReadActivity activity;

    AdViewListener(ReadActivity activity){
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
        return true;
    }

    @Override
    public void onEvent(String event, boolean isClicked, int position) {
        activity.updateAdLayout();
        // The layout update still runs when adBanner is null; only the refresh is skipped.
        if (activity.adBanner != null) {
            // Migu books get no refresh
            activity.adBanner.refresh(!ShelfItemBook.isMiguBookId(activity.currentBookId));
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onStateChanged(int stateCode) {
    }

}
