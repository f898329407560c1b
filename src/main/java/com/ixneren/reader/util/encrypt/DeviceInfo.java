/*
 * Holds device fields as ordered name/value strings plus a dirty flag that tells the collector to
 * rebuild them.
 */
package com.ixneren.reader.util.encrypt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备信息（请求签名用的设备标识），标记为脏后下次取用时重新采集
 */
public class DeviceInfo {
    /**
     * LinkedHashMap keeps insertion order, so toString lists fields in the order they were put.
     * Putting an existing name replaces its value in place.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private boolean dirty;

    public void put(String name, String value) {
        values.put(name, value);
    }

    public String get(String name) {
        return values.get(name);
    }

    /**
     * 标记为需要重新采集
     */
    public void setDirtyFlag() {
        // This object never clears the flag; the collector replaces the whole object instead.
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
