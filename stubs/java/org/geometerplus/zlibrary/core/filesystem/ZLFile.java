/*
 * Stand-in for FBReader's ZLFile (reader engine, not served): a book or chapter file named by book
 * and chapter. This base class is a local book file whose path is its book id (createFileByPath).
 */
package org.geometerplus.zlibrary.core.filesystem;

import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.io.File;

/**
 * 书籍/章节文件。两个文件路径相同即相等（章节模型缓存以文件为键）
 */
public class ZLFile {
    protected String myBookId;
    protected String myBookName;
    protected String myChapterId;
    protected String myChapterName;

    protected ZLFile(String bookId, String bookName, String chapterId, String chapterName) {
        myBookId = bookId;
        myBookName = bookName;
        myChapterId = chapterId;
        myChapterName = chapterName;
    }

    /** 本地书：路径即书号 */
    public static ZLFile createFileByPath(String path) {
        return new ZLFile(path, null, null, null);
    }

    public String getPath() {
        return myBookId;
    }

    public boolean exists() {
        return new File(getPath()).exists();
    }

    /**
     * @return 书架上的这本书；不在书架上时按书号新建一本书城书（咪咕书号为咪咕书）
     */
    public ShelfItemBook getShelfBook() {
        ShelfItemBook book = BookshelfDataManager.getInstance().getShelfBook(myBookId);
        if (book == null) {
            book = new ShelfItemBook(ShelfItemBook.isMiguBookId(myBookId) ? IBookbase.BookType.Type_Migu : IBookbase.BookType.Type_IxneRen);
            book.setBookId(myBookId);
            book.setName(myBookName);
        }
        return book;
    }

    /** 简易视图总从章首显示，不保留起始位置 */
    public void setStartPositioin(ZLTextPosition position) {
    }

    public String getBookId() {
        return myBookId;
    }

    public String getChapterId() {
        return myChapterId;
    }

    public String getChapterName() {
        return myChapterName;
    }

    /**
     * Equality and hash follow getPath, which subclasses compute from settable ids, so a file used
     * as a HashMap key is found again only while those ids stay unchanged.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ZLFile && getPath().equals(((ZLFile) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
