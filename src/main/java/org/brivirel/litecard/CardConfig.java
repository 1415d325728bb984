/*
 * Supplies one CardConfig, resolved on first use: getInstance loads the generated class by
 * reflection and falls back to an empty config when that fails. Callers read string key/value
 * pairs through getCardConfigs.
 */
package org.brivirel.litecard;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class CardConfig {
    private static final String TAG = "CardConfig";
    private static final String defaultClass = "org.brivirel.litecard.CardConfigGenerated";
    private static CardConfig sInstance;

    public abstract Map<String, String> getCardConfigs();

    /**
     * Returns null when the class is missing or cannot be instantiated; a loaded class that is not
     * a CardConfig throws ClassCastException instead.
     */
    private static CardConfig createMetaDataSetImpl() {
        try {
            Class<?> clazz = Class.forName(defaultClass);
            return (CardConfig) clazz.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            Log.e(TAG, "Fail to create CardConfigGenerated");
        }
        return null;
    }

    public static CardConfig getInstance() {
        if (sInstance == null) {
            sInstance = createMetaDataSetImpl();
            // The fallback is stored as well, so a failed lookup is not retried on later calls.
            if (sInstance == null) {
                sInstance = new EmptyCardConfig();
            }
        }
        return sInstance;
    }

    public static class EmptyCardConfig extends CardConfig {
        private EmptyCardConfig() {
        }

        @Override
        public Map<String, String> getCardConfigs() {
            // A new map on each call, so one caller's changes never reach another caller.
            return new HashMap<>();
        }
    }

}
