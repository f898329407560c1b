/*
 * Shows an opened shelf group as a dimmed overlay holding a BookshelfGridView of the group's
 * books, fed by its own adapter without the add-book cell. open and close flip the opened flag at
 * once and start a 200 ms alpha fade; the shared end action then clears busy and, after a close,
 * hides the view and reports onGroupClosed. During a drag the host passes window coordinates to
 * moveTo: inside the grid the grid decides on a swap or a merge, outside it the book leaves the
 * group and the overlay closes. A release not taken by a child also closes it.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.yqxsdq.siglebook.R;

import java.util.List;

/**
 * 打开的分组：半透明底上一个网格列出组内的书。点网格外面关闭；拖动中书被拖到网格外面时移出分组并关闭。
 */
public class ShelfGroupLayout extends FrameLayout {

    /** 分组打开、关闭（淡出结束时；书被拖出分组时，这发生在拖动中） */
    public interface ShelfGroupLayoutListener {
        void onGroupOpened(ShelfGroup group);

        void onGroupClosed(ShelfGroup group);
    }

    private final BookshelfAdapter adapter;
    private final BookshelfGridView gridView;
    private ShelfGroup group;
    /**
     * opened is the logical state and changes immediately; busy stays true until the fade's end
     * action runs, so the two can differ for 200 ms.
     */
    private boolean opened, busy, selectMode;
    private ShelfGroupLayoutListener groupListener;
    private BookshelfItemDragListener dragListener;
    /**
     * Both fades share this action and check opened only when it runs, so a close fade that open
     * interrupts neither hides the view nor reports a close.
     */
    private final Runnable animationEnd = new Runnable() {
        @Override
        public void run() {
            busy = false;
            if (!opened) {
                setVisibility(GONE);
                if (groupListener != null)
                    groupListener.onGroupClosed(group);
            }
        }
    };

    public ShelfGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        inflate(context, R.layout.wgt_shelf_group, this);
        // false leaves out the trailing add-book cell.
        adapter = new BookshelfAdapter(context, false);
        gridView = (BookshelfGridView) findViewById(R.id.shelf_group_grid);
        gridView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        gridView.setOnItemLongClickListener(listener);
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener listener) {
        dragListener = listener;
        gridView.setBookshelfItemDragListener(listener);
    }

    public void setShelfGroupLayoutListener(ShelfGroupLayoutListener listener) {
        groupListener = listener;
    }

    /** 打开分组（已打开时换成这个分组的数据） */
    public void open(ShelfGroup shelfGroup, boolean selectMode) {
        // The data is replaced even when the overlay is already open, so opening another group
        // only swaps the books, without a second fade or onGroupOpened.
        group = shelfGroup;
        setData(shelfGroup.getData(), selectMode);
        if (opened)
            return;
        opened = true;
        fade(1f);
        if (groupListener != null)
            groupListener.onGroupOpened(shelfGroup);
    }

    public void close() {
        if (!opened)
            return;
        opened = false;
        fade(0f);
    }

    private void fade(float alpha) {
        busy = true;
        // The view is made visible even for a fade-out, so it stays on screen until the end action
        // hides it; cancel stops the opposite fade that may be running.
        setVisibility(VISIBLE);
        animate().cancel();
        animate().alpha(alpha).setDuration(200).withEndAction(animationEnd);
    }

    /** 可见（含淡入淡出中） */
    public boolean isShowing() {
        // During a close fade this is still true while isOpened is already false.
        return getVisibility() == VISIBLE;
    }

    /** 已打开且没在关闭 */
    public boolean isOpened() {
        return opened;
    }

    /** 正在淡入或淡出 */
    public boolean isBusy() {
        return busy;
    }

    /** 按分组现在的书重新显示 */
    public void refresh() {
        // Uses the group from the last open, so open must have been called first.
        setData(group.getData(), selectMode);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        adapter.setSelectMode(selectMode);
    }

    public void setItemSelected(ShelfItemBook book, boolean selected) {
        BookshelfItemView view = gridView.getChildView(book);
        // Does nothing when the book's cell is not among the grid's current children.
        if (view != null)
            view.updateSelectState();
    }

    public ShelfGroup getShelfGroup() {
        return group;
    }

    public void setData(List<ShelfItemBook> books, boolean selectMode) {
        this.selectMode = selectMode;
        adapter.setData(books, selectMode);
    }

    public BookshelfItemView getItemView(BaseBook item) {
        return gridView.getChildView(item);
    }

    public BookshelfItemView getChildView(BaseBook item) {
        return gridView.getChildView(item);
    }

    /** 数据位置 index 处的书的格子 */
    public BookshelfItemView getChildViewAt(int index) {
        // Looks the cell up by the adapter's stable id instead of by child index, so it matches
        // even before the grid has laid out new data.
        return gridView.getViewForId(adapter.getItemId(index));
    }

    public BookshelfGridView getGridView() {
        return gridView;
    }

    public int getGridViewHeight() {
        return gridView.getMeasuredHeight();
    }

    /** 网格的窗口坐标 */
    public int[] getLocationInWindow() {
        return gridView.getLocationInWindow();
    }

    public void smoothScrollBy(int distance, int duration) {
        gridView.smoothScrollBy(distance, duration);
    }

    /** 拖到网格外面时把书移出分组并关闭分组，否则交给网格 */
    public BookshelfItemDragModel moveTo(BaseBook item, int x, int y) {
        // Example: grid at window (40, 300), 600 px wide; a centre at x = 30 is outside and
        // removes the book, while x = 640 on the edge still counts as inside.
        int[] location = gridView.getLocationInWindow();
        if (x < location[0] || y < location[1] || x > location[0] + gridView.getWidth()
                || y > location[1] + gridView.getHeight()) {
            // Any delayed swap is cancelled before the book leaves, and the null return means
            // there is no merge target.
            gridView.removeCallbacksAndMessages();
            dragListener.onRemovedFromGroup(item);
            close();
            return null;
        }
        return gridView.moveTo(item, x, y);
    }

    public void removeCallbacksAndMessages() {
        gridView.removeCallbacksAndMessages();
    }

    /** 拖动结束：重新显示各格 */
    public void finishDrag() {
        // Rebinds every visible cell so that drag-time changes to single cells are redrawn from
        // the data.
        adapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        gridView.setSelection(0);
    }

    public void destroy() {
        animate().cancel();
        gridView.onDestroy();
        groupListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 网格外面的点击关闭分组
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
            close();
        // Every event reaching this view is consumed, so touches on the dim background never pass
        // to the views behind it.
        return true;
    }
}
