/*
 * Tracks image downloads started by AdSDKEntrance. Failure, completion and cancellation each
 * remove the URI from entrance.mLoadingImages, so that collection holds only loads that are still
 * in flight. A completed load with a non-empty URI and a bitmap is also written to the disk cache
 * under that URI.
 */
package com.cysanor.ad;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.cysanor.common.utils.ImageCacheUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadingCallback implements ImageLoadingListener{

    final AdSDKEntrance entrance;
    ImageLoadingCallback(AdSDKEntrance entrance){
        this.entrance =entrance;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        entrance.mLoadingImages.remove(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        entrance.mLoadingImages.remove(imageUri);
        if(!TextUtils.isEmpty(imageUri)&&loadedImage!=null){
            ImageCacheUtils.updateCacheToDisk(imageUri,loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        entrance.mLoadingImages.remove(imageUri);
    }
}
