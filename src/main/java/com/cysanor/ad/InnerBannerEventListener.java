/*
 * Maps inner banner events from IMvAdEventListener to MessageCenter messages. A load failure posts
 * 4298, rendering 4297, a click 4299 and a close 4300, each with the construction-time position in
 * arg1. The success, landing-page and destroy callbacks only log. The what codes match those of
 * the other ad view listener, so arg1 is the only field here that identifies the slot.
 */
package com.cysanor.ad;

import android.os.Message;

import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.mediav.ads.sdk.interfaces.IMvAdEventListener;

class InnerBannerEventListener implements IMvAdEventListener {

    final AdSDKEntrance entrance;
    /**
     * Set once at construction and copied into every message this listener posts.
     */
    final int position;

    InnerBannerEventListener(AdSDKEntrance entrance,int position){
        this.entrance = entrance;
        this.position = position;
    }

    @Override
    public void onAdviewGotAdSucceed() {
        LogUtils.d(AdSDKEntrance.TAG,"==>jxbinner_onAdviewGotAdSucceed");
    }

    @Override
    public void onAdviewGotAdFail() {
        // A failure goes straight to a message; this class makes no retry or fallback.
        LogUtils.d(AdSDKEntrance.TAG,"==>jxbinner_onAdviewGotAdFail");
        Message msg = Message.obtain();
        msg.what = 4298;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewRendered() {
        LogUtils.d(AdSDKEntrance.TAG,"==>jxbinner_onAdviewRendered");
        Message msg = Message.obtain();
        msg.what = 4297;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewIntoLandpage() {
        LogUtils.d(AdSDKEntrance.TAG,"==>jxbinner_onAdviewIntoLandpage");
    }

    @Override
    public void onAdviewDismissedLandpage() {
        LogUtils.d(AdSDKEntrance.TAG,"==>binner_onAdviewDismissedLandpage");
    }

    @Override
    public void onAdviewClicked() {
        LogUtils.d(AdSDKEntrance.TAG,"==>binner_onAdviewClicked");
        Message msg = Message.obtain();
        msg.what = 4299;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewClosed() {
        LogUtils.d(AdSDKEntrance.TAG,"==>binner_onAdviewClosed");
        Message msg = Message.obtain();
        msg.what = 4300;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewDestroyed() {
        LogUtils.d(AdSDKEntrance.TAG,"==>binner_onAdviewGotAdSucceed");
    }
}
