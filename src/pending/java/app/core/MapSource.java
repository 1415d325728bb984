/*
 * Supplies a map: EMPTY always returns the immutable empty map, while DEFAULT is whatever an
 * unconfigured LazyMapSource.Builder builds.
 */
package app.core;

import java.util.Collections;
import java.util.Map;

public interface MapSource {
    public static final MapSource EMPTY = new MapSource(){

        @Override
        public Map getMap() {
            return Collections.emptyMap();
        }
    };
    public static final MapSource DEFAULT = new LazyMapSource.Builder().build();

    public Map getMap();
}
