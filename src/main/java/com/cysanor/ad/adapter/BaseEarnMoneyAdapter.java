/*
 * Shared base for the earn-money ad lists. Beside the item list it keeps two keyed stores: one
 * maps an ad type to recorded strings such as clicked positions, and one maps a key to an
 * EarnBalanceData bean. Subclasses read both stores while binding rows. The mutators that change
 * what rows show call notifyDataSetChanged. release() nulls the maps, items, context and inflater,
 * so after it no store method may be called.
 */
package com.cysanor.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseEarnMoneyAdapter extends BaseListAdapter<Object> {

    /**
     * Ad type to recorded strings, e.g. "GDT" to the row positions already clicked, stored as
     * strings.
     */
    private Map<String, List<String>> stringLists = new HashMap<>();    // 广告类型对应的列表,如[GDT: 点击过的所有位置]
    private Map<String, EarnBalanceData> balances = new HashMap<>();    // 广告内容Bean

    public BaseEarnMoneyAdapter(Context context) {
        super(context);
    }

    /**
     * Empty keys and null or empty lists are ignored. A list already stored under the key is
     * replaced, not merged.
     */
    public void putStringList(String key, List<String> list) {
        if (!TextUtils.isEmpty(key) && list != null && !list.isEmpty()) {
            stringLists.put(key, list);
            notifyDataSetChanged();
        }
    }

    public void insertItems(int position, List<?> list) {
        // position may equal items.size() to append at the end. A null items list or an
        // out-of-range position is ignored without error.
        if (items != null && position >= 0 && position <= items.size()) {
            items.addAll(position, list);
            notifyDataSetChanged();
        }
    }

    public void putBalance(String key, EarnBalanceData balance) {
        if (!TextUtils.isEmpty(key) && balance != null) {
            balances.put(key, balance);
        }
    }

    public boolean hasBalance(String key) {
        return !TextUtils.isEmpty(key) && balances.containsKey(key);
    }

    public EarnBalanceData getBalance(String key) {
        return !TextUtils.isEmpty(key) ? balances.get(key) : null;
    }

    protected List<String> getStringList(String key) {
        return !TextUtils.isEmpty(key) && stringLists.containsKey(key) ? stringLists.get(key) : null;
    }

    /**
     * Only EarnBalanceData rows can be flagged. clickFlag 1 makes subclasses draw the row in its
     * clicked style.
     */
    public void markItemClicked(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            Object obj = items.get(position);
            if (obj instanceof EarnBalanceData) {
                EarnBalanceData bean = (EarnBalanceData) obj;
                bean.clickFlag = 1;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * add the clicked ad List
     *
     * @param key  the ad type
     * @param item the position clicked
     */
    public void addString(String key, String item) {
        if (stringLists == null || TextUtils.isEmpty(item) || TextUtils.isEmpty(key)) {
            return;
        }
        List<String> itemList;
        // Appends to the existing list for the key, or creates and registers a new one. For
        // example, addString("GDT", "3") called twice gives ["3", "3"], because duplicates are
        // kept.
        if (!stringLists.isEmpty() && stringLists.containsKey(key)) {
            itemList = stringLists.get(key);
        } else {
            itemList = new ArrayList<>();
            stringLists.put(key, itemList);
        }
        itemList.add(item);
        notifyDataSetChanged();
    }

    /**
     * After this the maps are null, so putBalance, hasBalance and the other accessors would throw.
     */
    public void release() {
        if (context != null) {
            context = null;
        }
        if (balances != null) {
            balances.clear();
            balances = null;
        }
        if (stringLists != null) {
            stringLists.clear();
            stringLists = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (inflater != null) {
            inflater = null;
        }
    }
}
