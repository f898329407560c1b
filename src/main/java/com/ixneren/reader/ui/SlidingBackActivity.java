/*
 * A base activity that takes whatever layout a subclass sets and wraps it in a SlidingBackLayout,
 * so the page can be slid away. Sliding is reported to a SlidingBackCallback bound to this
 * activity.
 */
package com.ixneren.reader.ui;

import android.view.View;
import android.view.ViewGroup;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.ixneren.reader.ui.view.SlidingBackLayout;

/**
 * 可右滑返回的界面：布局放进 SlidingBackLayout，滑过三分之一宽度即关闭
 */
public class SlidingBackActivity extends AnalyticsSupportedActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The inflated layout is the first child of android.R.id.content. It is moved into the
        // sliding layout, which then takes its place, so super.setContentView must have run first.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        content.removeView(page);
        SlidingBackLayout layout = new SlidingBackLayout(this);
        layout.setOnSlideListener(new SlidingBackCallback(this));
        layout.addView(page);
        content.addView(layout);
    }

    /** 子类返回 false 关掉右滑返回 */
    protected boolean isSlideBackEnabled() {
        return true;
    }
}
