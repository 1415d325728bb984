package app.core;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public interface KeyValueStore {

    final class KeyValueStoreHolder {

        public static final KeyValueStoreHolder INSTANCE = new KeyValueStoreHolder();

        /**
         * Process-wide in-memory store that keeps every value as its String.valueOf text, so a
         * null value is stored as "null".
         */
        public static final KeyValueStore STORE = new KeyValueStore() {

            public final ConcurrentHashMap map = new ConcurrentHashMap<>();

            @Override
            public void put(String key, Object value) {
                Intrinsics.checkParameterIsNotNull(key, "key");
                map.put(key, String.valueOf(value));
            }

            // Parses the stored text into the type of the default value; falls back to the default.
            @Override
            public Object get(String key, Object defaultValue) {
                Intrinsics.checkParameterIsNotNull(key, "key");
                String v;
                Object obj = defaultValue;
                // A missing key returns the default unchanged.
                if (!map.containsKey(key)) return obj;
                try {
                    // The default's type picks the parser. Text that cannot be parsed, such as
                    // "abc" with a default of 0, returns the default. A default of any other type,
                    // or null, is returned as is.
                    if (obj instanceof String) {
                        v = map.get(key).toString();
                        obj = v;
                    } else if (obj instanceof Integer) {
                        v = (String) map.get(key);
                        obj = Integer.parseInt(v);
                    } else if (obj instanceof Boolean) {
                        v = (String) map.get(key);
                        // parseBoolean never throws; any text other than "true" (in any case)
                        // gives false.
                        obj = Boolean.parseBoolean(v);
                    } else if (obj instanceof Float) {
                        v = (String) map.get(key);
                        obj = Float.parseFloat(v);
                    } else if (obj instanceof Double) {
                        v = (String) map.get(key);
                        obj = Double.parseDouble(v);
                    } else if (obj instanceof Long) {
                        v = (String) map.get(key);
                        obj = Long.parseLong(v);
                    } else if (obj instanceof Short) {
                        v = (String) map.get(key);
                        obj = Short.parseShort(v);
                    }
                    return obj;
                } catch (Exception e) {
                    return obj;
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
