/*
 * Decides where the flash screen goes next and always finishes it afterwards. A pending book opens
 * the reader, a URL opens that page, and on first launch the guide may open. Any other case falls
 * through to openUrl.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.ixneren.reader.util.AppUtils;

class FlashJumpTask implements Runnable {

    final FlashActivity activity;

    FlashJumpTask(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.mNeedOpenBook) {
            activity.startActivity(ReadActivity.createIntent(activity.getApplication(), activity.mNeedOpenBook));
        } else if (!TextUtils.isEmpty(activity.mUrl)) {
            // 进入指定的url页面
            ActivityNavigator.openUrl(activity, activity.mUrl);
        } else if (activity.isFirst && AppUtils.shouldShowGuide(activity)) {
            // app第一次打开
            Intent intent = FirstGuideActivity
                    .createIntent(activity.getApplicationContext());
            activity.startActivity(intent);
        } else {
            // Reached when mUrl is empty and the guide is not due, so openUrl receives that empty
            // or null URL.
            ActivityNavigator.openUrl(activity, activity.mUrl);
        }

        activity.finish();
    }
}
