/*
 * Implements swipe-to-go-back. A gesture that starts in the left fifth of the screen and moves
 * right by more than the touch slop is intercepted, if the listener allows it, and the first child
 * then follows the finger horizontally. On release the listener's onSlideFinish is called when the
 * drag passed a third of the width; otherwise, or on cancel, the child snaps back.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 右滑返回的容器：从左边缘向右拖动内容，松手时超过宽度三分之一就关闭界面，否则弹回
 */
public class SlidingBackLayout extends FrameLayout {

    public interface OnSlideListener {
        void onSlideStart();

        void onSlideFinish();

        boolean canSlideBack();
    }

    private final int touchSlop;
    private final int edge;
    private OnSlideListener listener;
    private float downX;
    private boolean sliding;

    public SlidingBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Example: on a 1080 px wide screen the start zone is x < 216.
        edge = getResources().getDisplayMetrics().widthPixels / 5;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            sliding = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !sliding && downX < edge
                && ev.getX() - downX > touchSlop && listener != null && listener.canSlideBack()) {
            sliding = true;
            listener.onSlideStart();
        }
        // Once sliding is set, the remaining events of the gesture go to onTouchEvent.
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (!sliding || content == null) {
            return super.onTouchEvent(ev);
        }
        // Clamped at 0 so that dragging left of the start point never moves the content leftward.
        float dx = Math.max(0, ev.getX() - downX);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            content.setTranslationX(dx);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            sliding = false;
            // Example: width 1080 needs dx > 360; on finish the translation is left as it is while
            // the listener closes the screen.
            if (ev.getAction() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                listener.onSlideFinish();
            } else {
                content.setTranslationX(0);
            }
        }
        return true;
    }
}
