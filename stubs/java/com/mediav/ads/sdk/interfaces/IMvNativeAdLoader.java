package com.mediav.ads.sdk.interfaces;

/**
 * Stand-in for the Mediav ad SDK's native ad loader (see Mvad).
 */
public interface IMvNativeAdLoader {

    void loadAds();
}
