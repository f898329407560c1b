/*
 * Stand-in for the in-house ad client's banner callback (com.ixneren.generalize.views.GeneralizeBannerCallback).
 */
package com.ixneren.generalize.views;

public interface GeneralizeBannerCallback {
    boolean shouldShowPlaceholder();

    /** 广告已展示 (adUrl 为图片地址) */
    void onExposure(String adUrl, boolean isClicked, int adType);

    void onAdClicked();

    void onAdPresented();

    void onAdClosed();

    void onFail(int adType);
}
