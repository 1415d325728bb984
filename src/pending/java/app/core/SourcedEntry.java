/*
 * An immutable cache entry pairing an optional raw key string with a required content source and a
 * timestamp, exposing them through BaseEntry's getters.
 */
package app.core;

public final class SourcedEntry extends BaseEntry {
    public final String key;
    public final ContentSource source;
    public final long timestamp;

    public SourcedEntry(String key, long timestamp, ContentSource source) {
        // Only source is checked; key may be null.
        RuntimeChecks.checkParameterNotNull(source, "source");
        this.key = key;
        this.timestamp = timestamp;
        this.source = source;
    }

    @Override
    public ContentSource getSource() {
        return this.source;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public CacheKey getKey() {
        String key = this.key;
        // Parses afresh on every call, so no parsed CacheKey is kept; a null key yields null.
        return key != null ? CacheKey.Companion.parse(key) : null;
    }
}
