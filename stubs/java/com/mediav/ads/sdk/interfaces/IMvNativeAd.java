package com.mediav.ads.sdk.interfaces;

import org.json.JSONObject;

/**
 * Stand-in for the Mediav ad SDK's native ad item (see Mvad). The stand-in never delivers one.
 */
public interface IMvNativeAd {

    JSONObject getContent();

    void onAdShowed();

    void onAdClicked();
}
