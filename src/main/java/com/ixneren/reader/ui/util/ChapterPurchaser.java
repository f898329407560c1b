/*
 * Turns a chapter request into either a readable chapter or a payment. A Purchase task fetches the
 * chapter on a worker thread, reposts itself to the main looper, and there does one of three
 * things: reports a failure, accepts a free chapter, or hands the chapter's pay URL to
 * ThirdPayManager with itself as the result listener. An unpaid result caches the fetched
 * ChapterInfo and opens the pay page. The failure branch, the free branch and onPayResult all end
 * in close(), which opens the reader only for openChapter and then reports to the optional
 * callback.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.CacheUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.beans.ChapterInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.ReaderApi;
import com.ixneren.readerapi.thirdpay.ThirdPayManager;
import com.yqxsdq.siglebook.R;

/**
 * 章节购买：向服务器取章节，免费章节（带正文，已存成章节文件）即算可读；付费章节（带付费地址）走第三方支付，
 * 未支付时打开付费页 PayWebActivity（章节经 CacheUtils 以 "extra_key_chapter" 传过去）。
 */
public class ChapterPurchaser {
    /** 付费页 */
    static final String PAY_PAGE = "com.ixneren.reader.ui.PayWebActivity";
    /**
     * Created eagerly and holds no state; each call builds its own Purchase, so overlapping
     * purchases share nothing.
     */
    private static final ChapterPurchaser INSTANCE = new ChapterPurchaser();

    /** 购买结束或付费页关闭，paid 为章节是否可读 */
    public interface PayCloseCallback {
        void onClosed(boolean paid);
    }

    public static ChapterPurchaser getInstance() {
        return INSTANCE;
    }

    /** 打开章节：同 {@link #purchaseChapter}，显示等待框；章节可读时在阅读页打开 */
    public void openChapter(Context context, ShelfItemBook book, Chapter chapter, PayCloseCallback callback) {
        purchase(context, book, chapter, true, true, callback);
    }

    /**
     * 购买章节，callback 可为 null
     *
     * @param showLoading 取章节时是否显示等待框
     */
    public void purchaseChapter(Context context, ShelfItemBook book, Chapter chapter, boolean showLoading, PayCloseCallback callback) {
        purchase(context, book, chapter, showLoading, false, callback);
    }

    /**
     * Only chapter.getId() is kept, so chapter must be non-null. The loading dialog appears only
     * when asked for and when the context can show one.
     */
    private void purchase(Context context, ShelfItemBook book, Chapter chapter, boolean showLoading, boolean open, PayCloseCallback callback) {
        if (showLoading && context instanceof LoadingCapable) {
            ((LoadingCapable) context).showLoading();
        }
        TaskExecutor.getInstance().execute(new Purchase(context, book, chapter.getId(), open, callback));
    }

    /** 一次购买：后台取章节，回到主线程支付 */
    private static class Purchase implements Runnable, ThirdPayManager.IThirdPayResult {
        final Context context;
        final ShelfItemBook book;
        final String bookId;
        final String chapterId;
        final boolean open;
        final PayCloseCallback callback;
        /**
         * Written by the worker-thread pass of run() and read by the main-thread pass after the
         * post; it stays null when the fetch throws.
         */
        ChapterInfo info;

        Purchase(Context context, ShelfItemBook book, String chapterId, boolean open, PayCloseCallback callback) {
            this.context = context;
            this.book = book;
            this.bookId = book.getBookId();
            this.chapterId = chapterId;
            this.open = open;
            this.callback = callback;
        }

        @Override
        public void run() {
            // run() executes twice: off the main thread it fetches and reposts itself, then on the
            // main looper it acts on info.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    info = ReaderApi.getInstance(bookId).getChapterContent(chapterId);
                } catch (Exception e) {
                    LogUtils.w("ChapterPurchaser", "chapter " + bookId + "/" + chapterId + ": " + e);
                }
                new Handler(Looper.getMainLooper()).post(this);
                return;
            }
            // Dismissed whenever the context supports it, even when showLoading was false.
            if (context instanceof LoadingCapable) {
                ((LoadingCapable) context).dismissLoading();
            }
            if (info == null) {
                ToastUtils.show(context.getString(R.string.comm_net_error));
                close(false);
            } else if (TextUtils.isEmpty(info.getUrl())) {
                close(true);
            } else {
                ThirdPayManager.getInstance().pay(info.getUrl(), "chapter", this);
            }
        }

        @Override
        public void onPayStart() {
        }

        @Override
        public void onPayResult(ThirdPayCode code) {
            boolean paid = code == ThirdPayCode.SUCCESS;
            if (!paid) {
                // Example: bookId "12" and chapterId "345" give the cache key "chapter_12_345",
                // which the pay page uses to read the chapter back.
                String key = "chapter_" + bookId + "_" + chapterId;
                CacheUtils.put(key, info);
                Intent intent = new Intent().setClassName(context, PAY_PAGE).putExtra("extra_key_chapter", key);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            // Runs right after the pay page is started, so the callback gets false without waiting
            // for that page to close.
            close(paid);
        }

        private void close(boolean paid) {
            // The reader opens only for openChapter (open true) and only when the chapter is
            // readable; the callback runs afterwards in both cases.
            if (paid && open) {
                context.startActivity(ReadActivity.createIntent(context, book, chapterId));
            }
            if (callback != null) {
                callback.onClosed(paid);
            }
        }
    }
}
