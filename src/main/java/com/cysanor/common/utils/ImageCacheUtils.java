/*
 * Reads and writes the universal-image-loader caches through the ImageLoader singleton. It never
 * starts a network load: lookups consult the memory cache, then the disk cache, and saving writes
 * to disk only.
 */
package com.cysanor.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载器（universal-image-loader）缓存的读写：只查缓存，不下载
 */
public final class ImageCacheUtils {
    private ImageCacheUtils() {
    }

    /**
     * @return 内存缓存里该地址的图片，没有时解码磁盘缓存的文件；都没有时为 null
     */
    public static Bitmap getCacheBitmap(String uri) {
        ImageLoader loader = ImageLoader.getInstance();
        // The memory cache can hold several bitmaps for one URI, one per target size; the first
        // one that has not been recycled is returned.
        for (Bitmap bitmap : MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache())) {
            if (!bitmap.isRecycled()) {
                return bitmap;
            }
        }
        File file = DiskCacheUtils.findInCache(uri, loader.getDiskCache());
        // Decoding the disk file gives a new full-size bitmap, and this method does not put it
        // back into the memory cache.
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    public static boolean isDiskCached(String uri) {
        return DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache()) != null;
    }

    /**
     * 把图片存进磁盘缓存
     */
    public static void updateCacheToDisk(String uri, Bitmap bitmap) {
        try {
            // An IOException from the save is only printed, so the caller gets no failure signal.
            ImageLoader.getInstance().getDiskCache().save(uri, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
