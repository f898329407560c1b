package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.BaseBook;

class BookDragRunnable implements Runnable {

    final IndexDragCallback page;
    final BaseBook book;

    BookDragRunnable(IndexDragCallback page, BaseBook book) {
        this.page = page;
        this.book = book;
    }

    @Override
    public void run() {
        final BookshelfItemView dragView = page.activity.gridView.getChildView(book);
        page.activity.bookshelfLayout.setDragView(dragView);
    }
}
