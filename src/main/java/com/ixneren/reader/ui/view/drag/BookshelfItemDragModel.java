/*
 * Holds the book a drop would merge into, as found during a drag.
 */
package com.ixneren.reader.ui.view.drag;

import com.ixneren.readerapi.beans.BaseBook;

/**
 * 拖动的落点：被拖项的中心落在 target 格子中间，此时放下即放到 target 上。
 */
public class BookshelfItemDragModel {
    final BaseBook target;

    BookshelfItemDragModel(BaseBook target) {
        this.target = target;
    }
}
