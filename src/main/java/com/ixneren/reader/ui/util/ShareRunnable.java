package com.ixneren.reader.ui.util;

import android.app.Activity;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

class ShareRunnable implements Runnable {
    final JsAndJava owner;
    final String bookId;
    final String bookName;
    final String cover;

    ShareRunnable(JsAndJava object, String string, String string2, String string3) {
        this.owner = object;
        this.bookId = string;
        this.bookName = string2;
        this.cover = string3;
    }

    @Override
    public void run() {
        if (this.owner.mIsDestroyed) {
            return;
        }
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(this.bookId);
        book.setName(this.bookName);
        book.setCover(this.cover);
        this.owner.Js2Ja_DoShare(book.getBookId(), book.getName(), book.getFullCover(), (Activity) this.owner.mContext);
    }
}
