/*
 * Splits a string on the literal "|IV|" and builds an EncryptedPayload from CollectionUtils.first
 * and CollectionUtils.last of the pieces. For example, "a|IV|b" splits into ["a", "b"], and a
 * string without the separator splits into one piece holding the whole string.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

public abstract class StringExtKt {

    public static final EncryptedPayload splitToPair(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        List splitStrings = StringsKt.split(str, new String[]{"|IV|"}, false, 0);
        return new EncryptedPayload((String) CollectionUtils.first(splitStrings), (String) CollectionUtils.last(splitStrings));
    }
}
