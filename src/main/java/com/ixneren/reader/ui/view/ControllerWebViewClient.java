package com.ixneren.reader.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixneren.generalize.GeneralizeUrlManager;
import com.ixneren.reader.ui.ActivityNavigator;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.core.RequestManager;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.httpdns.HttpDnsResolver;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

class ControllerWebViewClient extends WebViewClient {
    final WebViewController controller;

    ControllerWebViewClient(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.info(WebViewController.TAG, "should loadUrl: " + url);
        LogUtils.d("zhongp", "should loadUrl: " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.equals(controller.lastUrl) && (System.currentTimeMillis() - controller.lastUrlTime) < 1000) {
            return true;
        }
        controller.lastUrlTime = System.currentTimeMillis();
        controller.lastUrl = url;

        if (url.startsWith("sms://")) {
            url = url.replace("sms://", "sms:");
        }
        if (url.startsWith("sms:")) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 格式：sms:号码,短信内容
            String[] strs4body = url.replace("sms:", "").replace("?body=", ",").split(",");
            String body = "";
            if (strs4body.length >= 2) {
                body = strs4body[1];
            }
            controller.sendSms(strs4body[0], body);
        } else if (url.startsWith("weixin://") || url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                controller.context.startActivity(intent);
                if (null != controller.webViewCallback) {
                    controller.webViewCallback.onJumped(url.startsWith("weixin://") ? WebViewController.JumpedName.WEIXIN : WebViewController.JumpedName.UNKNOWN);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                String text;
                if (url.startsWith("weixin://")) {
                    text = controller.context.getString(R.string.plugin_download_tip, "微信");
                } else {
                    text = "未知错误!";
                }
                ToastUtils.show(text);
            }
        } else if (url.contains("/cysanor://third.payed")) {
            if (null != controller.webViewCallback) {
                controller.webViewCallback.onBackIntercepted(true, false);
            }
            return true;
        } else if (GeneralizeUrlManager.getInstance().isAdUrl(url)) {
            GeneralizeUrlManager.getInstance().open(controller.context, url);
            return true;
        } else if (UrlManager.isAccountCentUrl(url) && !ActivityNavigator.isMainPage(controller.context)) {
            ActivityNavigator.openUrlInApp(controller.context, url);
            if (controller.context instanceof Activity) {
                ((Activity) controller.context).finish();
            }
            return true;
        } else {
            boolean newTab = false;
            if (url.startsWith("newtab:")) {
                url = url.substring("newtab:".length());
                newTab = true;
            }
            if (!newTab) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            ActivityNavigator.openUrlInNewTab(controller.context, url);
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (ActivityUtils.isNetworkAvailable(controller.context)) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                RequestManager.getInstance().cancelPendingRequests();
            } else {
                view.getSettings().setBlockNetworkImage(true);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        controller.recordPageUrl(url);
        controller.injectScripts(view);
        view.getSettings().setBlockNetworkImage(false);
        if (null != controller.webViewCallback) {
            String title = view.getTitle();
            if (!controller.isErrorTitle(title)) {
                controller.webViewCallback.onTitleChanged(null == title ? "" : title);
            }
        }
        controller.refreshView.onRefreshComplete();
        if (url.equals(controller.clearHistoryUrl)) {
            controller.webView.clearHistory();
            controller.clearHistoryUrl = null;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtils.d(WebViewController.TAG, "addStoreUrls error" + errorCode);
        controller.failingUrl = failingUrl;
        view.loadUrl(WebViewController.NO_NETWORK_URL);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (null != request && null != request.getUrl() && request.getMethod().equalsIgnoreCase("get")) {
            Uri uri = request.getUrl();
            String scheme = uri.getScheme().trim();

            Map<String, String> headers = request.getRequestHeaders();

            String url = uri.toString();

            if (scheme.equalsIgnoreCase("http")) {
                try {
                    String host = uri.getHost();
                    String ip = HttpDnsResolver.getInstance().resolveHost(host);
                    if (!TextUtils.isEmpty(ip)) {
                        url = url.replaceFirst(host, ip);
                        LogUtils.debug(WebViewController.TAG, "shouldInterceptRequest:" + url);

                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setInstanceFollowRedirects(false);

                        Set<String> headerKeys = headers.keySet();
                        for (String headerKey : headerKeys) {
                            conn.setRequestProperty(headerKey, headers.get(headerKey));
                        }

                        conn.setRequestProperty("Host", host);

                        String location = conn.getHeaderField("Location");
                        if (TextUtils.isEmpty(location)) {
                            location = conn.getHeaderField("location");
                        }
                        LogUtils.w(WebViewController.TAG, "location:" + location);

                        if (TextUtils.isEmpty(location)) {
                            Pair<String, String> ct = parseContentType(conn, url);
                            return new WebResourceResponse(ct.first, ct.second, conn.getInputStream());
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    private Pair<String, String> parseContentType(HttpURLConnection conn, String url) {
        String contentType = conn.getContentType();
        String charset = null;
        try {
            if (TextUtils.isEmpty(contentType)) {
                contentType = null;
            } else if (contentType.contains(";")) {
                String[] temp = contentType.split(";");
                contentType = temp[0].trim();
                if (temp.length > 1) {
                    temp[1] = temp[1].trim();
                    if (temp[1].toLowerCase().startsWith("charset=")) {
                        charset = temp[1].substring("charset=".length());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentType = null;
        }

        if (TextUtils.isEmpty(contentType)) {
            int idx = url.indexOf("?");
            if (idx > 0) {
                url = url.substring(0, idx);
            }
            if (url.endsWith(".xhtml")) {
                contentType = "text/html";
            }
        }

        return Pair.create(contentType, charset);
    }
}
