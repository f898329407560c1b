/*
 * Runnable that releases the activity's ad view through the ad loader and then clears the field,
 * so a second run does nothing.
 */
package com.ixneren.reader.ui;

import com.ixneren.generalize.AdLoader;

class CommonWebReleaseTask implements Runnable {
    final CommonWebActivity activity;

    CommonWebReleaseTask(CommonWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adView != null) {
            AdLoader.getInstance().release(activity.adView);
            activity.adView = null;
        }
    }
}
