/*
 * Handles the confirm dialog about removing a shelf book. Both buttons remove the book, and the
 * left one first marks the message handled and saves it.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.dialog.ConfirmDialog;

class IndexBookRemoveConfirmListener implements ConfirmDialog.ClickListener {

    final IndexActivity activity;
    final BookInfoMesg mesg;
    final ShelfItemBook book;

    IndexBookRemoveConfirmListener(IndexActivity activity, BookInfoMesg mesg, ShelfItemBook book) {
        this.activity = activity;
        this.mesg = mesg;
        this.book = book;
    }

    @Override
    public void onButtonClicked(ConfirmDialog.ConfirmDialogClickedBtn clickedBtn) {
        switch (clickedBtn) {
            case LEFT:
                // The handled flag is set before the save so the stored message carries it. Any
                // button value other than LEFT or RIGHT skips the switch and removes nothing.
                mesg.setHandled(true);
                activity.bookshelfData.saveBookInfo(mesg);
                activity.shelfManager.removeBook(book);
                break;
            case RIGHT:
                activity.shelfManager.removeBook(book);
                break;
        }
    }
}
