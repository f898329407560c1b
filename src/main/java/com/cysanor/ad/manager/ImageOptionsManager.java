/*
 * Singleton holding two image-loader option sets, built once in the constructor: one for app icons
 * and one for banners. Both come from build, which uses the same placeholder for loading, for an
 * empty URI and for failure, and caches in memory and on disk; only the placeholder differs.
 */
package com.cysanor.ad.manager;

import com.cysanor.ad.AppResources;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 广告列表图片的显示选项：应用图标和横幅图片，加载中和失败时显示默认图
 */
public class ImageOptionsManager {

    private static ImageOptionsManager instance;

    private DisplayImageOptions iconOptions;
    private DisplayImageOptions bannerOptions;

    public static synchronized ImageOptionsManager getInstance() {
        if (instance == null) {
            instance = new ImageOptionsManager();
        }
        return instance;
    }

    private ImageOptionsManager() {
        // Both sets are created here, during construction inside the synchronized getInstance, so
        // the getters need no lock and never return null.
        iconOptions = build(AppResources.DrawableRes.common_ad_app_default);
        bannerOptions = build(AppResources.DrawableRes.admodule_binner_default);
    }

    public DisplayImageOptions getIconOptions() {
        return iconOptions;
    }

    public DisplayImageOptions getBannerOptions() {
        return bannerOptions;
    }

    private static DisplayImageOptions build(int defaultImage) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true).build();
    }
}
