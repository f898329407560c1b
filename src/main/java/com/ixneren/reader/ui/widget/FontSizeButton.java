/*
 * A font-size button that drives its action through a handler on the main looper. A press resets
 * hasClicked and sends the handler a message with code 100 at once. A long press sets
 * isLongPressing and sends the same message. Lifting or cancelling the touch clears
 * isLongPressing. clickAction holds the action that setClickAction supplies.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 阅读菜单的字号按钮：按下执行一次动作，长按时每 100 毫秒重复（FontSizeHandler）
 */
public class FontSizeButton extends TextView {
    final Handler repeatHandler = new FontSizeHandler(this, Looper.getMainLooper());
    boolean hasClicked;
    boolean isLongPressing;
    Runnable clickAction;

    public FontSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setLongClickable(true);
    }

    public void setClickAction(Runnable action) {
        clickAction = action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            hasClicked = false;
            // Sent on every down, before the platform decides whether the press is long.
            repeatHandler.sendEmptyMessage(100);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isLongPressing = false;
        }
        // Passed on so the platform still detects the long press and calls performLongClick.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        isLongPressing = true;
        repeatHandler.sendEmptyMessage(100);
        // Returning true reports the long click as handled without calling super.
        return true;
    }
}
