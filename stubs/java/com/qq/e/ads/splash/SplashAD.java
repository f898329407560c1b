package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the GDT (Tencent 广点通) ad SDK's splash ad, which is not served by any registry.
 * It is an ad service that has no ads: each request answers "no ad" through the listener given,
 * on the main thread, as the SDK does after its fetch.
 */
public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(501);
            }
        });
    }
}
