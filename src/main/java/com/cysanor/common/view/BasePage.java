/*
 * Adapts BasePageView for pages built around a content layout. getRootView, handleBackPressed and
 * release are mapped onto getContentView, onBackPressed and onDestroy, so back handling no longer
 * goes through goToParentDir.
 */
package com.cysanor.common.view;

import android.view.View;

/**
 * 有内容布局的标签页。第一次显示时先做页面统计（onPageReport）
 */
public abstract class BasePage extends BasePageView {

    private boolean reported = false;

    public BasePage(String title) {
        super(title);
    }

    /**
     * @return 页面的内容布局
     */
    protected abstract View getContentView();

    @Override
    public View getRootView() {
        return getContentView();
    }

    /**
     * 页面统计，第一次显示时调用
     */
    protected void onPageReport() {
    }

    /**
     * @return 页面能否刷新
     */
    public boolean canRefresh() {
        return false;
    }

    /**
     * @return true 表示页面处理了返回键
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    /**
     * 页面销毁时调用
     */
    public void onDestroy() {
    }

    @Override
    public void release() {
        onDestroy();
    }

    @Override
    void show() {
        // The flag makes onPageReport run once per instance, before onShow and loadData of the
        // first show.
        if (!reported) {
            reported = true;
            onPageReport();
        }
        super.show();
    }
}
