/*
 * Shares a book from the web page by passing its id, name and full cover to the owner's
 * Js2Ja_DoShare.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

class ShareRunnable implements Runnable {
    final JsAndJava owner;
    final String bookId;
    final String bookName;
    final String cover;

    ShareRunnable(JsAndJava owner, String bookId, String bookName, String cover) {
        this.owner = owner;
        this.bookId = bookId;
        this.bookName = bookName;
        this.cover = cover;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        // The book is built only so getFullCover can derive the full cover from the given cover
        // value.
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(this.bookId);
        book.setName(this.bookName);
        book.setCover(this.cover);
        // The context must be an Activity, since it is cast without a check.
        this.owner.Js2Ja_DoShare(book.getBookId(), book.getName(), book.getFullCover(), (Activity) this.owner.mContext);
    }
}
