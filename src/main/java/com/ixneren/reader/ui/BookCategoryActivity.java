/*
 * Table of contents screen for one book. The book travels in the Intent as JSON text: createIntent
 * writes it and bookOf reads it back, and MyReadNotesActivity uses bookOf as well. onCreate builds
 * a chapter page and a bookmark page and hands both to the tab view pager, starting at the first.
 * onDestroy destroys every page it created.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.view.BasePageView;
import com.cysanor.common.view.TabIndicateViewPage;
import com.ixneren.reader.ui.widget.BookmarkListPage;
import com.ixneren.reader.ui.widget.ChapterListPage;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.yqxsdq.siglebook.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录：目录和书签两个标签页
 */
public class BookCategoryActivity extends AnalyticsSupportedActivity {
    static final String EXTRA_BOOK = "extra_book";
    static final String EXTRA_CHAPTER_ID = "extra_chapter_id";

    final List<BasePageView> pages = new ArrayList<BasePageView>();

    /**
     * @param chapterId 正在读的章节，可为 null
     */
    public static Intent createIntent(Context context, ShelfItemBook book, String chapterId) {
        // The chapter id extra may be null, and ChapterListPage receives it unchanged.
        return new Intent(context, BookCategoryActivity.class)
                .putExtra(EXTRA_BOOK, book.toJson().toString()).putExtra(EXTRA_CHAPTER_ID, chapterId);
    }

    /** Intent 中的书 */
    static ShelfItemBook bookOf(Intent intent) {
        // Malformed JSON is rethrown as an unchecked IllegalArgumentException, so a bad Intent
        // fails at once instead of yielding a null book.
        try {
            return ShelfItemBook.fromJson(new JSONObject(intent.getStringExtra(EXTRA_BOOK)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_category_layout);
        ShelfItemBook book = bookOf(getIntent());
        setTitle(book.getName());
        // The order of adding sets the tab order: chapters at index 0, which the pager shows
        // first, and bookmarks at index 1.
        pages.add(new ChapterListPage(this, book, getIntent().getStringExtra(EXTRA_CHAPTER_ID)));
        pages.add(new BookmarkListPage(this, book));
        ((TabIndicateViewPage) findViewById(R.id.act_book_category_viewpage)).setPageViews(pages, 0);
    }

    @Override
    protected void onDestroy() {
        // The activity created these pages, so it destroys each one before its own teardown.
        for (BasePageView page : pages) {
            page.destroy();
        }
        super.onDestroy();
    }
}
