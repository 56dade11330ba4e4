/*
 * Keeps values in an access-ordered LinkedHashMap, so iteration starts at the least recently used
 * entry. put adds the new value's size and subtracts a replaced one's. It then evicts from the
 * eldest end until the total fits maxSize, calling entryRemoved for each dropped or replaced
 * value.
 */
package app.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache bounded by the summed sizeOf of its values. Null values are allowed.
 */
public class LruCache<K, V> {
    /**
     * The true flag makes get reorder entries, so a get counts as a use.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public V get(K key) {
        return map.get(key);
    }

    public V lookup(K key) {
        return get(key);
    }

    public V put(K key, V value) {
        V previous = map.put(key, value);
        size += safeSizeOf(value);
        if (previous != null) {
            size -= safeSizeOf(previous);
            entryRemoved(key, previous);
        }
        trimToSize(maxSize);
        return previous;
    }

    public void clear() {
        // A target of -1 keeps evicting while size is zero or more, which empties the map.
        trimToSize(-1);
    }

    public void trimToSize(int targetSize) {
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        while (size > targetSize && it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            it.remove();
            size -= safeSizeOf(eldest.getValue());
            entryRemoved(eldest.getKey(), eldest.getValue());
        }
    }

    public int maxSize() {
        return maxSize;
    }

    protected void entryRemoved(K key, V oldValue) {
    }

    protected int sizeOf(V value) {
        return 1;
    }

    private int safeSizeOf(V value) {
        return value == null ? 0 : sizeOf(value);
    }
}
