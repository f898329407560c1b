/*
 * Runnable that, when run, finds the grid cell showing the given book and hands it to the
 * bookshelf layout as its drag view; the cell is looked up at run time, not at construction.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.BaseBook;

class BookDragRunnable implements Runnable {

    final IndexDragCallback callback;
    final BaseBook book;

    BookDragRunnable(IndexDragCallback callback, BaseBook book) {
        this.callback = callback;
        this.book = book;
    }

    @Override
    public void run() {
        callback.activity.bookshelfLayout.setDragView(callback.activity.gridView.getChildView(book));
    }
}
