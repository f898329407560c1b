/*
 * Opens the reader at the chapter of the tapped bookmark.
 */
package com.ixneren.reader.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.ixneren.reader.ui.ReadActivity;

/**
 * 点书签：从书签所在章节打开阅读
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarkListPage bookmarkPage;

    BookmarkItemClickListener(BookmarkListPage page) {
        this.bookmarkPage = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the page's bookmark adapter directly. The bookmark's chapter id
        // goes into the reader intent, so reading starts at that chapter rather than at the saved
        // position.
        String chapterId = bookmarkPage.bookmarkAdapter.getBookmark(position).getChapterId();
        bookmarkPage.activity.startActivity(ReadActivity.createIntent(bookmarkPage.activity, bookmarkPage.shelfBook, chapterId));
    }
}
