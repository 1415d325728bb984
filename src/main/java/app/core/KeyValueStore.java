/*
 * Defines a string-keyed store and one shared in-memory implementation, reached through
 * KeyValueStoreHolder.STORE or DEFAULT_FACTORY. put keeps every value as its String.valueOf text
 * in a ConcurrentHashMap. get rebuilds a typed value by parsing that text according to the runtime
 * type of the default it is given. The default therefore picks the parser and is also returned
 * when the key is missing or parsing fails.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public interface KeyValueStore {

    final class KeyValueStoreHolder {

        public static final KeyValueStoreHolder INSTANCE = new KeyValueStoreHolder();

        public static final KeyValueStore STORE = new KeyValueStore() {

            public final ConcurrentHashMap map = new ConcurrentHashMap<>();

            @Override
            public void put(String key, Object value) {
                Intrinsics.checkParameterIsNotNull(key, "key");
                // String.valueOf turns a null value into the text "null", which ConcurrentHashMap
                // accepts where it would reject a null value.
                map.put(key, String.valueOf(value));
            }

            // Parses the stored text into the type of the default value; falls back to the default.
            @Override
            public Object get(String key, Object defaultValue) {
                Intrinsics.checkParameterIsNotNull(key, "key");
                String v;
                Object result = defaultValue;
                // A missing key returns the default unchanged.
                if (!map.containsKey(key)) return result;
                try {
                    if (result instanceof String) {
                        v = map.get(key).toString();
                        result = v;
                    } else if (result instanceof Integer) {
                        v = (String) map.get(key);
                        // Example: stored "42" with default 0 yields 42; stored "4x" throws
                        // NumberFormatException, which is caught below, so the default comes back.
                        result = Integer.parseInt(v);
                    } else if (result instanceof Boolean) {
                        v = (String) map.get(key);
                        // parseBoolean never throws: any text other than a case-insensitive "true"
                        // yields false, so a stored "null" gives false rather than the default.
                        result = Boolean.parseBoolean(v);
                    } else if (result instanceof Float) {
                        v = (String) map.get(key);
                        result = Float.parseFloat(v);
                    } else if (result instanceof Double) {
                        v = (String) map.get(key);
                        result = Double.parseDouble(v);
                    } else if (result instanceof Long) {
                        v = (String) map.get(key);
                        result = Long.parseLong(v);
                    } else if (result instanceof Short) {
                        v = (String) map.get(key);
                        result = Short.parseShort(v);
                    }
                    // A default of any other type, or null, reaches this point unchanged, and the
                    // stored text is not used.
                    return result;
                } catch (Exception e) {
                    return result;
                }
            }
        };

        public final KeyValueStore getStore() {
            return STORE;
        }
    }

    KeyValueStoreHolder DEFAULT_FACTORY = KeyValueStoreHolder.INSTANCE;

    Object get(String key, Object defaultValue);
    void put(String key, Object value);
}
