/*
 * Counts as success only for a DataResult.Success with non-null data. Any other subtype, or a
 * Success holding null, gives false.
 */
package com.oplus.mydevices.domain.entities.cards;

import kotlin.jvm.internal.Intrinsics;

public final class DataResultKt {
    public static final boolean getSucceeded(DataResult<?> dataResult) {
        Intrinsics.checkNotNullParameter(dataResult, "<this>");
        return (dataResult instanceof DataResult.Success) && (((DataResult.Success) dataResult).getData() != null);
    }
}
