/*
 * Maps page titles reported by the store web view onto the fragment's title bar. The remaining
 * callbacks do nothing, and onBackIntercepted always returns false.
 */
package com.ixneren.reader.ui.help;

import android.text.TextUtils;

import com.ixneren.reader.ui.view.WebViewController;

/**
 * 书城web
 */
class BookStoreWebCallback implements WebViewController.WebViewCallback {

    final BookStoreFragment page;

    BookStoreWebCallback(BookStoreFragment page) {
        this.page = page;
    }

    @Override
    public void onJumped(WebViewController.JumpedName jumpedName) {
        return;
    }

    @Override
    public void onTitleChanged(String title) {
        // Tab-level titles, including sub-channel names, map to a fixed tab title shown with the
        // shelf button; any other non-empty title is treated as a sub-page and gets a back button;
        // an empty title leaves the bar unchanged.
        if (BookStoreFragment.boutiqueTitle.equals(title) || "男频".equals(title) || "女频".equals(title) || "出版物".equals(title)) {
            this.page.setTitle(BookStoreFragment.boutiqueTitle);
        } else if (BookStoreFragment.rankingTitle.equals(title) || "排行榜".equals(title)) {
            this.page.setTitle(BookStoreFragment.rankingTitle);
        } else if ("限免".equals(title) || BookStoreFragment.timeFeeTitle.equals(title)) {
            this.page.setTitle(BookStoreFragment.timeFeeTitle);
        } else if (BookStoreFragment.classifyTitle.equals(title) || BookStoreFragment.myselfTitle.equals(title)) {
            this.page.setTitle(title);
        } else {
            if (!TextUtils.isEmpty(title)) this.page.setBackTitle(title);
        }
    }

    @Override
    public boolean onBackIntercepted(boolean interceptLogin, boolean intentBrowser) {
        return false;
    }

    @Override
    public void onPageFinished() {

    }


}
