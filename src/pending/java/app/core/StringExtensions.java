/*
 * Declares no members and only exposes the inherited StringsKt__StringsKt helpers under this name.
 */
package app.core;

import kotlin.text.StringsKt__StringsKt;

public abstract class StringExtensions extends StringsKt__StringsKt {
}
