package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT (Tencent 广点通) ad SDK's banner view, which is not served by any registry.
 * It is an ad service that has no ads: loadAD answers "no ad" through the listener given, on the
 * main thread, and the view stays empty.
 */
public class BannerView extends FrameLayout {

    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(501);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
