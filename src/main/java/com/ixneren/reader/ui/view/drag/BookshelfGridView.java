/*
 * GridView for the bookshelf that can put a full-width header row first and drives drag
 * reordering. setAdapter keeps the BookshelfAdapter and, when a header exists, wraps it in
 * HeaderAdapter, which fills the first row with the header plus invisible spacers, so grid
 * position equals data position plus offset(). During a drag, moveTo either returns a merge target
 * at once, when the centre is near the middle of a droppable cell, or schedules onItemMoved after
 * 300 ms. moveToForward and moveToRetreat record a shift that the next layoutChildren animates
 * from the cells' old places.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixneren.readerapi.beans.BaseBook;

/**
 * 书架网格：可加一个头部（占第一整行，位置 0 到 列数-1），拖动时按落点换位或给出合并目标。
 * 网格的位置含头部那一行，数据位置（适配器中）不含。
 */
public class BookshelfGridView extends GridView {
    private static final int MOVE_DELAY = 300;
    private final Handler handler = new Handler();
    private int columns;// GridView 的构造器经 setNumColumns 设置，故不赋初值
    private View header;
    private HeaderRow headerRow;
    private BookshelfAdapter adapter;
    private BookshelfItemDragListener listener;
    /**
     * Data index the scheduled swap will move to, or -1 when none is scheduled.
     */
    private int pendingTo = -1;
    /**
     * shiftFrom is the grid position from which children animate; shiftDir is the offset (+1 or
     * -1) to the neighbour whose place each child came from, and 0 means no shift is pending.
     */
    private int shiftFrom, shiftDir;

    public BookshelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = numColumns;
    }

    /** 设置头部，须在 setAdapter 之前 */
    public void addHeaderView(View view) {
        header = view;
        headerRow = new HeaderRow(getContext());
        headerRow.addView(view);
    }

    public int getHeaderViewCount() {
        return header == null ? 0 : 1;
    }

    /** 头部那一行占的位置数 */
    private int offset() {
        // Example: 4 columns with a header gives 4; a zero or negative column count, such as
        // auto-fit, still counts the header row as 1.
        return header == null ? 0 : Math.max(columns, 1);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = (BookshelfAdapter) adapter;
        // The header must be set before this call, because the wrapping is decided here; a
        // non-BookshelfAdapter fails the cast.
        super.setAdapter(adapter == null || header == null ? adapter : new HeaderAdapter(adapter));
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener listener) {
        this.listener = listener;
    }

    public BookshelfItemView getChildView(BaseBook item) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matches visible cells by equals on the bound book.
            if (child instanceof BookshelfItemView && item != null && item.equals(((BookshelfItemView) child).getBook()))
                return (BookshelfItemView) child;
        }
        return null;
    }

    /** 显示 id 为 id 的项的格子（数据刚改、还没重新布局时也对） */
    public BookshelfItemView getViewForId(long id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matches visible cells by the adapter's identity-based id.
            if (child instanceof BookshelfItemView && BookshelfAdapter.idOf(((BookshelfItemView) child).getBook()) == id)
                return (BookshelfItemView) child;
        }
        return null;
    }

    /** @return 项在网格中的位置，没有时为 -1 */
    public int getPosition(BaseBook item) {
        int index = adapter.getPosition(item);
        // Example: data index 2 with a 4-column header row gives grid position 6.
        return index < 0 ? -1 : index + offset();
    }

    /**
     * 被拖项的中心到了 (x, y)（窗口坐标）：落在另一项格子中间且可放上去时返回合并目标；
     * 落在另一项的格子上时，停留片刻后把被拖项移到那里（onItemMoved）。
     */
    public BookshelfItemDragModel moveTo(final BaseBook item, int x, int y) {
        int[] location = getLocationInWindow();
        // Converts window coordinates to grid-local ones for pointToPosition.
        x -= location[0];
        y -= location[1];
        int position = pointToPosition(x, y);
        final int to = position - offset();
        // No target over the header row, the add cell (to >= data count), empty space or the
        // dragged item itself; any pending swap is cancelled.
        if (position == INVALID_POSITION || to < 0 || to >= adapter.getDataCount() || adapter.getItem(to).equals(item)) {
            removeCallbacksAndMessages();
            return null;
        }
        BaseBook target = adapter.getItem(to);
        // Grid position minus the first visible position gives the child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        // The merge zone is the middle half of the cell on each axis; for a 200 px wide cell
        // centred at x = 300, x from 251 to 349 qualifies.
        if (Math.abs(x - (child.getLeft() + child.getRight()) / 2) < child.getWidth() / 4
                && Math.abs(y - (child.getTop() + child.getBottom()) / 2) < child.getHeight() / 4
                && listener.canDropOn(item, target)) {
            removeCallbacksAndMessages();
            return new BookshelfItemDragModel(target);
        }
        // The timer restarts only when the target cell changes, so hovering over one cell keeps
        // the original 300 ms deadline.
        if (to != pendingTo) {
            removeCallbacksAndMessages();
            pendingTo = to;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingTo = -1;
                    // The source index is looked up when the timer fires, because earlier swaps
                    // may have moved the item.
                    int from = adapter.getPosition(item);
                    if (from >= 0 && from != to)
                        listener.onItemMoved(from, to);
                }
            }, MOVE_DELAY);
        }
        return null;
    }

    /** 数据位置 position 处的项被取走后，其后的项从后一格移过来 */
    public void moveToForward(int position) {
        // Example: taking data index 4 with a 3-column header row gives shiftFrom 7, and cells
        // from position 7 on slide in from the next cell.
        shiftFrom = position + offset();
        shiftDir = 1;
    }

    /** 在第一个可见位置插入一项后（count 为可见位置因此后移的格数），其后的项从前一格移过来 */
    public void moveToRetreat(int count) {
        shiftFrom = getFirstVisiblePosition() + count + 1;
        shiftDir = -1;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        // Runs only when a shift was recorded; resetting shiftDir afterwards limits the animation
        // to this one layout.
        for (int i = 0; shiftDir != 0 && i < getChildCount(); i++) {
            View child = getChildAt(i), old = getChildAt(i + shiftDir);
            // The offset() check keeps a header-row cell from being used as the old place of an
            // item.
            if (first + i >= shiftFrom && old != null && first + i + shiftDir >= offset()) {
                // Each child starts drawn at its neighbour's place and animates back to its own
                // over 200 ms.
                child.setTranslationX(old.getLeft() - child.getLeft());
                child.setTranslationY(old.getTop() - child.getTop());
                child.animate().translationX(0).translationY(0).setDuration(200);
            }
        }
        shiftDir = 0;
    }

    /** 取消还没执行的换位 */
    public void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
        pendingTo = -1;
    }

    public int[] getLocationInWindow() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location;
    }

    public void onDestroy() {
        removeCallbacksAndMessages();
        listener = null;
    }

    /** 头部所在的格子，宽度为整行 */
    private class HeaderRow extends FrameLayout {
        HeaderRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the header to at least the grid's inner width, so it spans the whole first
            // row instead of one column.
            int width = BookshelfGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, MeasureSpec.getSize(widthMeasureSpec)),
                    MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** 头部那一行其余的空格子，与头部等高（GridView 按行末的格子定行高） */
    private class HeaderSpace extends View {
        HeaderSpace(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerRow.getMeasuredHeight());
        }
    }

    /** 在数据前面加上头部那一行 */
    private class HeaderAdapter extends BaseAdapter {
        final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's changes, so the grid sees data changes made through the
            // BookshelfAdapter.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return offset() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < offset() ? null : inner.getItem(position - offset());
        }

        @Override
        public long getItemId(int position) {
            // Header-row slots get their own negative ids: position 0 is -1, position 1 is -2.
            return position < offset() ? -1 - position : inner.getItemId(position - offset());
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header row cannot be clicked or long-clicked as an item.
            return position >= offset();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the header and spacers out of view recycling, so they
            // are never passed to the BookshelfAdapter as convertView.
            return position < offset() ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(position - offset());
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= offset())
                return inner.getView(position - offset(), convertView, parent);
            // Position 0 always returns the one headerRow; each call for another header-row slot
            // creates a new spacer.
            return position == 0 ? headerRow : new HeaderSpace(getContext());
        }
    }
}
