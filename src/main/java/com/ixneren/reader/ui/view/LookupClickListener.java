package com.ixneren.reader.ui.view;

import android.view.View;

import com.ixneren.reader.ui.ActivityNavigator;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportUtil;

class LookupClickListener implements View.OnClickListener {
    final ShelfBookPagerAdapter adapter;
    final ShelfItemBook book;
    long lastClickTime;

    LookupClickListener(ShelfBookPagerAdapter adapter, ShelfItemBook book) {
        this.adapter = adapter;
        this.book = book;
        this.lastClickTime = 0;
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            ReportUtil.report("2001", "1-35", null);
            if (this.book.getBookType() == IBookbase.BookType.Type_Migu) {
                ActivityNavigator.openUrlInNewTab(adapter.context, UrlManager.getMiguBookDetailUrl(ShelfItemBook.parseBookId(book.getBookId())));
            } else {
                ActivityNavigator.openUrlInNewTab(adapter.context, UrlManager.getBookDetailUrl(this.book.getBookId()));
            }
        }
        lastClickTime = System.currentTimeMillis();
    }
}
