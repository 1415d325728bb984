package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract class StringExtKt {

    public static final EncryptedPayload splitToPair(String str) {
        NotNullChecks.checkNotNullParameter(str, "<this>");
        // Splits at the "|IV|" marker; with no marker both parts are the whole string, and parts
        // between extra markers are dropped.
        List splitStrings = StringExtensions.splitStrings(str, new String[]{"|IV|"}, false, 0, 6, null);
        return new EncryptedPayload((String) CollectionUtils.first(splitStrings), (String) CollectionUtils.last(splitStrings));
    }
}
