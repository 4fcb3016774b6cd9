package com.selravan.kids.config.userdefault;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide memory cache in front of the preference stores (AppDefault keeps the logged-in
 * user's id and key here). Setting null forgets the key; the home screens clear it all when they
 * close.
 */
public class CacheEntry {
    private static final Map<String, Object> CACHE = new HashMap<>();

    public static synchronized Object get(String key) {
        return CACHE.get(key);
    }

    public static synchronized void set(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    public static synchronized void clear() {
        CACHE.clear();
    }
}
