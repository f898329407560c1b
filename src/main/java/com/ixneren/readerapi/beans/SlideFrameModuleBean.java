/*
 * Pairs a version number with a mutable list of side-panel modules; the list can be replaced,
 * added to or cleared in place.
 */
package com.ixneren.readerapi.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏模块列表及其版本
 */
public class SlideFrameModuleBean {

    private int version;
    private List<SlideFrameModuleItem> data = new ArrayList<SlideFrameModuleItem>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<SlideFrameModuleItem> getData() {
        return data;
    }

    public void setData(List<SlideFrameModuleItem> data) {
        // The list may be set to null; isEmpty then reports true and clear does nothing.
        this.data = data;
    }

    public void addData(SlideFrameModuleItem item) {
        data.add(item);
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
    }
}
