package com.cysanor.ad;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.cysanor.ad.bean.FeedItem;
import com.cysanor.common.utils.MessageCenter;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * Handles clicks for both ad kinds. A FeedItem tag is reported through its stored SDK ad, and a
 * NativeADDataRef tag through onClicked with the clicked view. Either kind then posts 4299 with
 * adType in arg1 and index in arg2. Other tags do nothing.
 */
class AdClickListener implements View.OnClickListener{
    final AdSDKEntrance entrance;
    final int adType;
    final int index;
    AdClickListener(AdSDKEntrance entrance,int adType,int index){
        this.entrance = entrance;
        this.adType = adType;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        boolean jxflag = false;
        boolean gdtflag = false;
        Object obj = v.getTag();
        if(obj!=null){
            if(obj instanceof FeedItem){
                FeedItem feedItem = (FeedItem) obj;
                IMvNativeAd jxAd = feedItem.getAd(); //注意：此ad对象为保存加载广告时，返回的ad对象
                jxAd.onAdClicked();
                jxflag = true;
            }else if(obj instanceof NativeADDataRef){
                NativeADDataRef data= (NativeADDataRef) obj;
                data.onClicked(v);
                gdtflag = true;
                Log.e(AdSDKEntrance.TAG, "initLayout: GDT>>>onClicked" );
            }
            if(jxflag||gdtflag){
                Message msg = Message.obtain();
                msg.what = 4299;
                msg.arg1 =adType;
                msg.arg2 = index;
                MessageCenter.sendMessage(msg);
            }
        }
    }
}
