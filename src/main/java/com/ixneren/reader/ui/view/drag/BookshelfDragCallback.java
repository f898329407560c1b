package com.ixneren.reader.ui.view.drag;

/**
 * 书架拖动回调：与 BookshelfItemDragListener 相同，实现方以这个名字实现，视图以前者接收。
 */
public interface BookshelfDragCallback extends BookshelfItemDragListener {
}
