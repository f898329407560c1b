/*
 * Forwards SplashADListener events to MessageCenter with the slot position in arg1. Presenting the
 * splash posts 4297, a click posts 4299 and dismissal posts 4300. onNoAD only logs, so a splash
 * that never loads posts nothing here.
 */
package com.cysanor.ad;

import android.os.Message;
import android.util.Log;

import com.cysanor.common.utils.MessageCenter;
import com.qq.e.ads.splash.SplashADListener;

class SplashEventListener implements SplashADListener {

    final AdSDKEntrance entrance;
    final int position;
    SplashEventListener(AdSDKEntrance entrance,int position){
        this.entrance = entrance;
        this.position = position;
    }

    @Override
    public void onADDismissed() {
        Log.e(AdSDKEntrance.TAG,"onADDismissed: gdt");

        Message msg = Message.obtain();
        // Dismissal is reported as 4300, the same code the banner listeners post on close.
        msg.what = 4300;
        msg.arg1=position;
        MessageCenter.sendMessage(msg);

    }

    @Override
    public void onNoAD(int i) {
        Log.e(AdSDKEntrance.TAG,"onADDismissed: onNoAD>>>"+i);
    }

    @Override
    public void onADPresent() {
        Log.e(AdSDKEntrance.TAG,"onADDismissed: onADPresent>>>");
        Message msg = Message.obtain();
        msg.what = 4297;
        msg.arg1=position;
        MessageCenter.sendMessage(msg);
    }

    @Override
    public void onADClicked() {
        Log.e(AdSDKEntrance.TAG,"onADDismissed: onADClicked>>>");
        Message msg = Message.obtain();
        msg.what = 4299;
        msg.arg1=position;
        MessageCenter.sendMessage(msg);
    }
}
