/*
 * Base class for web screens. onCreate loads the act_common_web layout, connects the
 * WebViewController callback, registers a Handler with MessageCenter and loads the Intent's url.
 * onDestroy removes the handler before destroying the controller. Subclasses change behaviour by
 * overriding onHandleMessage, shouldUseWebTitle, onJumped and handleNavigation.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.view.WebViewController;
import com.yqxsdq.siglebook.R;

/**
 * 网页界面的基类：标题栏加 WebViewController，打开 Intent 里 {@link #EXTRA_URL} 的地址
 */
public abstract class BaseWebActivity extends SlidingBackActivity {
    public static final String EXTRA_URL = "url";

    protected WebViewController webController;
    /** 页面要求分享时发出的内容 */
    String shareContent;
    /**
     * Tied to the main looper, so the messages it receives are handled on the UI thread.
     */
    private final Handler handler = new BaseWebHandler(this, Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_web);
        webController = (WebViewController) findViewById(R.id.act_web_controller);
        webController.setWebViewCallback(new BaseWebViewListener(this));
        // Registered before the first load starts, and paired with removeHandler in onDestroy.
        MessageCenter.addHandler(handler);
        webController.loadUrl(getIntent().getStringExtra(EXTRA_URL), true);
    }

    @Override
    protected void onDestroy() {
        MessageCenter.removeHandler(handler);
        webController.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; the screen closes only when goBack reports
        // there is nothing to go back to.
        if (!webController.goBack()) {
            super.onBackPressed();
        }
    }

    /** MessageCenter 的消息：网页关闭时要求刷新（4111）就重载本页 */
    protected void onHandleMessage(Message msg) {
        if (msg.what == 4111) {
            webController.reload();
        }
    }

    /** 标题是否跟随网页标题 */
    protected boolean shouldUseWebTitle() {
        return true;
    }

    /** 页面跳到了外部应用，子类可处理 */
    protected void onJumped(WebViewController.JumpedName jumpedName) {
    }

    /** 页面要求返回（如支付完成）：关闭界面 */
    protected boolean handleNavigation(boolean pressedBack, boolean forwardOff) {
        // Returns whether the request was handled; forwardOff is ignored in this base version.
        if (pressedBack) {
            finish();
        }
        return pressedBack;
    }
}
