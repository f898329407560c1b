/*
 * Click listener that ends the guide by calling finishGuide on the activity reached through the
 * adapter it was given.
 */
package com.ixneren.reader.ui;

import android.view.View;

class FirstGuideClickListener implements View.OnClickListener {
    final FirstGuideActivity.GuideAdapter guideRef;

    FirstGuideClickListener(FirstGuideActivity.GuideAdapter guideRef) {
        this.guideRef = guideRef;
    }

    @Override
    public void onClick(View view) {
        guideRef.activity.finishGuide();
    }
}
