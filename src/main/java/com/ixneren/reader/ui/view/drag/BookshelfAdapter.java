/*
 * Supplies BookshelfItemView cells for a list of books and groups, optionally followed by one
 * AddBookItem cell. Ids are identity hashes of the item objects, and hasStableIds is true, so an
 * item keeps its id as it moves within the list; BookshelfGridView.getViewForId relies on this.
 * setData and setSelectMode both notify observers, so visible cells rebind with the current select
 * mode.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixneren.readerapi.beans.AddBookItem;
import com.ixneren.readerapi.beans.BaseBook;

import java.util.Collections;
import java.util.List;

/**
 * 书架网格的数据：书和分组，书架上末尾再加一个“添加书籍”格子。id 随对象不变，拖动中格子跟着书走。
 */
public class BookshelfAdapter extends BaseAdapter {
    private final Context context;
    private final AddBookItem addItem = new AddBookItem();
    /**
     * Starts as an empty list, so getCount and getItem work before setData.
     */
    private List<? extends BaseBook> data = Collections.emptyList();
    private boolean selectMode;
    private final boolean showAddItem;

    public BookshelfAdapter(Context context) {
        this(context, true);
    }

    /** @param showAddItem 末尾是否有“添加书籍”格子（分组里没有） */
    public BookshelfAdapter(Context context, boolean showAddItem) {
        this.context = context;
        this.showAddItem = showAddItem;
    }

    /** 直接使用给出的列表（不复制） */
    public void setData(List<? extends BaseBook> data, boolean selectMode) {
        this.data = data;
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /** @return 在数据中的位置，没有时为 -1 */
    public int getPosition(BaseBook item) {
        // Compares by equals, so an equal but distinct object is also found.
        return data.indexOf(item);
    }

    /** 书和分组的个数（不含添加格子） */
    int getDataCount() {
        return data.size();
    }

    static long idOf(BaseBook item) {
        // Based on object identity: two equal but distinct objects get different ids.
        return System.identityHashCode(item);
    }

    @Override
    public int getCount() {
        return data.size() + (showAddItem ? 1 : 0);
    }

    @Override
    public BaseBook getItem(int position) {
        // Example: with 5 books, position 5, and any higher position, returns the shared add item.
        return position < data.size() ? data.get(position) : addItem;
    }

    @Override
    public long getItemId(int position) {
        return idOf(getItem(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects every recycled view given to this adapter to be a BookshelfItemView.
        BookshelfItemView view = convertView != null ? (BookshelfItemView) convertView : new BookshelfItemView(context);
        view.bind(getItem(position), selectMode);
        return view;
    }
}
