/*
 * Runnable posted after a long press that starts a shelf drag. It finds the item's view in the
 * open group layout, or in the main grid otherwise, and passes that view to the shelf layout.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.BaseBook;

class IndexDragStartTask implements Runnable {
    final IndexItemLongClickListener listener;
    final BaseBook book;

    IndexDragStartTask(IndexItemLongClickListener listener, BaseBook book) {
        this.listener = listener;
        this.book = book;
    }

    @Override
    public void run() {
        BookshelfItemView child;
        if (listener.activity.groupLayout != null
                && listener.activity.groupLayout.isOpened()) {
            child = listener.activity.groupLayout.getChildView(book);
        } else {
            child = listener.activity.gridView.getChildView(book);
        }
        listener.activity.bookshelfLayout.startDrag(child);
    }
}
