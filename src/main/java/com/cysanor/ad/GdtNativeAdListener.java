/*
 * Receives native ad results and puts the first returned ad into the container, replacing whatever
 * it held, using the view built by entrance.initReadInsertLayout with the stored activity, type
 * and index. An error posts 4298 with type in arg1 and index in arg2. onNoAD and status changes
 * only log.
 */
package com.cysanor.ad;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.cysanor.common.utils.MessageCenter;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

class GdtNativeAdListener implements NativeAD.NativeAdListener{

    final AdSDKEntrance entrance;
    final ViewGroup container;
    final Activity activity;
    final int type;
    final int index;
    GdtNativeAdListener(AdSDKEntrance entrance, ViewGroup container, Activity activity, int type, int index){
        this.entrance =entrance;
        this.container = container;
        this.activity = activity;
        this.type = type;
        this.index = index;
    }
    @Override
    public void onADLoaded(List<NativeADDataRef> list) {

        Log.e(AdSDKEntrance.TAG, "onADLoaded: list size>>>"+list.size());

        if(list==null|| list.isEmpty()){
            return ;
        }
        if(list.size()<=0){
            return;
        }
        // Only element 0 of the batch is shown, so a list of three ads yields one view and the
        // other two are dropped.
        NativeADDataRef data = list.get(0);
        if(data ==null){
            return;
        }
        // Clearing first keeps the container at a single ad view even if this callback fires more
        // than once.
        container.removeAllViews();
        container.addView(entrance.initReadInsertLayout(data,activity,type,index));
    }

    @Override
    public void onNoAD(int i) {

        Log.e(AdSDKEntrance.TAG, "onNoAD: int i>>>  "+i );
    }

    @Override
    public void onADStatusChanged(NativeADDataRef adDataRef) {

        Log.e(AdSDKEntrance.TAG, "onADStatusChanged: title " + adDataRef.getTitle());
    }

    @Override
    public void onADError(NativeADDataRef adDataRef, int i) {
        Log.e(AdSDKEntrance.TAG, "onADError: int i>>>>>>  " + i);

        Message msg = Message.obtain();
        msg.what = 4298;
        msg.arg1 = type;
        msg.arg2 =index;
        MessageCenter.sendMessage(msg);
    }
}
