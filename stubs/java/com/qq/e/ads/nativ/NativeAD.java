package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the GDT (Tencent 广点通) ad SDK's native ads, which is not served by any registry.
 * It is an ad service that has no ads: each loadAD answers "no ad" through the listener given, on
 * the main thread.
 */
public class NativeAD {

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(501);
            }
        });
    }

    public interface NativeAdListener {

        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errCode);

        void onADStatusChanged(NativeADDataRef data);

        void onADError(NativeADDataRef data, int errCode);
    }
}
