/*
 * A bottom bar that forwards each of its four buttons to a single option listener. show and hide
 * set the showing flag at once, but the visible change runs in a posted task. Each call removes
 * the other's pending task, so when both are called quickly the last call wins. destroy drops
 * pending tasks and the listener.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yqxsdq.siglebook.R;

/**
 * 管理模式下底部的选项栏：删除、详情、分享、下载。
 */
public class IndexSelectOptWidget extends LinearLayout implements View.OnClickListener {

    public interface OnOptionListener {
        void onDelete();

        void onDetail();

        void onShare();

        void onDownload();
    }

    /**
     * Posted, not run directly, so the change happens on a later pass of the UI loop.
     */
    private final Runnable showTask = new SelectOptShowTask(this), hideTask = new SelectOptHideTask(this);
    private OnOptionListener listener;
    private boolean showing;

    public IndexSelectOptWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xfff5f5f5);
        setVisibility(GONE);
        inflate(context, R.layout.wgt_select_opt, this);
        findViewById(R.id.select_opt_delete).setOnClickListener(this);
        findViewById(R.id.select_opt_detail).setOnClickListener(this);
        findViewById(R.id.select_opt_share).setOnClickListener(this);
        findViewById(R.id.select_opt_download).setOnClickListener(this);
    }

    public void setOptListener(OnOptionListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // isShowing reports the requested state, even before the posted task has run.
        showing = true;
        removeCallbacks(hideTask);
        post(showTask);
    }

    public void hide() {
        showing = false;
        removeCallbacks(showTask);
        post(hideTask);
    }

    /** 选中变化后调用；选项栏的内容不随选中而变 */
    public void refresh() {
    }

    public void destroy() {
        removeCallbacks(showTask);
        removeCallbacks(hideTask);
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each id maps to one listener call; any other id does nothing.
            case R.id.select_opt_delete:
                listener.onDelete();
                break;
            case R.id.select_opt_detail:
                listener.onDetail();
                break;
            case R.id.select_opt_share:
                listener.onShare();
                break;
            case R.id.select_opt_download:
                listener.onDownload();
                break;
            default:
                break;
        }
    }
}
