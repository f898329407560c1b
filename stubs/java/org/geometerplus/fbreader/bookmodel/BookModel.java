/*
 * Stand-in for FBReader's BookModel (reader engine, not served): the open book and whether its
 * chapter list has loaded.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.ReadBook;

public class BookModel {
    public final ReadBook Book;
    public boolean mLoaded;

    public BookModel(ReadBook book) {
        Book = book;
    }
}
