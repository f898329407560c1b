/*
 * Stand-in for the in-house ad client's SDK ad loader (com.ixneren.generalize.AdLoader): it has no SDK ads,
 * so load answers no ad view (null) and release has nothing to free.
 */
package com.ixneren.generalize;

import android.app.Activity;

public class AdLoader {

    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    public Object load(Activity activity, String placementId, String source) {
        return null;
    }

    public void release(Object owner) {
    }
}
