/*
 * Picks a BtCardProvider for a package name and type by matching each provider's pattern map,
 * which maps package keys to lists of types and uses "*" as a wildcard. findController checks its
 * arguments and delegates to findBestController. That method runs four passes over all providers,
 * from most to least specific, and returns the first hit or null.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ControllerRegistry {
    /**
     * A raw list that must hold only BtCardProvider elements; the loop casts are unchecked, so any
     * other element type fails with ClassCastException during lookup.
     */
    public final List controllers;

    public final BtCardProvider findController(String packageName, String type) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(type, "type");
        return this.findBestController(packageName, type);
    }

    public ControllerRegistry(List controllers) {
        Intrinsics.checkNotNullParameter(controllers, "controllers");
        this.controllers = controllers;
    }

    // Exact match first, then wildcard type, wildcard package, and full wildcard
    public final BtCardProvider findBestController(String packageName, String type) {
        // Within a pass, list order breaks ties: the earliest provider with a matching entry wins,
        // even when a later provider matches just as well.
        for (BtCardProvider provider : (List<BtCardProvider>) this.controllers) {
            for (Map.Entry patternEntry : (Set<Map.Entry>) ((Map) provider.getPatterns()).entrySet()) {
                String key = (String) patternEntry.getKey();
                List types = (List) patternEntry.getValue();
                // Example: package "com.a" with type "x", where one provider has {"com.a":["*"]}
                // and a later one has {"*":["x"]}. This pass fails for both, and the second pass
                // returns the first provider, so a package match outranks a type match.
                if (Intrinsics.areEqual(key, packageName) && types.contains(type)) {
                    return provider;
                }
            }
        }
        for (BtCardProvider provider : (List<BtCardProvider>) this.controllers) {
            for (Map.Entry patternEntry : (Set<Map.Entry>) ((Map) provider.getPatterns()).entrySet()) {
                String key = (String) patternEntry.getKey();
                List types = (List) patternEntry.getValue();
                if (Intrinsics.areEqual(key, packageName) && types.contains("*")) {
                    return provider;
                }
            }
        }
        for (BtCardProvider provider : (List<BtCardProvider>) this.controllers) {
            for (Map.Entry patternEntry : (Set<Map.Entry>) ((Map) provider.getPatterns()).entrySet()) {
                String key = (String) patternEntry.getKey();
                List types = (List) patternEntry.getValue();
                if (Intrinsics.areEqual(key, "*") && types.contains(type)) {
                    return provider;
                }
            }
        }
        for (BtCardProvider provider : (List<BtCardProvider>) this.controllers) {
            for (Map.Entry patternEntry : (Set<Map.Entry>) ((Map) provider.getPatterns()).entrySet()) {
                String key = (String) patternEntry.getKey();
                List types = (List) patternEntry.getValue();
                if (Intrinsics.areEqual(key, "*") && types.contains("*")) {
                    return provider;
                }
            }
        }
        // Reached when no entry matches in any pass, which includes an empty controllers list;
        // callers must handle null.
        return null;
    }
}
