/*
 * Relays ad view lifecycle callbacks from an IMvAdEventListener source to the rest of the app as
 * MessageCenter messages tagged with the slot position given at construction. A load failure posts
 * 4298, rendering posts 4297, a click posts 4299 and closing posts 4300, each with position in
 * arg1. The success, landing-page and destroy callbacks only log.
 */
package com.cysanor.ad;

import android.os.Message;

import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.mediav.ads.sdk.interfaces.IMvAdEventListener;

class AdviewEventListener implements IMvAdEventListener {

    final AdSDKEntrance entrance;
    /**
     * The slot identifier copied into arg1 of every message this listener posts, so receivers can
     * tell which ad view raised it.
     */
    final int position;

    AdviewEventListener(AdSDKEntrance entrance,int position){
        this.entrance = entrance;
        this.position = position;
    }

    @Override
    public void onAdviewGotAdSucceed() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewGotAdSucceed");
    }

    @Override
    public void onAdviewGotAdFail() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewGotAdFail");
        Message msg = Message.obtain();
        msg.what = 4298;
        msg.arg1 =position;

        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewRendered() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewRendered");
        Message msg = Message.obtain();
        msg.what = 4297;
        msg.arg1 =position;

        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewIntoLandpage() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewIntoLandpage");
    }

    @Override
    public void onAdviewDismissedLandpage() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewDismissedLandpage");
    }

    @Override
    public void onAdviewClicked() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewClicked");
        Message msg = Message.obtain();
        msg.what = 4299;
        msg.arg1 =position;

        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewClosed() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewClosed");
        Message msg = Message.obtain();
        msg.what = 4300;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onAdviewDestroyed() {
        LogUtils.d(AdSDKEntrance.TAG,"==>onAdviewDestroyed");
    }
}
