/*
 * Handles clicks on feed ad views whose tag is a FeedItem: it reports the click to the IMvNativeAd
 * stored in that item and then posts 4299 with adType in arg1. Views with a null tag or a tag of
 * another type are ignored.
 */
package com.cysanor.ad;

import android.os.Message;
import android.view.View;

import com.cysanor.ad.bean.FeedItem;
import com.cysanor.common.utils.MessageCenter;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;

class FeedItemClickListener implements View.OnClickListener{

    final AdSDKEntrance entrance;
    final int adType;
    FeedItemClickListener(AdSDKEntrance entrance,int adType){
        this.entrance = entrance;
        this.adType = adType;
    }

    @Override
    public void onClick(View v) {

        boolean jxflag = false;
        Object obj = v.getTag();
        if(obj!=null){
            if(obj instanceof FeedItem){
                FeedItem feedItem = (FeedItem) obj;
                IMvNativeAd jxAd = feedItem.getAd(); //注意：此ad对象为保存加载广告时，返回的ad对象
                jxAd.onAdClicked();
                jxflag = true;
            }
            if(jxflag){
                Message msg = Message.obtain();
                msg.what = 4299;
                msg.arg1 =adType;
                MessageCenter.sendMessage(msg);
            }
        }
    }
}
