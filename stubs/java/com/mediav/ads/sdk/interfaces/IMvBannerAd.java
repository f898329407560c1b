package com.mediav.ads.sdk.interfaces;

import android.app.Activity;

/**
 * Stand-in for the Mediav ad SDK's banner ad (see Mvad).
 */
public interface IMvBannerAd {

    void setAdEventListener(IMvAdEventListener listener);

    void showAds(Activity activity);

    void closeAds();
}
