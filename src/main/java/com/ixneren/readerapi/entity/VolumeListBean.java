/*
 * Parses a book's volume table from JSON into a list of Volume objects plus an update flag;
 * fromJson is the only place either is filled.
 */
package com.ixneren.readerapi.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一本书的分卷目录。
 * <p>
 * JSON 字段：isRed（目录有更新提示）, volumes（分卷数组，每卷为 {@link Volume#toJson()}）。
 */
public class VolumeListBean {

    private boolean isRed;
    private final List<Volume> volumes = new ArrayList<Volume>();

    public List<Volume> getVolumes() {
        return volumes;
    }

    public boolean getIsRed() {
        return isRed;
    }

    public static VolumeListBean fromJson(JSONObject json) {
        VolumeListBean bean = new VolumeListBean();
        // A missing isRed reads as false.
        bean.isRed = json.optBoolean("isRed");
        JSONArray array = json.optJSONArray("volumes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Non-object entries are skipped, so the list holds only parsed volumes and is
                // empty when volumes is missing.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    bean.volumes.add(Volume.fromJson(item));
                }
            }
        }
        return bean;
    }
}
