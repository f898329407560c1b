/*
 * Orders bookmarks by time, newest first.
 */
package com.ixneren.reader.ui.widget;

import org.geometerplus.fbreader.book.Bookmark;

import java.util.Comparator;

/**
 * 书签排序：新的在前
 */
class BookmarkComparator implements Comparator<Bookmark> {
    final BookmarkListPage.BookmarkLoadTask task;

    BookmarkComparator(BookmarkListPage.BookmarkLoadTask task) {
        this.task = task;
    }

    @Override
    public int compare(Bookmark lhs, Bookmark rhs) {
        // The arguments are swapped to get descending order. Example: times 5 and 9 sort as 9,
        // then 5.
        return rhs.getTime().compareTo(lhs.getTime());
    }
}
