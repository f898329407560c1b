/*
 * Ad callback for the flash screen in which only the close event acts. Closing triggers the auto
 * jump at once unless the activity has already jumped. Failure, presentation, click and exposure
 * events do nothing.
 */
package com.ixneren.reader.ui;

import com.ixneren.generalize.views.GeneralizeBannerCallback;

class FlashAdListener implements GeneralizeBannerCallback {

    final FlashActivity activity;

    FlashAdListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(int adType) {
    }

    @Override
    public void onAdPresented() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public boolean shouldShowPlaceholder() {
        return true;
    }

    @Override
    public void onAdClosed() {
        if (!activity.isJump) {
            // The scheduled jump is removed before the runnable is called directly on this thread,
            // so the jump does not wait for its delay.
            activity.removeAutoJumpRunnable();
            activity.mAutoJumpRunnable.run();
        }
    }

    @Override
    public void onExposure(String eventName, boolean isSuccess, int resource) {
        if ("SDK".equals(eventName)) {
        }
    }
}
