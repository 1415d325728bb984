// Stand-in for the vendor OS framework's feature list (com.oplus.content.OplusFeatureConfigManager).
// A stock build declares no vendor features; the stock package manager's system features are
// not vendor features, so every query answers false.
package com.oplus.content;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    private OplusFeatureConfigManager() {
    }

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return false;
    }
}
