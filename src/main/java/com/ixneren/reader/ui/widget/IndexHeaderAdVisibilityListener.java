/*
 * Handles callbacks for the header's main banner: an exposure shows bannerView and refreshes the
 * header while it is active, and a close calls closeBanner. Every other callback does nothing.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;

import com.ixneren.generalize.views.GeneralizeBannerCallback;

class IndexHeaderAdVisibilityListener implements GeneralizeBannerCallback {
    final IndexHeaderView headerView;

    IndexHeaderAdVisibilityListener(IndexHeaderView view) {
        headerView = view;
    }

    @Override
    public void onAdPresented() {
    }

    @Override
    public boolean shouldShowPlaceholder() {
        return true;
    }

    @Override
    public void onExposure(String adUrl, boolean isClicked, int adType) {
        // An exposure on an inactive header is ignored and leaves the banner's visibility as it
        // was.
        if (headerView.isActive) {
            headerView.bannerView.setVisibility(View.VISIBLE);
            if (headerView.refreshListener != null) {
                headerView.refreshListener.onRefresh();
            }
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {
        // Closing the ad hides the banner through the header, whatever the active state.
        headerView.closeBanner();
    }

    @Override
    public void onFail(int adType) {

    }
}
