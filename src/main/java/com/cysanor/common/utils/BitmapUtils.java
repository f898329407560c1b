/*
 * A static wrapper over Bitmap.createScaledBitmap with filtering turned on for smoother output.
 */
package com.cysanor.common.utils;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 缩放到指定宽高
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
