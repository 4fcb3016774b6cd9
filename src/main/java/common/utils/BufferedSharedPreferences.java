/*
 * Reads look in the in-memory map first and go to the preference file only when the map holds no
 * value of the requested type, caching what the file returns. Saves, remove and clear change the
 * map and the file together, so the two stay in step. Every method is synchronized on the wrapper,
 * so the map is touched by one thread at a time.
 */
package common.utils;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences with a read buffer. Values read or saved are kept in memory; every save,
 * remove and clear is written through to the preference file at once (apply), so a new wrapper
 * over the same file sees them.
 */
public class BufferedSharedPreferences {
    private final SharedPreferences sp;
    /**
     * Holds String, Integer or Boolean values by key. A key absent here only means it has not yet
     * been read or saved through this wrapper.
     */
    private final Map<String, Object> buffer = new HashMap<>();

    public BufferedSharedPreferences(SharedPreferences sp) {
        this.sp = sp;
    }

    public synchronized String getString(String key, String defValue) {
        Object value = buffer.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        // A key missing from the file returns defValue without caching it, so the default never
        // hides a value saved later.
        if (!sp.contains(key)) {
            return defValue;
        }
        String stored = sp.getString(key, defValue);
        buffer.put(key, stored);
        return stored;
    }

    public synchronized int getInt(String key, int defValue) {
        Object value = buffer.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (!sp.contains(key)) {
            return defValue;
        }
        int stored = sp.getInt(key, defValue);
        buffer.put(key, stored);
        return stored;
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object value = buffer.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (!sp.contains(key)) {
            return defValue;
        }
        boolean stored = sp.getBoolean(key, defValue);
        buffer.put(key, stored);
        return stored;
    }

    public synchronized void saveString(String key, String value) {
        // A null string is stored as the key's absence, so a later getString returns its default.
        if (value == null) {
            remove(key);
            return;
        }
        buffer.put(key, value);
        sp.edit().putString(key, value).apply();
    }

    public synchronized void saveInt(String key, int value) {
        buffer.put(key, value);
        sp.edit().putInt(key, value).apply();
    }

    public synchronized void saveBoolean(String key, boolean value) {
        buffer.put(key, value);
        sp.edit().putBoolean(key, value).apply();
    }

    public synchronized void remove(String key) {
        buffer.remove(key);
        sp.edit().remove(key).apply();
    }

    public synchronized void clear() {
        buffer.clear();
        sp.edit().clear().apply();
    }
}
