/*
 * Maps ad-unit keys to values in a ConcurrentHashMap, so tasks on the worker thread and callbacks
 * on the main looper can use it at once.
 */
package r4u2.avtb.bukk.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe per-ad-unit cache. buildKey gives one key per ad unit, so every path for that unit
 * reads and writes the same entry.
 */
public class ValueHolder<T> {

    private final Map<String, T> values = new ConcurrentHashMap<>();

    public String buildKey(String adUnitId) {
        // For ad unit "123" the key is "ad_unit_123".
        return "ad_unit_" + adUnitId;
    }

    public void put(String key, T value) {
        // ConcurrentHashMap refuses null, so a null key or value throws NullPointerException; put
        // replaces any earlier value for the key.
        values.put(key, value);
    }

    public T get(String key) {
        return values.get(key);
    }
}
