package com.mediav.ads.sdk.interfaces;

import java.util.ArrayList;

/**
 * Stand-in for the Mediav ad SDK's native ad listener (see Mvad).
 */
public interface IMvNativeAdListener {

    void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> ads);

    void onNativeAdLoadFailed();
}
