/*
 * Drag and drop callback for the bookshelf. Most methods work on the open group layout when there
 * is one and on the main grid otherwise. Each reorder sets activity.hasPendingUpdate. onDragEnd
 * saves the order and redraws the group cover only when that flag is set, then clears it. Dropping
 * a book onto a group or onto another book builds or updates a group in shelfItems and records the
 * move in the shelf data.
 */
package com.ixneren.reader.ui;

import android.graphics.Point;
import android.os.Build;
import android.view.View;

import com.ixneren.reader.ui.view.drag.BookCoverRenderer;
import com.ixneren.reader.ui.view.drag.BookshelfDragCallback;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

class IndexDragCallback implements BookshelfDragCallback {
    final IndexActivity activity;

    IndexDragCallback(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getTopOffset() {
        // Index 1 of the window location is the y value, so this is the top edge of whichever list
        // is on screen.
        int[] position = (activity.groupLayout != null && activity.groupLayout.isOpened()) ? activity.groupLayout
                .getLocationInWindow() : activity.gridView
                .getLocationInWindow();
        return position[1];
    }

    @Override
    public int getBottomOffset() {
        int[] position = (activity.groupLayout != null && activity.groupLayout.isOpened()) ? activity.groupLayout
                .getLocationInWindow() : activity.gridView
                .getLocationInWindow();
        // The bottom edge is that top y plus the list's height. For example, a grid at y 200 with
        // a measured height of 900 gives 1100.
        int height = (activity.groupLayout != null && activity.groupLayout.isOpened()) ? activity.groupLayout
                .getGridViewHeight() : activity.gridView
                .getMeasuredHeight();
        return position[1] + height;
    }

    @Override
    public void scrollUp() {
        if (activity.groupLayout != null
                && activity.groupLayout.isOpened()) {
            // Each call scrolls by one scrollStep. Scrolling up uses the negated value.
            activity.groupLayout.smoothScrollBy(
                    -activity.scrollStep, 0);
        } else {
            activity.gridView.smoothScrollBy(
                    -activity.scrollStep, 0);
        }
    }

    @Override
    public void scrollDown() {
        if (activity.groupLayout != null
                && activity.groupLayout.isOpened()) {
            activity.groupLayout.smoothScrollBy(
                    activity.scrollStep, 0);
        } else {
            activity.gridView.smoothScrollBy(
                    activity.scrollStep, 0);
        }
    }

    @Override
    public void onRemovedFromGroup(BaseBook book) {
        // Only acts while a group is open. With no open group a request to remove a book from a
        // group is ignored.
        if (activity.groupLayout != null
                && activity.groupLayout.isOpened()) {
            // The book leaves both the in-memory group and the stored group data. Then the group
            // view is redrawn and the drag view is cleared before the book reaches the main list.
            ShelfGroup group = activity.groupLayout.getShelfGroup();
            group.removeBook((ShelfItemBook) book);
            activity.bookshelfData.removeFromGroup((ShelfItemBook) book, group);
            activity.groupLayout.refresh();
            activity.bookshelfLayout.setDragView(null);

            // The book is inserted at the main grid's first visible position. The first visible
            // position is read again afterwards, and moveToRetreat gets 0 if it is unchanged and 1
            // if it moved.
            int firstPosition = activity.gridView
                    .getFirstVisiblePosition();
            activity.shelfItems.add(firstPosition, book);
            activity.gridView
                    .moveToRetreat(firstPosition == activity.gridView
                            .getFirstVisiblePosition() ? 0 : 1);

            // A group left with no books is taken out of the shelf list before the adapter
            // receives the new data.
            if (group.isEmptyGroup()) {
                activity.shelfItems.remove(group);
            }
            activity.adapter.setData(activity.shelfItems,
                    activity.selectMode);

            // The follow-up BookDragRunnable is posted 50 ms later, after setData, and is not run
            // at once.
            activity.handler.postDelayed(new BookDragRunnable(this, book), 50);
        }
    }

    @Override
    public BookshelfItemDragModel getDragModel(
            BaseBook item, int itemX,
            int itemY) {
        // Returns whatever model moveTo on the visible list produces for these coordinates. No
        // other state is changed here.
        if (activity.groupLayout != null
                && activity.groupLayout.isOpened()) {
            return activity.groupLayout.moveTo(item, itemX,
                    itemY);
        }
        return activity.gridView.moveTo(item, itemX, itemY);
    }


    @Override
    public void onDragEnd(BaseBook item) {
        // The dragged item is cleared and the selection menu shown again before any list work.
        TipUtils.setDraggingItem(null);
        activity.showSelectOptMenu();

        if (activity.groupLayout != null
                && activity.groupLayout.isOpened()) {
            // The group layout's pending callbacks are removed before its drag is finished. Its
            // cover is redrawn only if items were moved during this drag.
            activity.groupLayout.removeCallbacksAndMessages();
            activity.groupLayout.finishDrag();

            if (activity.hasPendingUpdate) {
                BookCoverRenderer.render(activity.groupLayout
                        .getShelfGroup());
            }
        }

        // The main grid's callbacks are cleared and its adapter refreshed whether or not a group
        // is open.
        activity.gridView.removeCallbacksAndMessages();
        activity.adapter.notifyDataSetChanged();

        // The order is saved from shelfItems only after a move. The flag is reset in every case,
        // so the next drag begins with no pending update.
        if (activity.hasPendingUpdate) {
            activity.bookshelfData.saveOrder(activity.shelfItems);
        }
        activity.hasPendingUpdate = false;
    }

    @Override
    public void onDragCancel() {
        // Only the active list's callbacks are removed. Unlike onDragEnd, the pending flag and the
        // saved order are left as they are.
        if (activity.groupLayout != null
                && activity.groupLayout.isOpened()) {
            activity.groupLayout.removeCallbacksAndMessages();
        } else {
            activity.gridView.removeCallbacksAndMessages();
        }
    }

    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        try {
            BookshelfItemView view;
            if (activity.groupLayout != null
                    && activity.groupLayout.isOpened()) {
                // Inside a group the move is a remove followed by an insert in the group's own
                // list. For example, fromIndex 1 and toIndex 3 turn [a,b,c,d,e] into [a,c,d,b,e].
                ShelfGroup group = activity.groupLayout
                        .getShelfGroup();
                List<ShelfItemBook> items = group.getData();
                items.add(toIndex, items.remove(fromIndex));
                activity.groupLayout.setData(items,
                        activity.selectMode);
                view = activity.groupLayout.getChildViewAt(toIndex);
            } else {
                BaseBook item = activity.shelfItems
                        .remove(fromIndex);
                activity.shelfItems.add(toIndex, item);

                activity.adapter.setData(activity.shelfItems,
                        activity.selectMode);
                // On the main grid the new drag view is found by the adapter's item id at toIndex
                // rather than by child index.
                view = activity.gridView
                        .getViewForId(activity.adapter
                                .getItemId(toIndex));
            }
            activity.bookshelfLayout.setDragView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.hasPendingUpdate = true;
    }

    @Override
    public BookshelfItemView getDragView(
            BaseBook item) {
        return (activity.groupLayout != null && activity.groupLayout
                .isOpened()) ? activity.groupLayout.getChildView(item)
                : activity.gridView.getChildView(item);
    }

    @Override
    public Point getDragPoint(BaseBook item) {
        BookshelfGridView gridView = (activity.groupLayout != null && activity.groupLayout
                .isOpened()) ? activity.groupLayout.getGridView()
                : activity.gridView;
        int position = gridView.getPosition(item);
        View view;
        int column;
        int row;
        // An item on screen has its own child view, so the row and column offsets stay 0.
        if (position >= gridView
                .getFirstVisiblePosition()
                && position <= gridView
                .getLastVisiblePosition()) {
            view = gridView.getChildAt(position
                    - gridView.getFirstVisiblePosition());
            column = row = 0;
        } else {
            // For an item off screen, the first child is the anchor and the offset is counted in
            // rows and columns from it. With 4 columns, first visible 8 and position 14, row is
            // 14/4 - 8/4 = 1 and column is 14 % 4 = 2.
            view = gridView.getChildAt(0);
            row = position / gridView.getNumColumns() - gridView
                    .getFirstVisiblePosition()
                    / gridView.getNumColumns();
            column = position % gridView.getNumColumns();
        }

        int[] boundaries = new int[2];
        view.getLocationInWindow(boundaries);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boundaries[1] += ActivityUtils.getStatusBarHeight(activity);
        }
        // For example, an anchor at (20, 300), a view 150 wide and 200 high, row 1 and column 2
        // give (20 + 2*150, 300 + 1*200) = (320, 500).
        int itemX = boundaries[0] + column
                * view.getWidth();
        int itemY = boundaries[1] + row
                * view.getHeight();

        return new Point(itemX, itemY);
    }

    /**
     * A drop is refused while a group is open and when the dragged item is a group. Only a group
     * or a single book can be the target.
     */
    @Override
    public boolean canDropOn(BaseBook item,
                             BaseBook droppedOn) {
        // group不能嵌套
        return (activity.groupLayout == null || !activity.groupLayout
                .isOpened())
                && !(item instanceof ShelfGroup)
                && (droppedOn instanceof ShelfGroup || droppedOn instanceof ShelfItemBook);
    }


    @Override
    public void onDragDrop(BaseBook item, BaseBook droppedOn) {
        // Drops do nothing inside an open group, so grouping happens only on the main shelf.
        if (activity.groupLayout != null
                && activity.groupLayout.isOpened()) {
            return;
        }
        // Only a dragged single book is handled here. Any other item leaves the lists and the
        // pending flag unchanged.
        if (item instanceof ShelfItemBook) {
            activity.hasPendingUpdate = true;
            int position = activity.adapter.getPosition(item);
            if (droppedOn instanceof ShelfGroup) {
                ReportManager.report("2008", "2-5", null);
                // 将单本书添加到分组
                ShelfGroup original = new ShelfGroup();
                original.setId(((ShelfItemBook) item)
                        .getGroupId());

                // The group is taken from shelfItems by indexOf, so the book is added to the
                // instance the list holds. It goes in at index 0 and then the cover is redrawn.
                ShelfGroup group = (ShelfGroup) activity.shelfItems
                        .get(activity.shelfItems
                                .indexOf(droppedOn));
                group.addData((ShelfItemBook) item, 0);
                BookCoverRenderer.render(group);

                // Shelf data is updated only when the book's group id differs from the target
                // group's id. Otherwise only the in-memory lists change.
                if (original.getId() != group.getId()) {
                    activity.bookshelfData
                            .moveToGroup((ShelfItemBook) item,
                                    original, group, false);
                }

                // The book then leaves the top-level list, and the adapter gets the shorter list.
                activity.shelfItems.remove(item);
                activity.adapter.setData(activity.shelfItems,
                        activity.selectMode);

                // position was read before the removal, so moveToForward gets the old index.
                activity.gridView.moveToForward(position);
            } else if (droppedOn instanceof ShelfItemBook) {
                ReportManager.report("2008", "2-4", null);
                // 将两本书添加到分组
                activity.hasPendingUpdate = true;

                ShelfItemBook book = (ShelfItemBook) item;
                ShelfGroup bookGroup = new ShelfGroup();
                bookGroup.setId(book.getGroupId());

                ShelfItemBook targetBook = (ShelfItemBook) droppedOn;
                // targetBookGroup stays null when both books share a group. A single move call below
                // then covers both books.
                ShelfGroup targetBookGroup = null;
                if (targetBook.getGroupId() != book
                        .getGroupId()) {
                    targetBookGroup = new ShelfGroup();
                    targetBookGroup.setId(targetBook
                            .getGroupId());
                }

                // A new group is created empty, then the dragged book and the target are added in
                // that order.
                ShelfGroup group = activity.bookshelfData
                        .createGroup(new ShelfItemBook[0]);
                group.addData(book);
                group.addData(targetBook);
                BookCoverRenderer.render(group);

                // The target's index is read before either book is removed. With the target at 5,
                // the group goes in at 5 and pushes the target to 6 before both books are removed.
                int targetIndex = activity.adapter
                        .getPosition(droppedOn);
                activity.shelfItems.add(targetIndex, group);
                activity.shelfItems.remove(droppedOn);
                activity.shelfItems.remove(item);

                activity.adapter.setData(activity.shelfItems,
                        activity.selectMode);

                activity.gridView.moveToForward(position);

                if (targetBookGroup == null) {
                    List<ShelfItemBook> originalBooks = new ArrayList<ShelfItemBook>(
                            2);
                    originalBooks.add((ShelfItemBook) item);
                    originalBooks.add(targetBook);
                    activity.bookshelfData.moveToGroup(originalBooks,
                            bookGroup, group, false);
                } else {
                    // With different source groups, each book is moved separately from its own
                    // source group into the new group.
                    activity.bookshelfData.moveToGroup(book, bookGroup,
                            group, false);
                    activity.bookshelfData.moveToGroup(targetBook,
                            targetBookGroup, group, false);
                }
            }
        }
    }
}
