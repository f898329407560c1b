package com.qq.e.ads.splash;

/**
 * Stand-in for the GDT ad SDK's splash listener (see SplashAD).
 */
public interface SplashADListener {

    void onADDismissed();

    void onNoAD(int errCode);

    void onADPresent();

    void onADClicked();
}
