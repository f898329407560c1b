/*
 * Adapts web view callbacks to the owning activity. A title change, a jump or a back press is
 * passed to an activity method, and a share request becomes a message sent through MessageCenter.
 */
package com.ixneren.reader.ui;

import android.os.Message;
import android.text.TextUtils;

import com.ixneren.reader.ui.view.WebViewController;
import com.cysanor.common.utils.MessageCenter;

class BaseWebViewListener implements WebViewController.WebViewCallback {
    final BaseWebActivity activity;

    BaseWebViewListener(BaseWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTitleChanged(String title) {
        if (activity.shouldUseWebTitle())
            activity.setTitle(title);
    }

    @Override
    public void onShareRequested() {
        // Nothing is sent when shareContent is null or empty, so a share request without prepared
        // content is dropped.
        if (!TextUtils.isEmpty(activity.shareContent)) {
            Message msg = Message.obtain();
            msg.what = 4099;
            msg.obj = activity.shareContent;
            MessageCenter.sendMessage(msg);
        }
    }


    @Override
    public void onJumped(WebViewController.JumpedName jumpedName) {
        activity.onJumped(jumpedName);
    }

    @Override
    public boolean onBackIntercepted(boolean pressedBack, boolean forwardOff) {
        return activity.handleNavigation(pressedBack, forwardOff);
    }
}
