/*
 * Opens a confirm dialog on a long press of a bookmark row and passes the row position to
 * BookmarkDeleteConfirmListener, which deletes on the left button.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.cysanor.common.dialog.ConfirmDialog;
import com.yqxsdq.siglebook.R;

class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookmarkListPage bookmarkPage;

    BookmarkLongClickListener(BookmarkListPage page) {
        this.bookmarkPage = page;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ConfirmDialog.newInstance(new BookmarkDeleteConfirmListener(this, position),
                bookmarkPage.activity.getString(R.string.txt_delete_mark_title),
                null,
                null,
                bookmarkPage.activity.getString(R.string.txt_delete_mark_tip),
                ConfirmDialog.HopeBtn.NONE).show(bookmarkPage.activity);
        // Returning true consumes the long press, so the item click listener does not also fire.
        return true;
    }
}
