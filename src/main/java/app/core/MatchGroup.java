/*
 * Value type pairing a matched string with its index range. Both fields are final and checked
 * non-null at construction, so equals, hashCode and toString can dereference them without guards.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class MatchGroup {
    public final String value;
    public final IntRange range;

    public MatchGroup(String value, IntRange range) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(range, "range");
        this.value = value;
        this.range = range;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchGroup)) return false;
        MatchGroup that = (MatchGroup) o;
        if (!Intrinsics.areEqual(this.value, that.value)) return false;
        if (!Intrinsics.areEqual(this.range, that.range)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal groups always share a hash.
        return this.value.hashCode() * 31 + this.range.hashCode();
    }

    @Override
    public String toString() {
        return "MatchGroup(value=" + this.value + ", range=" + this.range + ")";
    }
}
