/*
 * Lets a multi-line EditText placed inside a ScrollView scroll by itself. While a touch falls on
 * the edit box, this layout asks the parent ScrollView not to intercept; on ACTION_UP, or when the
 * touch is outside the box, it hands interception back. Nothing happens until both setEditText and
 * setParentScrollview have been called.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 放在 ScrollView 里的布局：按在多行输入框上时让输入框自己滚动，外层 ScrollView 不抢触摸
 */
public class MyLinearLayout extends LinearLayout {
    private EditText editText;
    private ScrollView parentScrollview;
    private final Rect rect = new Rect();

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setParentScrollview(ScrollView scrollView) {
        this.parentScrollview = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (editText != null && parentScrollview != null) {
            // getHitRect gives the box in its parent's coordinates, so the test lines up with
            // ev.getX/getY only when the EditText is a direct child of this layout.
            editText.getHitRect(rect);
            boolean inEdit = rect.contains((int) ev.getX(), (int) ev.getY());
            // Passing false on ACTION_UP lets the ScrollView intercept the next gesture again.
            parentScrollview.requestDisallowInterceptTouchEvent(inEdit && ev.getAction() != MotionEvent.ACTION_UP);
        }
        // The result of the base class is always returned, so this layout never takes the touch
        // for itself.
        return super.onInterceptTouchEvent(ev);
    }
}
