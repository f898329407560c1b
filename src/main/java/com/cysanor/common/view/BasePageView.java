/*
 * Base for the pages that TabIndicateViewPage shows. The constructor registers a main-looper
 * handler with MessageCenter; the pager calls show and hide when switching pages; and destroy
 * unregisters the handler and then calls release. show runs onShow and then loadData, whose
 * default is loadStorageRoot. The back key defaults to goToParentDir, which returns false here.
 */
package com.cysanor.common.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysanor.common.utils.MessageCenter;

/**
 * 标签页的基类（不是 View）：有标题和内容布局，由 TabIndicateViewPage 显示和切换。<br/>
 * 创建后即在主线程收到 MessageCenter 的消息（handleMessage），destroy 后不再收到。
 */
public abstract class BasePageView {

    private final String title;
    private Handler handler;

    public BasePageView(String title) {
        this.title = title;
        // The static handler list references this handler, and the handler references the page, so
        // MessageCenter keeps the page reachable until destroy.
        handler = new PageHandler(this);
        MessageCenter.addHandler(handler);
    }

    /**
     * @return 标签上显示的标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return 页面的内容布局
     */
    public abstract View getRootView();

    /**
     * 页面显示时调用
     */
    protected void onShow() {
    }

    /**
     * 页面隐藏时调用
     */
    protected void onHide() {
    }

    /**
     * 页面显示时加载内容，默认交给 loadStorageRoot
     */
    protected void loadData() {
        loadStorageRoot();
    }

    /**
     * 本机文件页：打开存储的根目录
     */
    public void loadStorageRoot() {
    }

    /**
     * 返回键先交给当前页面
     *
     * @return true 表示页面已处理；默认回到上一级目录
     */
    public boolean handleBackPressed() {
        return goToParentDir();
    }

    /**
     * 回到上一级目录
     *
     * @return false 表示已在最上层
     */
    public boolean goToParentDir() {
        return false;
    }

    /**
     * MessageCenter 的消息，在主线程调用
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * 释放页面的资源
     */
    public void release() {
    }

    /**
     * 停止接收消息并释放资源
     */
    public void destroy() {
        if (handler != null) {
            // Unregistering first stops new dispatches; removeCallbacksAndMessages(null) then
            // drops messages already queued, including delayed ones from postMessage.
            MessageCenter.removeHandler(handler);
            handler.removeCallbacksAndMessages(null);
            // Nulling the handler makes a second destroy skip this block, although release still
            // runs each time destroy is called.
            handler = null;
        }
        release();
    }

    /**
     * 切换到本页时由 TabIndicateViewPage 调用
     */
    void show() {
        onShow();
        loadData();
    }

    /**
     * 离开本页时由 TabIndicateViewPage 调用
     */
    void hide() {
        onHide();
    }

    /**
     * A static nested class that holds the page through an explicit field; it always runs on the
     * main looper, whichever thread constructs the page.
     */
    static class PageHandler extends Handler {
        final BasePageView page;

        PageHandler(BasePageView page) {
            super(Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            page.handleMessage(msg);
        }
    }
}
