/*
 * Stand-in for jfeinstein10's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, served by no
 * registry), with the members this app calls (including its own patch setRightMenuOffset/setStartScrollListener).
 * The content lies above a left menu and a right (secondary) menu; showMenu/showSecondaryMenu/showContent move
 * the content aside at once (no animation); while sliding is enabled a horizontal swipe opens or closes a menu,
 * and a tap on the visible strip of the content closes it. Mode, shadow, fade and touch modes are not drawn:
 * both menus are always there and the whole screen takes swipes.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** 手指开始滑动菜单 */
    public interface OnStartScrollListener {
        void onStartScroll();
    }

    private static final int CONTENT = 0, LEFT = 1, RIGHT = 2;
    private final FrameLayout menu, secondary, content;
    private final int touchSlop;
    private int state = CONTENT;
    private int behindOffset, rightOffset;
    private boolean slidingEnabled = true;
    private float downX, downY;
    private OnOpenListener secondaryOpenListener;
    private OnClosedListener closedListener;
    private OnStartScrollListener startScrollListener;

    public SlidingMenu(Context context) {
        super(context);
        menu = new FrameLayout(context);
        secondary = new FrameLayout(context);
        content = new FrameLayout(context);
        addView(menu);
        addView(secondary);
        addView(content);
        menu.setVisibility(GONE);
        secondary.setVisibility(GONE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /**
     * Inflating into the existing menu frame adds views without removing earlier ones, so a second
     * call keeps both, unlike the library, which replaces the menu's content.
     */
    public void setMenu(int layoutResID) {
        LayoutInflater.from(getContext()).inflate(layoutResID, menu);
    }

    public void setSecondaryMenu(int layoutResID) {
        LayoutInflater.from(getContext()).inflate(layoutResID, secondary);
    }

    /** 左菜单打开时内容露出的宽度 */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        ((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
        requestLayout();
    }

    /** 右菜单打开时内容露出的宽度 */
    public void setRightMenuOffset(int offset) {
        rightOffset = offset;
        ((LayoutParams) secondary.getLayoutParams()).leftMargin = offset;
        requestLayout();
    }

    public void setMode(int mode) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setShadowWidth(int width) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setTouchModeBehind(int mode) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setStartScrollListener(OnStartScrollListener listener) {
        startScrollListener = listener;
    }

    public void showMenu() {
        show(LEFT);
    }

    public void showSecondaryMenu() {
        show(RIGHT);
    }

    public void showContent() {
        show(CONTENT);
    }

    /** 同原库：左或右菜单打开时都为 true */
    public boolean isMenuShowing() {
        return state != CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return state == RIGHT;
    }

    private void show(int next) {
        if (next == state)
            return;
        state = next;
        menu.setVisibility(next == LEFT ? VISIBLE : GONE);
        secondary.setVisibility(next == RIGHT ? VISIBLE : GONE);
        placeContent();
        if (next == RIGHT && secondaryOpenListener != null)
            secondaryOpenListener.onOpen();
        if (next == CONTENT && closedListener != null)
            closedListener.onClosed();
    }

    private void placeContent() {
        content.setTranslationX(state == LEFT ? getWidth() - behindOffset : state == RIGHT ? rightOffset - getWidth() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeContent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slide(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        slide(ev);
        return true;
    }

    /** 按下或滑动：需要时打开或关闭菜单，返回是否接管这次触摸 */
    private boolean slide(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // 菜单打开时点到露出的内容：回到内容
            float x = downX - content.getTranslationX();
            if (state != CONTENT && x >= 0 && x < getWidth()) {
                showContent();
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && slidingEnabled) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // The state switches at once when the move passes the touch slop, without the
                // content following the finger, unlike the library, which drags the content and
                // settles on release.
                int next = state == CONTENT ? (dx > 0 ? LEFT : RIGHT) : (state == LEFT) == (dx < 0) ? CONTENT : state;
                if (next != state) {
                    if (startScrollListener != null)
                        startScrollListener.onStartScroll();
                    show(next);
                    return true;
                }
            }
        }
        return false;
    }
}
