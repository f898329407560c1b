/*
 * Draws one bookshelf cell for a BaseBook and keeps it hidden while that book is being dragged.
 * bind stores the book and the select mode, picks a cover and caption by the item's type, then
 * refreshes the check mark. updateSelectState can also be called alone to redraw only the mark
 * after the selection changes. The static dragging field is shared with the drag layout, which
 * sets it when a drag starts and clears it when the drag ends.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.TipUtils;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.BaseBook;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yqxsdq.siglebook.R;

/**
 * 书架的一格：封面、书名，管理模式下书的选中标记。正被拖动的项不显示（由浮动的图像代替）。
 */
public class BookshelfItemView extends LinearLayout {
    /** 正被拖动的项 */
    static BaseBook dragging;

    private final ImageView cover, check;
    private final TextView name;
    /**
     * Book from the last bind; null until bind is first called.
     */
    private BaseBook book;
    private boolean selectMode;

    public BookshelfItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.item_bookshelf, this);
        cover = (ImageView) findViewById(R.id.item_shelf_cover);
        check = (ImageView) findViewById(R.id.item_shelf_check);
        name = (TextView) findViewById(R.id.item_shelf_name);
    }

    public BaseBook getBook() {
        return book;
    }

    void bind(BaseBook item, boolean selectMode) {
        book = item;
        this.selectMode = selectMode;
        // Compared with equals, not identity, so a recycled cell rebound to the dragged book stays
        // hidden and every other book becomes visible again.
        setVisibility(item.equals(dragging) ? INVISIBLE : VISIBLE);
        if (item instanceof ShelfGroup) {
            ShelfGroup group = (ShelfGroup) item;
            cover.setImageBitmap(BookCoverRenderer.groupCover(group));
            // The caption is formatted with the number of books in the group.
            name.setText(getContext().getString(R.string.shelf_group_name, group.getData().size()));
        } else if (item instanceof ShelfItemBook) {
            ShelfItemBook shelfBook = (ShelfItemBook) item;
            // A rendered cover is set first so the cell is never blank; when a full cover URL
            // exists, the image loader draws over it once the image loads.
            cover.setImageBitmap(BookCoverRenderer.renderCover(item));
            if (!TextUtils.isEmpty(shelfBook.getFullCover()))
                ImageLoader.getInstance().displayImage(shelfBook.getFullCover(), cover,
                        GlobalApp.getInstance().getImageOptions());
            name.setText(shelfBook.getName());
        } else {
            cover.setImageResource(R.drawable.shelf_add_book);
            name.setText("");
        }
        updateSelectState();
    }

    /** 按 TipUtils 中的选中状态更新选中标记 */
    public void updateSelectState() {
        // Only shelf books get the mark, and only in select mode; groups and other items keep it
        // gone and unselected. The selected state is read from TipUtils on every call, so the view
        // keeps no copy of it.
        boolean isBook = book instanceof ShelfItemBook;
        check.setVisibility(selectMode && isBook ? VISIBLE : GONE);
        check.setSelected(isBook && TipUtils.isSelected((ShelfItemBook) book));
    }
}
