/*
 * Map base class whose entry set, key set and size come from abstract hooks that subclasses
 * supply. The public views are final, so subclasses change them only through those hooks. Values
 * default to AbstractMap's view, which is built on the entry set.
 */
package app.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class DelegatingMap<K, V> extends AbstractMap<K, V> implements Map<K, V>, KMappedMarker {
    public abstract Set<Entry<K, V>> createEntrySet();

    public abstract Set<K> createKeySet();

    public abstract int computeSize();

    public Collection<V> createValueCollection() {
        return super.values();
    }

    public final Set<Entry<K, V>> entrySet() {
        return createEntrySet();
    }

    public final Set<K> keySet() {
        return createKeySet();
    }

    public final int size() {
        return computeSize();
    }

    public final Collection<V> values() {
        return createValueCollection();
    }
}
