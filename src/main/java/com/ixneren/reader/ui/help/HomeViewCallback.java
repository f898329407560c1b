/*
 * Reacts to banner events for a BookStoreFragment. Exposure makes its banner container visible and
 * closing the ad hides the banner. A placeholder is always requested, and presentation, clicks and
 * failures are ignored.
 */
package com.ixneren.reader.ui.help;

import android.view.View;

import com.ixneren.generalize.views.GeneralizeBannerCallback;

class HomeViewCallback implements GeneralizeBannerCallback {

    final BookStoreFragment fragment;

    HomeViewCallback(BookStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldShowPlaceholder() {
        return true;
    }

    @Override
    public void onExposure(String imagePath, boolean showIcon, int count) {
        fragment.bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdPresented() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {
        fragment.hideBanner();
    }

    @Override
    public void onFail(int errorCode) {

    }
}
