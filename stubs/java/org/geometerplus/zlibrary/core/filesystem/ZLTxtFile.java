/*
 * Stand-in for the reader engine's local TXT book file (not served): the book id is the file's
 * path; no reader splits local TXT books into chapter files, so every chapter has the book's path.
 */
package org.geometerplus.zlibrary.core.filesystem;

/**
 * 本地 TXT 书的文件
 */
public class ZLTxtFile extends ZLFile {
    public ZLTxtFile(String bookId, String bookName, String chapterId, String chapterName) {
        super(bookId, bookName, chapterId, chapterName);
    }
}
