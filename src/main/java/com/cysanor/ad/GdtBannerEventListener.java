/*
 * Bridges BannerADListener callbacks to MessageCenter, tagging each message with the slot position
 * in arg1. Exposure posts 4297, a click 4299 and closing 4300. The no-ad, receive, leave-app and
 * overlay events only log, so a failed banner load posts no 4298 here, unlike the other listeners.
 */
package com.cysanor.ad;

import android.os.Message;
import android.util.Log;

import com.cysanor.common.utils.MessageCenter;
import com.qq.e.ads.banner.BannerADListener;

class GdtBannerEventListener implements BannerADListener {

    final AdSDKEntrance entrance;
    final int position;
    GdtBannerEventListener(AdSDKEntrance entrance,int position){
        this.entrance = entrance;
        this.position = position;
    }


    @Override
    public void onNoAD(int i) {
        Log.e(AdSDKEntrance.TAG, "onNoAD: ");
    }

    @Override
    public void onADReceiv() {
        Log.e(AdSDKEntrance.TAG, "onADReceiv: ");
    }

    @Override
    public void onADExposure() {
        Log.e(AdSDKEntrance.TAG, "onADExposure: ");

        // The message goes out on exposure rather than on onADReceiv, so receivers hear about the
        // banner when it is exposed, not when its data arrives.
        Message msg = Message.obtain();
        msg.what = 4297;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onADClosed() {

        Log.e(AdSDKEntrance.TAG, "onADClosed: ");

        Message msg = Message.obtain();
        msg.what = 4300;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onADClicked() {

        Log.e(AdSDKEntrance.TAG, "onNoAD: ");
        Message msg = Message.obtain();
        msg.what = 4299;
        msg.arg1 =position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onADLeftApplication() {
        Log.e(AdSDKEntrance.TAG, "onADLeftApplication: ");
    }

    @Override
    public void onADOpenOverlay() {
        Log.e(AdSDKEntrance.TAG, "onADOpenOverlay: ");
    }

    @Override
    public void onADCloseOverlay() {
        Log.e(AdSDKEntrance.TAG, "onADCloseOverlay: ");
    }
}
