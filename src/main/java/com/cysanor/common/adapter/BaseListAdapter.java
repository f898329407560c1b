/*
 * Base for simple list adapters. items starts as an empty list and backs getCount and getItem,
 * each item's id is its position, and addItems appends and then refreshes the list.
 */
package com.cysanor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：持有数据列表和 LayoutInflater，子类只需实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public Context context;
    protected List<T> items = new ArrayList<T>();
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 追加数据并刷新列表
     */
    public void addItems(List<T> list) {
        // A null argument is ignored. When a subclass has set items to null, nothing is added and
        // no refresh happens.
        if (items != null && list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // 子类释放后 items 为 null
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items shift; hasStableIds is left at
        // BaseAdapter's default.
        return position;
    }
}
