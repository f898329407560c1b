/*
 * Turns a successful IMvNativeAd load into a FeedItem and shows it in the container, while a
 * failed load posts 4298 with type in arg1 and index in arg2. On success, the first ad's JSON
 * content fills the item's title, description, logo, image and button text. The item keeps the ad
 * so that later clicks can report to it, and a non-empty image URL is queued through
 * entrance.add2LoadImg. The layout depends on type: 3 uses initReadInsertLayout and 6 uses
 * initBookTypeLayout.
 */
package com.cysanor.ad;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cysanor.ad.bean.FeedItem;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;

import java.util.ArrayList;

import org.json.JSONObject;

class NativeFeedAdListener implements IMvNativeAdListener{

    final AdSDKEntrance entrance;
    final ViewGroup container;
    final int type;
    final int index;
    final Activity activity;

    NativeFeedAdListener(AdSDKEntrance entrance, int index, ViewGroup container, int type, Activity activity){
        this.entrance =entrance;
        this.index = index;
        this.container = container;
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {

        LogUtils.d(AdSDKEntrance.TAG, "onNativeAdLoadSucceeded: >>>>jx>>>"+index);
        if(nativeAds==null||nativeAds.isEmpty()){
            return ;
        }
        if(nativeAds.size()<=0){
            return;
        }
        // remove(0) takes the first ad out of the list that was passed in, so that list is one
        // element shorter afterwards.
        IMvNativeAd ad = nativeAds.remove(0);
        if(ad==null){
            return;
        }
        JSONObject adJsonContent = ad.getContent();
        FeedItem item = new FeedItem();
        if(adJsonContent==null||container==null){
            return;
        }

        String title = adJsonContent.optString("title");
        String desc = adJsonContent.optString("desc");
        String logo =adJsonContent.optString("logo");
        String img = adJsonContent.optString("contentimg");
        String btnText = adJsonContent.optString("btntext");

        item.setTitle(title);
        item.setDesc(desc);
        item.setLogo(logo);
        item.setAdimg(img);
        item.setBtntext(btnText);
        item.setAd(ad);

        if(!TextUtils.isEmpty(img)){
            entrance.add2LoadImg(img,type);
        }
        // The container is emptied whatever the type, so a type other than 3 or 6 leaves it blank.
        container.removeAllViews();
        if(type==3){
            container.addView(entrance.initReadInsertLayout(item, activity, type,index));
        }else if(type ==6){
            container.addView(entrance.initBookTypeLayout(item, activity, type,index));

        }
    }

    @Override
    public void onNativeAdLoadFailed() {
        LogUtils.d(AdSDKEntrance.TAG, "onNativeAdLoadFailed: >>>>jx>>>>"+index);
        Message msg = Message.obtain();
        msg.what = 4298;
        msg.arg1 = type;
        msg.arg2 =index;
        MessageCenter.sendMessage(msg);
    }
}
