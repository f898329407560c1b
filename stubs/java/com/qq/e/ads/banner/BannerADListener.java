package com.qq.e.ads.banner;

/**
 * Stand-in for the GDT ad SDK's banner listener (see BannerView).
 */
public interface BannerADListener {

    void onNoAD(int errCode);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
