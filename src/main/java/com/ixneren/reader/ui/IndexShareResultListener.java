/*
 * Share callback for the home page: it maps the share platform to a channel id string and reports
 * the event.
 */
package com.ixneren.reader.ui;

import com.cysanor.common.report.ReportManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class IndexShareResultListener implements SocializeListeners.SnsPostListener {

    final IndexActivity activity;

    IndexShareResultListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        // Platforms not listed in the switch keep this empty channel id, yet a successful share
        // from them is still reported.
        String chnId = "";
        switch(platform) {
            case WEIXIN_CIRCLE:
                chnId = "1-30";
                break;
            case WEIXIN:
                chnId = "1-29";
                break;
            case SMS:
                chnId = "1-34";
                break;
            case SINA:
                chnId = "1-32";
                break;
            case QQ:
                chnId = "1-33";
                break;
            case QZONE:
                chnId = "1-31";
                break;
            default:
                break;
        }

        // Only a share handed over to the platform (200) is reported.
        if (stCode == 200) {
            ReportManager.report("2001", chnId, null);
        }
    }
}
