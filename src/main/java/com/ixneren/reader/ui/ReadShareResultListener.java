/*
 * A share listener that maps the SHARE_MEDIA platform to a report type string and sends one report
 * for each successful share; start events are ignored.
 */
package com.ixneren.reader.ui;

import com.cysanor.common.report.ReportManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Reports a finished share with the code of the platform used.
 */
class ReadShareResultListener implements SocializeListeners.SnsPostListener {
    final ReadActivity activity;

    ReadShareResultListener(ReadActivity activity){
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int stCode,
                           SocializeEntity entity) {
        // Starts as null so that an unmatched platform can be detected below.
        String type = null;
        // Each listed platform has its own type string; any other platform leaves type null.
        if (platform == SHARE_MEDIA.QQ) {
            type = "1-33";
        } else if (platform == SHARE_MEDIA.QZONE) {
            type = "1-31";
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            type = "1-30";
        } else if (platform == SHARE_MEDIA.SINA) {
            type = "1-32";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            type = "1-29";
        } else if (platform == SHARE_MEDIA.SMS) {
            type = "1-34";
        }
        // Unlisted platforms are never reported, even when stCode is 200.
        if (type != null && stCode == 200) {
            // Only a share handed over to the platform (200) is reported.
            ReportManager.report("2001", type);
        }
    }
}
