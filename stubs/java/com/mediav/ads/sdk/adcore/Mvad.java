/*
 * Every request fails with "no ad" on the main thread instead of fetching an ad, so callers only
 * ever see their failure path; one static main-looper handler serves all requests.
 */
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.mediav.ads.sdk.interfaces.IMvAdEventListener;
import com.mediav.ads.sdk.interfaces.IMvBannerAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;

/**
 * Stand-in for the Mediav (360 聚效) ad SDK, which is not served by any registry. It is an ad
 * service that has no ads: splash, banner and native requests answer "no ad" through the listener
 * given (onAdviewGotAdFail / onNativeAdLoadFailed), on the main thread, and nothing is shown.
 */
public class Mvad {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showSplashAd(ViewGroup container, Activity activity, String adSpaceId,
                                    final IMvAdEventListener listener, boolean a, boolean b) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdviewGotAdFail();
            }
        });
    }

    public static IMvBannerAd showBanner(ViewGroup container, Activity activity, String adSpaceId, boolean isTest) {
        return new IMvBannerAd() {
            private IMvAdEventListener listener;

            @Override
            public void setAdEventListener(IMvAdEventListener listener) {
                this.listener = listener;
            }

            @Override
            public void showAds(Activity activity) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdviewGotAdFail();
                        }
                    }
                });
            }

            @Override
            public void closeAds() {
                listener = null;
            }
        };
    }

    public static IMvNativeAdLoader initNativeAdLoader(Activity activity, String adSpaceId,
                                                       final IMvNativeAdListener listener, boolean isTest) {
        return new IMvNativeAdLoader() {
            @Override
            public void loadAds() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeAdLoadFailed();
                    }
                });
            }
        };
    }

    /**
     * Empty: the stub creates no ad views or requests, so there is nothing to release for the
     * activity.
     */
    public static void activityDestroy(Activity activity) {
    }
}
