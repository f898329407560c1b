/*
 * A confirm-dialog listener for removing a book from the shelf; the caller's callback follows
 * whichever of the two buttons was chosen.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.ShelfBookManager;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.dialog.ConfirmDialog;

/**
 * Right button hands the book to the shelf manager, both buttons then run the callback.
 */
class DeleteConfirmListener implements ConfirmDialog.ClickListener {
    final ReadActivity activity;
    final ShelfItemBook book;
    final Runnable callback;

    DeleteConfirmListener(ReadActivity activity, ShelfItemBook book, Runnable callback){
        this.activity = activity;
        this.book = book;
        this.callback = callback;
    }

    @Override
    public void onButtonClicked(ConfirmDialog.ConfirmDialogClickedBtn clickedBtn) {
        // Any other button value matches neither case and runs nothing, not even the callback.
        switch (clickedBtn) {
            case RIGHT:
                ShelfBookManager.getInstance().deleteBook(book);
                // The callback may be null; it is then skipped, and only the deletion happens.
                if (callback != null)
                    callback.run();
                break;
            case LEFT:
                if (callback != null)
                    callback.run();
                break;
        }
    }
}
