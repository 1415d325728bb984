/*
 * Size-bounded cache on an access-ordered LinkedHashMap, where each get or put moves the key to
 * the end. The first entry in iteration is therefore the least recently used one, and trimToSize
 * evicts from there. Each value is wrapped in an Entry with the size from getItemSize. That size
 * is 1 by default, so maxSize counts items, and size holds the running total. onItemEvicted is
 * called for values removed by trimming, replaced by an unequal value, or too large to store.
 */
package app.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache {
    public final long initialMaxSize;
    /**
     * The third argument, true, selects access order instead of insertion order; 100 and 0.75 are
     * only the initial capacity and load factor.
     */
    public final Map map = new LinkedHashMap(100, 0.75f, true);
    public long maxSize;
    public long size;

    public LruCache(long size) {
        this.initialMaxSize = size;
        this.maxSize = size;
    }

    public synchronized void trimToSize(long size) {
        // Each pass removes the eldest entry until the total fits. Example: with a limit of 3 and
        // four unit-size items, one pass removes the least recently used key.
        while (this.size > size) {
            Iterator cacheIterator = this.map.entrySet().iterator();
            Map.Entry toRemove = (Map.Entry) cacheIterator.next();
            Entry value = (Entry) toRemove.getValue();
            this.size -= value.size;
            Object key = toRemove.getKey();
            cacheIterator.remove();
            onItemEvicted(key, value.value);
        }
    }

    public static final class Entry {
        public final int size;
        public final Object value;

        public Entry(Object value, int size) {
            this.value = value;
            this.size = size;
        }
    }

    public synchronized Object get(Object key) {
        Entry entry;
        entry = (Entry) this.map.get(key);
        return entry != null ? entry.value : null;
    }

    public synchronized Object put(Object key, Object item) {
        Object previous;
        Entry entry;
        int itemSize = getItemSize(item);
        // An item at least as large as the whole limit is never stored. It goes straight to
        // onItemEvicted, and put returns null without touching any existing entry for the key.
        if (itemSize >= this.maxSize) {
            onItemEvicted(key, item);
            return null;
        }
        // A null item is stored as a null Entry. It adds no size, and get then returns null for
        // that key.
        if (item != null) {
            this.size += (long) itemSize;
        }
        if (item == null) {
            entry = null;
        } else {
            entry = new Entry(item, itemSize);
        }
        Entry old = (Entry) this.map.put(key, entry);
        // The replaced value's size is subtracted. It is reported as evicted only if it does not
        // equal the new item, so putting an equal value again gives no callback.
        if (old != null) {
            this.size -= (long) old.size;
            if (!old.value.equals(item)) {
                onItemEvicted(key, old.value);
            }
        }
        // Trimming runs after the new size is added. It can push out older entries but never the
        // new one, because the new entry is last and its size alone is below maxSize.
        trimToCurrentSize();
        if (old != null) {
            previous = old.value;
        } else {
            previous = null;
        }
        return previous;
    }

    /**
     * Removal lowers size but, unlike trimming, does not call onItemEvicted.
     */
    public Object remove(Object key) {
        synchronized (this) {
            Entry entry = (Entry) this.map.remove(key);
            if (entry == null) {
                return null;
            }
            this.size -= (long) entry.size;
            return entry.value;
        }
    }

    public void evictAll() {
        // Trimming to 0 evicts entries in least-recently-used order until the tracked size reaches
        // 0.
        trimToSize(0L);
    }

    public final void trimToCurrentSize() {
        trimToSize(this.maxSize);
    }

    public synchronized long getMaxSize() {
        return this.maxSize;
    }

    public int getItemSize(Object item) {
        return 1;
    }

    public void onItemEvicted(Object key, Object item) {
    }
}
