/*
 * Stand-in for FBReader's SQLiteBooksDatabase (reader engine, not served): the app's bookmarks in
 * SQLite (books.db). Tables: books(_id, book_key = the shelf book id) and
 * bookmarks(_id, book_id, chapter_id, text, title = chapter title, time = millis).
 */
package org.geometerplus.android.fbreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysanor.common.CommonApp;

import org.geometerplus.fbreader.book.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class SQLiteBooksDatabase extends SQLiteOpenHelper {
    private static SQLiteBooksDatabase ourInstance;

    private SQLiteBooksDatabase(Context context) {
        super(context, "books.db", null, 1);
    }

    public static synchronized SQLiteBooksDatabase Instance() {
        if (ourInstance == null) {
            ourInstance = new SQLiteBooksDatabase(CommonApp.getInstance());
        }
        return ourInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_key TEXT UNIQUE NOT NULL)");
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL,"
                + " chapter_id TEXT, text TEXT, title TEXT, time INTEGER)");
    }

    /**
     * Empty: version 1 is the only schema, so an existing books.db is never migrated; FBReader's
     * own database upgrades its tables from older versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** @return 书号对应的书 id，没有时登记一本 */
    public synchronized long getBookId(String bookKey) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT _id FROM books WHERE book_key = ?", new String[]{bookKey});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("book_key", bookKey);
        return db.insert("books", null, values);
    }

    /** @return 书的全部书签（都可见，visible 不区分） */
    public List<Bookmark> loadBookmarks(long bookId, boolean visible) {
        List<Bookmark> list = new ArrayList<Bookmark>();
        Cursor c = getReadableDatabase().rawQuery("SELECT _id, text, title, time, chapter_id FROM bookmarks WHERE book_id = ?",
                new String[]{String.valueOf(bookId)});
        try {
            while (c.moveToNext()) {
                list.add(new Bookmark(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getString(4)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 存一个书签 */
    public void saveBookmark(long bookId, String chapterId, String text, String title, long time) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("chapter_id", chapterId);
        values.put("text", text);
        values.put("title", title);
        values.put("time", time);
        getWritableDatabase().insert("bookmarks", null, values);
    }

    public void deleteBookmark(long id) {
        getWritableDatabase().delete("bookmarks", "_id = ?", new String[]{String.valueOf(id)});
    }
}
