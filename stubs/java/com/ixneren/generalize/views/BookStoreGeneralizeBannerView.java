/*
 * Stand-in for the in-house ad client's store banner (com.ixneren.generalize.views.BookStoreGeneralizeBannerView):
 * shows the ad's image; a shown image is an exposure, a failed one a failure, a tap opens the ad.
 */
package com.ixneren.generalize.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BookStoreGeneralizeBannerView extends ImageView {

    public BookStoreGeneralizeBannerView(Context context) {
        super(context);
        setAdjustViewBounds(true);
    }

    public void bindData(final AdInfo info, final GeneralizeBannerCallback callback) {
        ImageLoader.getInstance().displayImage(info.getImageUrl(), this, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onExposure(imageUri, false, 0);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onFail(0);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAdClicked();
                AdManager.getInstance().handleClick((Activity) getContext(), info);
            }
        });
    }
}
