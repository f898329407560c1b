package com.qq.e.ads.nativ;

import android.view.View;

/**
 * Stand-in for the GDT ad SDK's native ad item (see NativeAD). The stand-in never delivers one.
 */
public interface NativeADDataRef {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    void onExposured(View view);

    void onClicked(View view);
}
