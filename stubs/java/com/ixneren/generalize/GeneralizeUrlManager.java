/*
 * Stand-in for the in-house ad client's link handling (com.ixneren.generalize.GeneralizeUrlManager): an ad
 * url is the url of an ad in the ads file (see AdManager); it opens outside the app.
 */
package com.ixneren.generalize;

import android.content.Context;

import com.cysanor.common.utils.WebUtils;
import com.ixneren.generalize.model.AdInfo;

public class GeneralizeUrlManager {

    private static final GeneralizeUrlManager instance = new GeneralizeUrlManager();

    public static GeneralizeUrlManager getInstance() {
        return instance;
    }

    public boolean isAdUrl(String url) {
        for (AdInfo ad : AdManager.readAds()) {
            if (ad.getUrl().equals(url))
                return true;
        }
        return false;
    }

    public void open(Context context, String url) {
        WebUtils.openUrl(context, url, "");
    }
}
