/*
 * Keeps an ordered list of shelf books as one group. Each book is stamped with the group's id as
 * it is added and reset to 0 when removed. toJson and fromJson store the group with its books
 * nested. Equality and hash use only id.
 */
package com.ixneren.readerapi.beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架分组。id 相同即相等。加入分组的书记下分组 id，移出后回到 0。
 * <p>
 * 存储的 JSON 字段：id, data（书籍数组，每本为 {@link ShelfItemBook#toJson()}）。
 */
public class ShelfGroup extends BaseBook {

    /**
     * setId changes only the group; books added earlier keep their old groupId.
     */
    private int id;
    private final List<ShelfItemBook> data = new ArrayList<ShelfItemBook>();

    public ShelfGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return 组内书籍（可直接修改）
     */
    public List<ShelfItemBook> getData() {
        // Adding to this list directly skips the groupId stamping that addData does.
        return data;
    }

    public void addData(ShelfItemBook book) {
        data.add(book);
        book.setGroupId(id);
    }

    public void addData(ShelfItemBook book, int index) {
        // index must lie between 0 and size, or ArrayList throws IndexOutOfBoundsException.
        data.add(index, book);
        book.setGroupId(id);
    }

    public void removeBook(ShelfItemBook book) {
        // remove matches by ShelfItemBook.equals, that is by bookId, and drops only the first
        // match; a book not in the group keeps its groupId.
        if (data.remove(book)) {
            book.setGroupId(0);
        }
    }

    public boolean isEmptyGroup() {
        return data.isEmpty();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            JSONArray books = new JSONArray();
            for (ShelfItemBook book : data) {
                books.put(book.toJson());
            }
            json.put("data", books);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static ShelfGroup fromJson(JSONObject json) {
        ShelfGroup group = new ShelfGroup();
        // id must be set before the loop, because addData copies it into each book and overwrites
        // the groupId stored in that book's JSON.
        group.id = json.optInt("id");
        JSONArray books = json.optJSONArray("data");
        if (books != null) {
            for (int i = 0; i < books.length(); i++) {
                JSONObject item = books.optJSONObject(i);
                if (item != null) {
                    group.addData(ShelfItemBook.fromJson(item));
                }
            }
        }
        return group;
    }

    @Override
    public boolean equals(Object o) {
        // Two groups with the same id are equal whatever their books, e.g. two empty groups with
        // id 0.
        return this == o || (o instanceof ShelfGroup && ((ShelfGroup) o).id == id);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
