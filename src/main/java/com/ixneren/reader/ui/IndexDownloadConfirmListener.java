package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.dialog.ConfirmDialog;

class IndexDownloadConfirmListener implements ConfirmDialog.ClickListener {

    final IndexActivity activity;

    IndexDownloadConfirmListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClicked(ConfirmDialog.ConfirmDialogClickedBtn clickedBtn) {
        // Only the right button acts. It queues each selected book of type Type_IxneRen, and
        // books of other types are skipped.
        switch (clickedBtn) {
            case RIGHT:
                for (ShelfItemBook book : TipUtils.getSelectedBooks()) {
                    if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                        activity.insertShelfBook(book.getBookId(), book.getName(), book.getCover(), book.getAuthorName());
                    }
                }
                break;
        }
    }
}
