/*
 * Holds shared marker objects and wrapping helpers. wrapValue reuses one instance for null and one
 * for Boolean true, and builds a new Wrapper for anything else. unsupported and notImplemented
 * always throw, so their Void return is never produced.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.internal.Symbol;

public abstract class Sentinels {
    public static final Symbol REHASH_SENTINEL = new Symbol("REHASH");
    public static final Wrapper NULL_VALUE = new Wrapper(null);
    public static final Wrapper TRUE_VALUE = new Wrapper(Boolean.TRUE);

    public static final Symbol getRehashSentinel() {
        return REHASH_SENTINEL;
    }

    public static final Wrapper wrapNullable(Object obj) {
        return wrapValue(obj);
    }

    public static final Void unsupported() {
        return notImplemented();
    }

    public static final Wrapper wrapValue(Object obj) {
        // Only true maps to a shared instance; false still gets a new Wrapper each call.
        return obj == null ? NULL_VALUE : Intrinsics.areEqual(obj, true) ? TRUE_VALUE : new Wrapper(obj);
    }

    public static final Void notImplemented() {
        throw new UnsupportedOperationException("not implemented");
    }
}
