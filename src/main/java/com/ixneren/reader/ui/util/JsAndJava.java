/*
 * Bridge object exposed to page script. Each annotated method runs on the WebView's script thread
 * and only posts a matching Runnable to a main-looper handler, so page calls never touch the UI
 * directly. The runnables receive this object and read its context, controller and mIsDestroyed
 * flag. destroy() only sets that flag, and runnables that check it skip their work afterwards. The
 * package-private helpers reach sharing, APK download and the page from those runnables.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.cysanor.common.upgrade.ApkDownloadTask;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * 网页的 JS 接口（页面里的对象名为 {@link #TAG}）。每个入口在 JS 线程被调用，把对应的任务投到主线程；
 * 界面销毁后（{@link #destroy()}）任务不再执行。
 */
public class JsAndJava {
    public static final String TAG = "JsAndJava";

    final Context mContext;
    final WebViewController mWebViewController;
    /**
     * Set by destroy() and never reset. Checking runnables read it when they run, so work queued
     * before destroy is dropped if it runs after.
     */
    boolean mIsDestroyed;
    /**
     * Every entry point posts here, so queued work runs on the main thread in call order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsAndJava(Context context, WebViewController controller) {
        mContext = context;
        mWebViewController = controller;
    }

    public void destroy() {
        mIsDestroyed = true;
    }

    /** 页面命令，json：{fun, ...}（JsFunctionRunnable） */
    @JavascriptInterface
    public void jsFunction(String json) {
        handler.post(new JsFunctionRunnable(this, json));
    }

    @JavascriptInterface
    public void idle() {
        handler.post(new IdleRunnable(this));
    }

    @JavascriptInterface
    public void openMainPage() {
        handler.post(new OpenMainPageRunnable(this));
    }

    /** 第三方支付，json：{payType, orderInfo} */
    @JavascriptInterface
    public void thirdPay(String json) {
        handler.post(new PayRunnable(this, json));
    }

    @JavascriptInterface
    public void buyChapter(String bookId, String bookName, String authorName, String authorId, String cover, String chapterId) {
        handler.post(new PurchaseRunnable(this, bookId, bookName, authorName, authorId, cover, chapterId));
    }

    @JavascriptInterface
    public void shareBook(String bookId, String bookName, String cover) {
        handler.post(new ShareRunnable(this, bookId, bookName, cover));
    }

    /** 升级提示框，type 为数字串 */
    @JavascriptInterface
    public void showDialog(String title, String type) {
        handler.post(new ShowUpgradeDialogRunnable(this, title, type));
    }

    @JavascriptInterface
    public void toast(String msg) {
        handler.post(new ToastRunnable(this, msg));
    }

    /** 页面查到的最新版本：latestVersion 为空或 0、downloadUrl 为空或 "0" 表示已是最新 */
    @JavascriptInterface
    public void checkVersion(String latestVersion, String downloadUrl) {
        handler.post(new VersionCheckRunnable(this, latestVersion, downloadUrl));
    }

    /** 微信登录，结果回调页面的 oauthLogin(data) */
    @JavascriptInterface
    public void jsThirdLogin() {
        handler.post(new ThirdLoginRunnable(this));
    }

    void Js2Ja_DoShare(String bookId, String bookName, String coverUrl, Activity activity) {
        // Builds a minimal book holding only id, name and cover. With null text, ShareHelper
        // composes the default text from the name and the detail page URL.
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        book.setName(bookName);
        book.setCover(coverUrl);
        new ShareHelper(activity).share(book, null, null);
    }

    /** 下载新版本安装包 */
    void Js2Ja_downLoadVersion(String downloadUrl, String version) {
        new ApkDownloadTask(version).execute(downloadUrl);
    }

    /** 购买结束，通知页面关闭购买层 */
    void jsClosePay() {
        // The guard calls closePay only when the page defines it, so pages without it raise no
        // script error.
        mWebViewController.loadUrl("javascript:window.closePay&&closePay()");
    }
}
