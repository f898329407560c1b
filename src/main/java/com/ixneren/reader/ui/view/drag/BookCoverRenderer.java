/*
 * Produces bitmaps for shelf cells. A book's cover is taken from the image cache when it has a
 * cover URL and the global ImageLoader is initialised; otherwise a single lazily built grey
 * 180x240 bitmap is returned. A group's cover is composed from up to four book covers and kept in
 * a static map whose key is the group id plus its first four book ids, so a change among those
 * books produces a new key and a redraw, while old entries stay until clearCache.
 */
package com.ixneren.reader.ui.view.drag;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cysanor.common.utils.ImageCacheUtils;
import com.ixneren.reader.ui.widget.BitmapGridComposer;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架封面：书的封面取自图片缓存（没有时为默认封面），分组封面是前四本书的封面拼成的 2x2 图。
 */
public class BookCoverRenderer {
    private static final int WIDTH = 180, HEIGHT = 240;
    /** 分组封面，键为分组 id 和前四本书 */
    private static final Map<String, Bitmap> groupCovers = new HashMap<String, Bitmap>();
    private static Bitmap defaultCover;

    /** 画出分组封面并记下 */
    public static Bitmap render(ShelfGroup group) {
        Bitmap[] covers = new Bitmap[4];
        List<ShelfItemBook> books = group.getData();
        // With fewer than four books the remaining slots stay null when they are passed to
        // composeGrid.
        for (int i = 0; i < covers.length && i < books.size(); i++)
            covers[i] = renderCover(books.get(i));
        Bitmap bitmap = BitmapGridComposer.composeGrid(WIDTH, HEIGHT, covers[0], covers[1], covers[2], covers[3]);
        groupCovers.put(keyOf(group), bitmap);
        return bitmap;
    }

    /** 记下的分组封面，书变了或没有时重画 */
    static Bitmap groupCover(ShelfGroup group) {
        Bitmap bitmap = groupCovers.get(keyOf(group));
        return bitmap != null ? bitmap : render(group);
    }

    /** 书在图片缓存（内存或磁盘）中的封面，没有时为默认封面 */
    public static Bitmap renderCover(BaseBook book) {
        // Anything other than a ShelfItemBook gets an empty URL and therefore the default cover.
        String url = book instanceof ShelfItemBook ? ((ShelfItemBook) book).getFullCover() : "";
        if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
            Bitmap bitmap = ImageCacheUtils.getCacheBitmap(url);
            if (bitmap != null)
                return bitmap;
        }
        // Built once and shared, so every caller without a cached image gets the same bitmap
        // instance.
        if (defaultCover == null) {
            defaultCover = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            defaultCover.eraseColor(0xff90a4ae);
        }
        return defaultCover;
    }

    public static void clearCache() {
        groupCovers.clear();
    }

    private static String keyOf(ShelfGroup group) {
        // Example: group id 7 holding books 11 and 12 gives the key "7,11,12".
        StringBuilder key = new StringBuilder().append(group.getId());
        List<ShelfItemBook> books = group.getData();
        for (int i = 0; i < 4 && i < books.size(); i++)
            key.append(',').append(books.get(i).getBookId());
        return key.toString();
    }
}
