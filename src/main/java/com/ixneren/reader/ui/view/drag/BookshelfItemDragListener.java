package com.ixneren.reader.ui.view.drag;

import android.graphics.Point;

import com.ixneren.readerapi.beans.BaseBook;

/**
 * 书架拖动的回调，由 BookshelfLayout、BookshelfGridView 和分组布局在拖动中调用。坐标都是窗口坐标，
 * 位置（index）是适配器中数据的位置。
 */
public interface BookshelfItemDragListener {
    /** 拖动区域的上边界，拖过它时调用 scrollUp */
    int getTopOffset();

    /** 拖动区域的下边界，拖过它时调用 scrollDown */
    int getBottomOffset();

    /** 向上滚一步 */
    void scrollUp();

    /** 向下滚一步 */
    void scrollDown();

    /** 书被拖出打开的分组 */
    void onRemovedFromGroup(BaseBook book);

    /** 被拖项的中心移到 (itemX, itemY)：交给当前网格，返回放下时的合并目标（没有时为 null） */
    BookshelfItemDragModel getDragModel(BaseBook item, int itemX, int itemY);

    void onDragEnd(BaseBook item);

    void onDragCancel();

    /** 在同一格停留后，被拖项从 fromIndex 移到 toIndex */
    void onItemMoved(int fromIndex, int toIndex);

    /** 被拖项现在的格子，不在屏幕上时为 null */
    BookshelfItemView getDragView(BaseBook item);

    /** 被拖项的格子左上角，格子不在屏幕上时也能算出 */
    Point getDragPoint(BaseBook item);

    boolean canDropOn(BaseBook item, BaseBook target);

    /** 被拖项放在 target 上 */
    void onDragDrop(BaseBook item, BaseBook target);
}
