/*
 * Lazily created singleton that forwards book deletion from the reading screen to
 * BookshelfDataManager.removeBook.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * 阅读页里对书架书籍的操作
 */
public class ShelfBookManager {
    private static ShelfBookManager instance;

    public static synchronized ShelfBookManager getInstance() {
        if (instance == null) {
            instance = new ShelfBookManager();
        }
        return instance;
    }

    private ShelfBookManager() {
    }

    /**
     * 把书从书架删除，连同它的章节缓存
     */
    public void deleteBook(ShelfItemBook book) {
        BookshelfDataManager.getInstance().removeBook(book, true);
    }
}
