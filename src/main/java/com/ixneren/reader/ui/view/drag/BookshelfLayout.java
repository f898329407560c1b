/*
 * Runs the drag of one shelf cell on top of the grid it wraps. startDrag snapshots the cell into a
 * floating image. dispatchTouchEvent then takes over the gesture: it moves the image and calls
 * findTarget, which reports the image centre to the listener and starts or stops timed scrolling
 * near the edges. On finger up, drop either hands the item to the last reported target or animates
 * the image back to the item's cell, and clear resets all drag state. The listener must be set
 * before a drag starts, because moves, drops and cancels call it without a null check.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixneren.readerapi.beans.BaseBook;

/**
 * 书架的拖动层：startDrag 之后，被拖的格子隐藏，它的图像跟着手指走；移动时经回调找落点、到边界时滚动，
 * 松手时放到合并目标上（onDragDrop）或飞回格子，然后 onDragEnd。
 */
public class BookshelfLayout extends FrameLayout {
    /**
     * Delay in milliseconds before each automatic scroll step.
     */
    private static final int SCROLL_INTERVAL = 100;
    private BookshelfItemDragListener listener;
    /**
     * Cell currently hidden for the dragged book; it can change while the grid scrolls.
     */
    private BookshelfItemView dragView;
    /**
     * Non-null exactly while a drag is active.
     */
    private BaseBook dragItem;
    private ImageView floatView;
    /**
     * Last target the listener reported; drop reads it.
     */
    private BookshelfItemDragModel model;
    /**
     * lastX and lastY are the last touch position in this layout's coordinates. offsetX and
     * offsetY are the finger's offset from the image's top-left corner.
     */
    private float lastX, lastY, offsetX, offsetY;
    /**
     * childCancelled makes sure the children get a cancel only once per drag. dropping is true
     * while the image flies back.
     */
    private boolean childCancelled, dropping;
    /**
     * -1 scrolls up, 1 scrolls down, 0 means no scrolling.
     */
    private int scrollDir;
    /**
     * Each run scrolls one step and then calls findTarget again, because the content has moved
     * under a finger that may not have moved. It reposts itself until stopScroll removes it.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (scrollDir < 0)
                listener.scrollUp();
            else
                listener.scrollDown();
            findTarget();
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public BookshelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener listener) {
        this.listener = listener;
    }

    public boolean isDragging() {
        return dragItem != null;
    }

    /** 从这个格子开始拖动（手指在最近一次触摸的位置） */
    public void startDrag(BookshelfItemView child) {
        // Ignores a missing cell and any second drag while one is already running.
        if (child == null || dragItem != null)
            return;
        dragItem = child.getBook();
        // Published statically so that bind keeps the dragged book hidden in whichever cell shows
        // it.
        BookshelfItemView.dragging = dragItem;
        // createBitmap rejects a zero size, so an unmeasured cell still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(child.getWidth(), 1), Math.max(child.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));
        floatView = new ImageView(getContext());
        floatView.setImageBitmap(bitmap);
        // Added last, so the image is drawn above the grid.
        addView(floatView, new LayoutParams(child.getWidth(), child.getHeight()));
        int[] point = toLocal(child);
        floatView.setTranslationX(point[0]);
        floatView.setTranslationY(point[1]);
        // Enlarged by 10% to look lifted; the fly-back animation returns it to 1.
        floatView.setScaleX(1.1f);
        floatView.setScaleY(1.1f);
        // lastX and lastY come from the touch that reached this layout just before the drag
        // started. Example: touch at (120, 300) on a cell at (100, 250) gives an offset of (20,
        // 50), so a move to (200, 400) puts the image at (180, 350).
        offsetX = lastX - point[0];
        offsetY = lastY - point[1];
        childCancelled = false;
        setDragView(child);
    }

    /** 被拖项现在的格子（隐藏它），null 时只恢复原来的格子 */
    public void setDragView(BookshelfItemView view) {
        // The previous cell is shown again first, so at most one cell is hidden. A new cell is
        // hidden only while a drag is active.
        if (dragView != null)
            dragView.setVisibility(VISIBLE);
        dragView = view;
        if (view != null && dragItem != null)
            view.setVisibility(INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no drag running, the touch is only remembered for a later startDrag and is passed
        // on unchanged.
        if (dragItem == null) {
            lastX = ev.getX();
            lastY = ev.getY();
            return super.dispatchTouchEvent(ev);
        }
        // A copy of the event as ACTION_CANCEL is sent once, so the grid ends its own handling of
        // this gesture; startDrag resets the flag.
        if (!childCancelled) {
            // 拖动开始后，子视图（网格）不再收到这次触摸
            childCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // During the fly-back every event is consumed and ignored.
        if (dropping)
            return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                floatView.setTranslationX(lastX - offsetX);
                floatView.setTranslationY(lastY - offsetY);
                findTarget();
                break;
            case MotionEvent.ACTION_UP:
                drop();
                break;
            // A cancel drops the image at once, with no animation, and reports onDragCancel
            // instead of onDragEnd.
            case MotionEvent.ACTION_CANCEL:
                stopScroll();
                clear();
                listener.onDragCancel();
                break;
            default:
                break;
        }
        return true;
    }

    /** 按浮动图像的中心找落点，到边界时开始滚动 */
    private void findTarget() {
        // The centre of the image in window coordinates is the layout origin plus the translation
        // plus half the size. Example: layout at (0, 100), translation (180, 350) and a 200x300
        // image give (280, 600).
        int[] location = new int[2];
        getLocationInWindow(location);
        int x = location[0] + (int) (floatView.getTranslationX() + floatView.getWidth() / 2);
        int y = location[1] + (int) (floatView.getTranslationY() + floatView.getHeight() / 2);
        // Scrolling starts when the centre comes within a quarter of the image height of an edge.
        // Example: height 300 gives a band of 75, so with a top offset of 200, scrolling up starts
        // when y is below 275.
        int band = floatView.getHeight() / 4;
        int dir = y < listener.getTopOffset() + band ? -1 : y > listener.getBottomOffset() - band ? 1 : 0;
        // The timer restarts only when the direction changes, so repeated moves inside one band do
        // not keep putting off the first step.
        if (dir != scrollDir) {
            stopScroll();
            scrollDir = dir;
            if (dir != 0)
                postDelayed(scrollTask, SCROLL_INTERVAL);
        }
        // Updated on every move and every scroll step, so drop uses the most recent target.
        model = listener.getDragModel(dragItem, x, y);
    }

    private void stopScroll() {
        removeCallbacks(scrollTask);
        scrollDir = 0;
    }

    private void drop() {
        stopScroll();
        final BaseBook item = dragItem;
        // The item is merged only when a target exists and the listener accepts it; in every other
        // case it flies back.
        if (model != null && listener.canDropOn(item, model.target)) {
            listener.onDragDrop(item, model.target);
            clear();
            listener.onDragEnd(item);
            return;
        }
        // 飞回格子
        dropping = true;
        // The item's own cell is used if it is on screen. Otherwise the listener's point, in
        // window coordinates, is converted to layout coordinates.
        View view = listener.getDragView(item);
        int[] point;
        if (view != null) {
            point = toLocal(view);
        } else {
            Point p = listener.getDragPoint(item);
            int[] location = new int[2];
            getLocationInWindow(location);
            point = new int[]{p.x - location[0], p.y - location[1]};
        }
        // Runs for 150 ms. The end action ends the drag only after the image reaches the cell.
        floatView.animate().translationX(point[0]).translationY(point[1]).scaleX(1f).scaleY(1f).setDuration(150)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        clear();
                        listener.onDragEnd(item);
                    }
                });
    }

    /**
     * dragItem is cleared before setDragView(null), so the hidden cell is shown again and no new
     * one is hidden.
     */
    private void clear() {
        removeView(floatView);
        floatView = null;
        dragItem = null;
        model = null;
        dropping = false;
        BookshelfItemView.dragging = null;
        setDragView(null);
    }

    /** 视图左上角在本布局中的位置 */
    private int[] toLocal(View view) {
        int[] mine = new int[2], its = new int[2];
        getLocationInWindow(mine);
        view.getLocationInWindow(its);
        return new int[]{its[0] - mine[0], its[1] - mine[1]};
    }

    /**
     * Cancelling the animation keeps its end action from running, so onDragEnd is not sent after
     * destroy.
     */
    public void destroy() {
        stopScroll();
        if (floatView != null)
            floatView.animate().cancel();
        BookshelfItemView.dragging = null;
        listener = null;
    }
}
