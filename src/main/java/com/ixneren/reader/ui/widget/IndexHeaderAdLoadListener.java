/*
 * Handles load results for IndexHeaderView's two book-type ad slots, where adType 0 is the first
 * slot and 1 the second. On exposure, the slot's ad view moves into bookTypeContainer at index 0
 * or 1, with margins scaled by screen width. The matching placeholder image is hidden once the
 * ad's first child is visible. On failure, the ad view is dropped and the image restored. Each
 * visible change calls refreshListener only while the header is active.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixneren.generalize.views.GeneralizeBannerCallback;
import com.cysanor.common.utils.LogUtils;

class IndexHeaderAdLoadListener implements GeneralizeBannerCallback {
    final IndexHeaderView headerView;

    IndexHeaderAdLoadListener(IndexHeaderView view) {
        headerView = view;
    }

    @Override
    public boolean shouldShowPlaceholder() {
        // Always asks for a placeholder while the ad loads.
        return true;
    }

    @Override
    public void onExposure(String adUrl, boolean isClicked, int adType) {
        if (adType == 0) {
            LogUtils.d(IndexHeaderView.TAG, "booktype ad1 onExposure111>>>>>>>>" + isClicked);
            if (headerView.bookTypeAdView1 != null) {
                // A clicked exposure forces the ad's first child visible.
                if (headerView.bookTypeAdView1.getChildCount() > 0 && isClicked) {
                    headerView.bookTypeAdView1.getChildAt(0).setVisibility(View.VISIBLE);
                    LogUtils.d(IndexHeaderView.TAG, "show booktype1 ad");
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.bookTypeAdView1.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // Margins are fractions of the screen width, cut down to whole pixels: at 1080 px,
                // left 70, top 12 and right 11.
                params.leftMargin = (int) (headerView.screenWidth * 0.065);
                params.topMargin = (int) (headerView.screenWidth * 0.012);
                params.rightMargin = (int) (headerView.screenWidth * 0.011);
                // Detaches the ad view from any current parent first, because addView rejects a
                // view that already has a parent.
                ViewGroup parentView = (ViewGroup) headerView.bookTypeAdView1.getParent();
                if (parentView != null) {
                    parentView.removeViewInLayout(headerView.bookTypeAdView1);
                }
                // Index 0 puts the first ad ahead of the other children in the container.
                headerView.bookTypeContainer.addView(headerView.bookTypeAdView1, 0, params);
                // The image is hidden only on a non-click exposure whose ad content is visible, so
                // the ad takes the image's place.
                if (headerView.bookTypeImage1 != null && headerView.bookTypeImage1.getVisibility() == View.VISIBLE && !isClicked && headerView.bookTypeAdView1.getChildCount() > 0 && headerView.bookTypeAdView1.getChildAt(0).getVisibility() == View.VISIBLE) {
                    headerView.bookTypeImage1.setVisibility(View.GONE);
                    LogUtils.d(IndexHeaderView.TAG, "mIv1  GONE");
                    // While the header is inactive, the image is still hidden but no refresh is
                    // sent.
                    if (headerView.isActive) {
                        if (headerView.refreshListener != null) {
                            headerView.refreshListener.onRefresh();
                            LogUtils.d(IndexHeaderView.TAG, "refresh>>>>>>>>>>>>>>>1111");
                        }
                    }
                }
            }
        } else if (adType == 1) {
            LogUtils.d(IndexHeaderView.TAG, "booktype ad2 onExposure222>>>>>>>>" + isClicked);
            if (headerView.bookTypeAdView2 != null) {
                if (headerView.bookTypeAdView2.getChildCount() > 0 && isClicked) {
                    headerView.bookTypeAdView2.getChildAt(0).setVisibility(View.VISIBLE);
                    LogUtils.d(IndexHeaderView.TAG, "show booktype2 ad");
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.bookTypeAdView2.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // The second slot has even side margins: at 1080 px, 54 on each side and 12 on
                // top.
                params.leftMargin = (int) (headerView.screenWidth * 0.05);
                params.rightMargin = (int) (headerView.screenWidth * 0.05);
                params.topMargin = (int) (headerView.screenWidth * 0.012);
                ViewGroup parentView = (ViewGroup) headerView.bookTypeAdView2.getParent();
                if (parentView != null) {
                    parentView.removeViewInLayout(headerView.bookTypeAdView2);
                }
                // Inserted at index 1, right after the first slot's position.
                headerView.bookTypeContainer.addView(headerView.bookTypeAdView2, 1, params);
                if (headerView.bookTypeImage2 != null && headerView.bookTypeImage2.getVisibility() == View.VISIBLE && !isClicked && headerView.bookTypeAdView2.getChildCount() > 0 && headerView.bookTypeAdView2.getChildAt(0).getVisibility() == View.VISIBLE) {
                    headerView.bookTypeImage2.setVisibility(View.GONE);
                    LogUtils.d(IndexHeaderView.TAG, "mIv2  GONE");
                    if (headerView.isActive) {
                        if (headerView.refreshListener != null) {
                            headerView.refreshListener.onRefresh();
                            LogUtils.d(IndexHeaderView.TAG, "refresh>>>>>>>>>>>>>>>22222");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdPresented() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onFail(int adType) {
        if (adType == 0) {
            LogUtils.d(IndexHeaderView.TAG, "load booktype ad1  onFail>>>>");
            // A failure matters only when the header is active and the image was hidden, meaning
            // an ad had replaced it; otherwise it is ignored.
            if (headerView.isActive && headerView.bookTypeImage1 != null && headerView.bookTypeImage1.getVisibility() == View.GONE) {
                if (headerView.bookTypeAdView1 != null) {
                    headerView.bookTypeAdView1.setVisibility(View.GONE);
                    headerView.bookTypeContainer.removeView(headerView.bookTypeAdView1);
                    // With the field null, later exposure and failure callbacks for this slot skip
                    // the ad-view work.
                    headerView.bookTypeAdView1 = null;
                }
                headerView.bookTypeImage1.setVisibility(View.VISIBLE);
                if (headerView.refreshListener != null) {
                    headerView.refreshListener.onRefresh();
                }
            }
        } else if (adType == 1) {
            LogUtils.d(IndexHeaderView.TAG, "load booktype ad2  onFail>>>>");
            // Same rule as the first slot: only a hidden image on an active header is restored.
            if (headerView.isActive && headerView.bookTypeImage2 != null && headerView.bookTypeImage2.getVisibility() == View.GONE) {
                if (headerView.bookTypeAdView2 != null) {
                    headerView.bookTypeAdView2.setVisibility(View.GONE);
                    headerView.bookTypeContainer.removeView(headerView.bookTypeAdView2);
                    // Nulls the second slot's ad view so that later callbacks for it skip that
                    // view.
                    headerView.bookTypeAdView2 = null;
                }
                headerView.bookTypeImage2.setVisibility(View.VISIBLE);
                if (headerView.refreshListener != null) {
                    headerView.refreshListener.onRefresh();
                }
            }
        }
    }
}
