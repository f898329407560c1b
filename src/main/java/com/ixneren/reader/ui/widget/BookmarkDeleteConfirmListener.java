/*
 * Handles the answer of the delete-bookmark dialog for the row position captured at long-press
 * time, and deletes that bookmark from its store and from the page's list.
 */
package com.ixneren.reader.ui.widget;

import com.cysanor.common.dialog.ConfirmDialog;

import org.geometerplus.fbreader.book.Bookmark;

class BookmarkDeleteConfirmListener implements ConfirmDialog.ClickListener {
    final BookmarkLongClickListener parentListener;
    final int position;

    BookmarkDeleteConfirmListener(BookmarkLongClickListener parentListener, int position) {
        this.parentListener = parentListener;
        this.position = position;
    }

    @Override
    public void onButtonClicked(ConfirmDialog.ConfirmDialogClickedBtn btn) {
        // Only the left button deletes; any other button leaves the list untouched.
        if (btn == ConfirmDialog.ConfirmDialogClickedBtn.LEFT) {
            // The position is resolved again at click time; if it is out of range, getBookmark
            // returns null and only the refresh runs.
            Bookmark mark = parentListener.bookmarkPage.bookmarkAdapter.getBookmark(position);
            if (mark != null) {
                // The bookmark is deleted from storage first, then removed from the in-memory list
                // that the adapter reads.
                mark.delete();
                parentListener.bookmarkPage.bookmarks.remove(mark);
            }
            parentListener.bookmarkPage.bookmarkAdapter.notifyDataSetChanged();
        }
    }
}
