/*
 * Chapter payment page built on BaseWebActivity. onCreate forces a blank start URL, sets a fixed
 * title and posts PayWebLoadRunnable. ChapterPayTask turns the chapter's relative url into a full
 * one and loads it, or posts PayWebFinishRunnable when no chapter was given. Back presses are
 * passed to PayWebCloseListener with true and claimed here.
 */
package com.ixneren.reader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.yqxsdq.siglebook.R;

/**
 * 章节付费页：章节（ChapterInfo）经 CacheUtils 以 extra "extra_key_chapter" 传来（ChapterPurchaser），
 * 页面显示它的付费地址；网页要求返回（如付费完成）时关闭，找不到章节时直接关闭。
 */
public class PayWebActivity extends BaseWebActivity {
    ChapterInfo chapter;
    ChapterPayTask chapterTask;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 付费地址由 ChapterPayTask 载入
        getIntent().putExtra(EXTRA_URL, "about:blank");
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_pay_title);
        // Posted, so it runs only after onCreate has returned.
        handler.post(new PayWebLoadRunnable(this));
    }

    @Override
    protected boolean shouldUseWebTitle() {
        // Keeps the title set in onCreate instead of the page's own title.
        return false;
    }

    @Override
    protected boolean handleNavigation(boolean pressedBack, boolean forwardOff) {
        if (pressedBack) {
            new PayWebCloseListener(this).onClosed(true);
        }
        // Returns pressedBack, so only back presses are claimed here.
        return pressedBack;
    }

    /**
     * 得到章节付费页的完整地址后载入
     */
    class ChapterPayTask extends AsyncTask<ChapterInfo, Void, String> {
        @Override
        protected String doInBackground(ChapterInfo... chapters) {
            // A null chapter gives a null url, which onPostExecute treats as nothing to load.
            return chapters[0] == null ? null : UrlManager.getFullWebUrl(chapters[0].getUrl());
        }

        @Override
        protected void onPostExecute(String url) {
            if (url == null) {
                // With no url, finishing is posted to the handler instead of loading anything.
                handler.post(new PayWebFinishRunnable(PayWebActivity.this));
            } else {
                webController.loadUrl(url, true);
            }
        }
    }
}
