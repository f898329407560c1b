/*
 * Stand-in for FBReader's Book (reader engine, not served): a book by its file; its id is the
 * book's row in the bookmarks database (SQLiteBooksDatabase), keyed by book id.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class ReadBook {
    public final ZLFile File;

    public ReadBook(ZLFile file) {
        File = file;
    }

    public static ReadBook getByFile(ZLFile file) {
        return new ReadBook(file);
    }

    /** @return 书在书签库中的 id，第一次用到时登记 */
    public long getId() {
        return SQLiteBooksDatabase.Instance().getBookId(File.getBookId());
    }

    /** 简易视图不显示标题 */
    public void setTitle(String title) {
    }
}
