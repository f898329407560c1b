package com.qq.e.ads.banner;

/**
 * Stand-in for the GDT ad SDK's banner size (see BannerView).
 */
public enum ADSize {
    BANNER
}
