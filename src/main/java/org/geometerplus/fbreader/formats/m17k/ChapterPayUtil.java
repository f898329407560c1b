/*
 * Treats a chapter as readable without paying only when its file is already downloaded for the
 * book.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.content.Context;

import com.ixneren.readerapi.entity.Chapter;

/**
 * 章节付费工具
 */
public class ChapterPayUtil {

    /**
     * @return 章节是否已下载到书籍目录（已下载即可读，不用再付费）
     */
    public static boolean isDownload(Context context, String bookId, Chapter chapter) {
        return Chapter.hasDownload(bookId, chapter.getId());
    }
}
