/*
 * Starts a chapter purchase for a book described by the web page, building the book and chapter
 * from the stored strings and handing them to ChapterPurchaser.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;

class PurchaseRunnable implements Runnable {
    final JsAndJava owner;
    final String bookId;
    final String bookName;
    final String authorName;
    final String authorId;
    final String cover;
    final String chapterId;

    /**
     * Arguments are stored in order as book id, book name, author name, author id, cover and
     * chapter id.
     */
    PurchaseRunnable(JsAndJava object, String string, String string2, String string3, String string4, String string5, String string6) {
        this.owner = object;
        this.bookId = string;
        this.bookName = string2;
        this.authorName = string3;
        this.authorId = string4;
        this.cover = string5;
        this.chapterId = string6;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        // The book type is always Type_IxneRen here, and the chapter carries only its id.
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(this.bookId);
        book.setName(this.bookName);
        book.setAuthorName(this.authorName);
        book.setAuthorId(this.authorId);
        book.setCover(this.cover);
        Chapter chapter = new Chapter();
        chapter.setId(this.chapterId);
        // PurchaseCallback reaches the owner through this runnable's owner field when the purchase
        // closes.
        ChapterPurchaser.getInstance().purchaseChapter(this.owner.mContext, book, chapter, true, new PurchaseCallback(this));
    }
}
