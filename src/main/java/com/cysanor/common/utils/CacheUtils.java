/*
 * A process-wide static map keyed by string. Every access is synchronized on the class, a put on
 * an existing key replaces the old value, and entries stay in memory until clear().
 */
package com.cysanor.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存：在界面之间传递不能放进 Intent 的对象
 */
public class CacheUtils {
    private static final Map<String, Object> cache = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    public static synchronized Object get(String key) {
        return cache.get(key);
    }

    public static synchronized void clear() {
        cache.clear();
    }
}
