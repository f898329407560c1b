package com.ixneren.reader.ui;

import android.view.ViewTreeObserver;

/**
 * Updates the ad layout whenever the activity's layout changes.
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ReadActivity activity;

    LayoutChangeListener(ReadActivity activity){
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // This runs on every global layout pass, so it is called often.
        activity.updateAdLayout();
    }
}
