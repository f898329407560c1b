/*
 * Shows a loaded bitmap in the given ImageView after scaling it to the ad image width and to a
 * height from dimension resources that depends on screen orientation. The scaled result is stored
 * in entrance.mBitmap before it is shown, so that field holds the image from the most recent load
 * completed by any instance.
 */
package com.cysanor.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class SimpleBitmapLoadingListener extends SimpleImageLoadingListener{

    final AdSDKEntrance entrance;
    final Context context;
    final ImageView imageView;
    SimpleBitmapLoadingListener(AdSDKEntrance entrance,Context context,ImageView view){
        this.entrance=entrance;
        this.context =context;
        this.imageView = view;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        // 按横竖屏选择图片高度
        if (ActivityUtils.isLandscape(context)) {
            // The landscape and portrait branches differ only in the height resource. For example,
            // in landscape the bitmap is scaled to adv_imageview_width by
            // adv_imageview_height_landscape pixels.
            entrance.mBitmap = BitmapUtils.scale(loadedImage, context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_width),
                    context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_height_landscape));
        } else {
            entrance.mBitmap = BitmapUtils.scale(loadedImage, context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_width),
                    context.getResources().getDimensionPixelOffset(R.dimen.adv_imageview_height_portrait));
        }
        imageView.setImageBitmap(entrance.mBitmap);
    }


}
