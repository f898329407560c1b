/*
 * Stand-in for the reader engine's store chapter file (not served): the chapter text file the app
 * stored, Chapter.getChapterFile(bookId, chapterId); without a chapter it is the book's directory.
 */
package org.geometerplus.zlibrary.core.filesystem;

import com.cysanor.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;

/**
 * 书城书的章节文件
 */
public class ZL17KPlainTxtFile extends ZLFile {
    public ZL17KPlainTxtFile(String bookId, String bookName, String chapterId, String chapterName) {
        super(bookId, bookName, chapterId, chapterName);
    }

    @Override
    public String getPath() {
        return myChapterId == null ? GlobalConstants.BOOK_DIR + "/" + myBookId
                : Chapter.getChapterFile(myBookId, myChapterId).getPath();
    }

    public void setBookId(String bookId) {
        myBookId = bookId;
    }

    public void setBookName(String bookName) {
        myBookName = bookName;
    }

    public void setChapterId(String chapterId) {
        myChapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        myChapterName = chapterName;
    }
}
