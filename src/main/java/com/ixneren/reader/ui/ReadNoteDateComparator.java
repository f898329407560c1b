/*
 * Orders reading notes by last update date, newest first. The raw Comparator casts both arguments,
 * so any element that is not a BookReadNote throws ClassCastException during a sort.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.beans.BookReadNote;

import java.util.Comparator;

class ReadNoteDateComparator implements Comparator {
    final MyReadNotesActivity activity;

    ReadNoteDateComparator(MyReadNotesActivity myReadNotesActivity) {
        this.activity = myReadNotesActivity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByDate((BookReadNote)lhs, (BookReadNote)rhs);
    }

    /**
     * Newest first: a larger lastUpdateDate sorts earlier, e.g. 200 before 100. Equal dates compare
     * as 0.
     */
    public int compareByDate(BookReadNote lhs, BookReadNote rhs) {
        return (lhs.lastUpdateDate > rhs.lastUpdateDate) ? -1 : ((lhs.lastUpdateDate < rhs.lastUpdateDate) ? 1 : 0);
    }
}
