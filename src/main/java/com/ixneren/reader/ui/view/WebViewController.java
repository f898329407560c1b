/*
 * Wraps a pull-to-refresh WebView and a thin top progress bar, and hands this controller to helper
 * clients, listeners and runnables that read its package-level fields. loadUrl records the page
 * address and, when offline, loads the offline page while keeping the real address in failingUrl,
 * so that reload or the page's retry asks for it again. Methods exposed to JavaScript only post
 * runnables to a main-looper handler, so the work they trigger runs on the UI thread.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.ixneren.reader.ui.util.JsAndJava;

/**
 * 所有网页界面的 web 控件：可下拉刷新的 WebView 加顶部进度条。页面里的地址由 ControllerWebViewClient 路由，
 * JS 接口有两个对象：{@link JsAndJava#TAG}（业务入口）和 "webController"（等待框、选图、访问请求、离线页重试）。
 */
public class WebViewController extends FrameLayout {
    static final String TAG = "WebViewController";
    /** 没有网络或加载出错时显示的页面 */
    static final String NO_NETWORK_URL = "file:///android_asset/web/nonetwork.html";
    /** 离线页的标题，和 assets/web/nonetwork.html 一致 */
    static final String NO_NETWORK_TITLE = "网络不给力";

    /** 跳出到外部应用的种类 */
    public enum JumpedName {
        WEIXIN, UNKNOWN
    }

    /** 网页界面的回调 */
    public interface WebViewCallback {
        /** 网页标题 */
        void onTitleChanged(String title);

        /** 跳到了外部应用 */
        void onJumped(JumpedName jumpedName);

        /** 页面要求返回（如支付完成时为 (true, false)），返回 true 表示已处理 */
        boolean onBackIntercepted(boolean pressedBack, boolean forwardOff);

        /** 一页载完 */
        default void onPageFinished() {
        }

        /** 页面要求分享 */
        default void onShareRequested() {
        }
    }

    final Context context;
    final PullToRefreshBase<WebView> refreshView;
    final WebView webView;
    /**
     * Identity hash of this controller as text, used as a per-instance tag.
     */
    final String webViewTag = String.valueOf(System.identityHashCode(this));
    private final ProgressBar progressBar;
    /**
     * Bound to the main looper so that posts from the JavaScript bridge thread run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JsAndJava jsObject;
    WebViewCallback webViewCallback;
    String lastUrl;
    long lastUrlTime;
    String clearHistoryUrl;
    String failingUrl;
    boolean pictureDialogShowing;
    /** 当前页面的地址 */
    private String pageUrl;

    public WebViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        PullToRefreshWebView ptr = new PullToRefreshWebView(context);
        refreshView = ptr;
        webView = ptr.getRefreshableView();
        addView(ptr);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        // Added after the refresh view, so the 3 dp bar is drawn over the top of the page.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, ActivityUtils.dipToPx(context, 3)));

        ptr.setOnRefreshListener(new WebViewRefreshListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ControllerWebViewClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        webView.setOnLongClickListener(new WebViewLongClickListener(this));
        jsObject = new JsAndJava(context, this);
        webView.addJavascriptInterface(jsObject, JsAndJava.TAG);
        // Registers this controller too, so pages see two objects: the JsAndJava bridge and the
        // public @JavascriptInterface methods below.
        webView.addJavascriptInterface(this, "webController");
    }

    public void setWebViewCallback(WebViewCallback callback) {
        webViewCallback = callback;
    }

    /**
     * 打开网页。clearHistory 为 true 时这页载完后清掉之前的历史。没有网络时显示离线页，{@link #reload()} 再试原地址
     */
    public void loadUrl(String url, boolean clearHistory) {
        // pageUrl takes the requested address even when the offline page is shown, so getLastUrl
        // keeps the intended address.
        pageUrl = url;
        if (clearHistory) {
            // Only set when history is to be cleared; otherwise the earlier value is kept.
            clearHistoryUrl = url;
        }
        if (!ActivityUtils.isNetworkAvailable(context)) {
            failingUrl = url;
            url = NO_NETWORK_URL;
        }
        webView.loadUrl(url);
    }

    /** 直接载入地址（如 javascript:），不看网络 */
    public void loadUrl(String url) {
        // Skips the pageUrl, clearHistoryUrl and failingUrl bookkeeping of the two-argument
        // version.
        webView.loadUrl(url);
    }

    public String getLastUrl() {
        return pageUrl;
    }

    /** 网页能后退时后退并返回 true */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** 重新加载；出过错时重试出错的地址 */
    public void reload() {
        if (failingUrl != null) {
            String url = failingUrl;
            // Cleared before retrying, so a successful load leaves nothing pending; if the network
            // is still down, loadUrl sets it again and a later retry can repeat.
            failingUrl = null;
            loadUrl(url, false);
        } else {
            webView.reload();
        }
    }

    public void resume() {
        webView.onResume();
    }

    /** 界面销毁时调用：JS 入口不再执行 */
    public void destroy() {
        jsObject.destroy();
        webView.destroy();
    }

    void sendSms(String phone, String body) {
        handler.post(new SendSmsRunnable(this, phone, body));
    }

    /** 一页载完：记下地址并通知回调 */
    void recordPageUrl(String url) {
        // The offline page's own address never replaces pageUrl, so the failed address is kept.
        if (!NO_NETWORK_URL.equals(url)) {
            pageUrl = url;
        }
        if (webViewCallback != null) {
            webViewCallback.onPageFinished();
        }
    }

    /** 载完后告诉页面客户端接口已就绪（页面有 onClientReady 时调用它） */
    void injectScripts(WebView view) {
        // The && guard means nothing is called when the page defines no onClientReady.
        view.loadUrl("javascript:window.onClientReady&&onClientReady()");
    }

    /** 离线页和没有标题时显示的地址不当作标题 */
    boolean isErrorTitle(String title) {
        return title != null && (NO_NETWORK_TITLE.equals(title) || title.contains("://") || title.startsWith("about:"));
    }

    void setProgressBar(int progress) {
        progressBar.setProgress(progress);
        // Any value under 100 shows the bar and 100 hides it.
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    /** 页面的访问请求：关掉等待框，有提示就提示，有地址就在本页打开 */
    void handleAccess(String url, String text, long timestamp) {
        LogUtils.d(TAG, "access " + url + " at " + timestamp);
        // Runs the dismiss runnable directly instead of posting it, so the wait dialog closes
        // before the toast and the navigation.
        new DismissLoadingRunnable(this).run();
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.show(text);
        }
        if (!TextUtils.isEmpty(url)) {
            // Goes through the two-argument loadUrl, so the network check applies and history is
            // kept.
            loadUrl(url, false);
        }
    }

    // ---------------------------------------------------------------- JS 入口（JS 线程调用，转到主线程）

    @JavascriptInterface
    public void showLoading(String json) {
        handler.post(new ShowLoadingRunnable(this, json));
    }

    @JavascriptInterface
    public void dismissLoading() {
        handler.post(new DismissLoadingRunnable(this));
    }

    @JavascriptInterface
    public void showPictureDialog() {
        handler.post(new ShowDialogRunnable(this));
    }

    @JavascriptInterface
    public void access(String url, String text, long timestamp) {
        handler.post(new WebViewAccessRunnable(this, url, text, timestamp));
    }

    /** 离线页的“重试” */
    @JavascriptInterface
    public void retry() {
        // Goes through reload, so the address that failed is loaded again when one is pending.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }
}
