package com.mediav.ads.sdk.interfaces;

/**
 * Stand-in for the Mediav (360 聚效) ad SDK's ad view listener (see Mvad).
 */
public interface IMvAdEventListener {

    void onAdviewGotAdSucceed();

    void onAdviewGotAdFail();

    void onAdviewRendered();

    void onAdviewIntoLandpage();

    void onAdviewDismissedLandpage();

    void onAdviewClicked();

    void onAdviewClosed();

    void onAdviewDestroyed();
}
