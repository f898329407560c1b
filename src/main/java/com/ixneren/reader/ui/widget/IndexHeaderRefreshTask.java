/*
 * Resets both book-type ad slots; if the header is active, it also shows both placeholder images
 * again and refreshes. It then starts a new ad load either way.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;

class IndexHeaderRefreshTask implements Runnable {
    final IndexHeaderView headerView;

    IndexHeaderRefreshTask(IndexHeaderView view) {
        headerView = view;
    }

    @Override
    public void run() {
        headerView.resetBookTypeAds();
        if (headerView.isActive) {
            headerView.bookTypeImage1.setVisibility(View.VISIBLE);
            headerView.bookTypeImage2.setVisibility(View.VISIBLE);
            if (headerView.refreshListener != null) {
                headerView.refreshListener.onRefresh();
            }
        }
        // Ads are reloaded even when the header is inactive; only the image and refresh steps
        // depend on isActive.
        headerView.loadAds();
    }
}
