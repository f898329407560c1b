/*
 * Image-load callback for one picture cell that, once the picture's bitmap has loaded, decides
 * whether the picture file is kept as it is or replaced by a scaled copy. Only the completion
 * callback does work; start, failure and cancel are ignored.
 */
package com.ixneren.reader.ui.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.ixneren.reader.picture.PictureHelper;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.FileUtils;
import com.cysanor.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PictureLoadListener implements ImageLoadingListener {

    final PictureGridAdapter adapter;
    final String path;

    PictureLoadListener(PictureGridAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
        LogUtils.d("alexw", "onLoadingComplete: " + PictureHelper.getBitmapInfo(loadedImage));
        // a load still running when its picture was removed or the form reset finishes here; the
        // picture is kept by its path, as positions shift when one is removed
        if (loadedImage == null || loadedImage.isRecycled() || TextUtils.isEmpty(imageUri) || !adapter.pictures.contains(path)) {
            return;
        }
        long size = FileUtils.getFileSize(path);
        // Integer division in KiB: 205,000 bytes gives 200 and is kept, 300,000 bytes gives 292
        // and is scaled; a size of zero is kept as well.
        if (size != 0 && (size / 1024) > 200) {
            LogUtils.d("alexw", "onLoadingComplete: size ======" + size);
        } else {
            // files of 200K or less are used unscaled
            LogUtils.d("alexw", "");
            PictureHelper.keepOriginal(path);
            return;
        }

        LogUtils.d("alexw", "");
        float width = loadedImage.getWidth();
        float height = loadedImage.getHeight();
        // A bitmap with a zero side is only logged and nothing is saved.
        if (width > 0 && height > 0) {
            // The shorter side is set to 63.33 dp and the longer side grows by the aspect ratio,
            // e.g. 1200x800 gives about 95.0 by 63.33 dp; a square keeps both at 63.33.
            double zoomWidth = 63.33;
            double zoomHeight = 63.33;
            if (width > height) {
                zoomWidth = (width / height) * zoomWidth;
            } else if (height > width) {
                zoomHeight = (height / width) * zoomHeight;
            }

            // Both sizes are converted from dp to pixels with the adapter's context before
            // scaling, and the scaled bitmap is saved under the URI the loader reported.
            Bitmap bitmap = PictureHelper.scaleBitmap(loadedImage, ActivityUtils.dipToPx(adapter.context, (float) zoomWidth), ActivityUtils.dipToPx(adapter.context, (float) zoomHeight));
            PictureHelper.saveBitmap(bitmap, imageUri);
        } else {
            LogUtils.d("alexw", "onLoadingComplete: pic_error");
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
