/*
 * Stand-in for FBReader's Bookmark (reader engine, not served): one row of the bookmarks table in
 * SQLiteBooksDatabase.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;

import java.util.Date;

public class Bookmark {
    private final long myId;
    private final String myText;
    private final String myBookTitle;
    private final Date myTime;
    private final String myChapterId;

    public Bookmark(long id, String text, String bookTitle, long time, String chapterId) {
        myId = id;
        myText = text;
        myBookTitle = bookTitle;
        myTime = new Date(time);
        myChapterId = chapterId;
    }

    /** @return 书签所在章节的 id */
    public String getChapterId() {
        return myChapterId;
    }

    public String getText() {
        return myText;
    }

    /** @return 书签所在章节的标题 */
    public String getBookTitle() {
        return myBookTitle;
    }

    public Date getTime() {
        return myTime;
    }

    public void delete() {
        SQLiteBooksDatabase.Instance().deleteBookmark(myId);
    }
}
