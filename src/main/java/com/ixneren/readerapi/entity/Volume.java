/*
 * Holds a named list of chapters and converts it to and from JSON, nesting each chapter through
 * Chapter.toJson and Chapter.fromJson. getChapters hands out the live list, so callers add or
 * remove chapters directly.
 */
package com.ixneren.readerapi.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分卷及其章节。
 * <p>
 * JSON 字段：name, chapters（章节数组，每章为 {@link Chapter#toJson()}）。
 */
public class Volume {

    private String name;
    /**
     * Final and never null, so getChapters returns a list even for a volume read without a
     * chapters array, in which case it is empty.
     */
    private final List<Chapter> chapters = new ArrayList<Chapter>();

    public List<Chapter> getChapters() {
        return chapters;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null name removes the key, and fromJson reads it back as null.
            json.put("name", name);
            JSONArray array = new JSONArray();
            for (Chapter chapter : chapters) {
                array.put(chapter.toJson());
            }
            json.put("chapters", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Volume fromJson(JSONObject json) {
        Volume volume = new Volume();
        volume.name = json.optString("name", null);
        JSONArray array = json.optJSONArray("chapters");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // volume.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    volume.chapters.add(Chapter.fromJson(item));
                }
            }
        }
        return volume;
    }
}
