/*
 * Kotlin-style helpers for creating sets and shrinking read-only sets to compact forms.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

import kotlin.collections.EmptySet;

public abstract class SetsKt extends SetsBase {
    public static Set emptySet() {
        return EmptySet.INSTANCE;
    }

    public static final Set optimizeReadOnlySet(Set set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        int size = set.size();
        // Size 0 returns the shared empty set and size 1 returns a singleton of the only element.
        // Any larger set is returned unchanged, not copied.
        return size != 0 ? size != 1 ? set : SetOperations.singletonSet(set.iterator().next()) : SetOperations.emptySet();
    }

    public static Set setOf(Object... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // A null array throws before any conversion takes place.
        return ArraysUtils.toSet(elements);
    }
}
