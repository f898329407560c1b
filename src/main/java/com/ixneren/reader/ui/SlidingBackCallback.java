/*
 * Connects the sliding back layout to the activity. A slide starts with the night overlay fully
 * transparent, a finished slide hides the overlay and closes the activity, and sliding is allowed
 * only when the activity enables it.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.SlidingBackLayout;

class SlidingBackCallback implements SlidingBackLayout.OnSlideListener {

    final SlidingBackActivity activity;

    SlidingBackCallback(SlidingBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlideStart() {
        activity.mNightHelper.setAlpha(0.0F);
    }

    @Override
    public void onSlideFinish() {
        activity.mNightHelper.hideOverlay(false);
        activity.finish();
    }

    @Override
    public boolean canSlideBack() {
        return activity.isSlideBackEnabled();
    }

}
