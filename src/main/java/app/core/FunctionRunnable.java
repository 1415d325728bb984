/*
 * Adapts a Kotlin Function0 to Runnable. run invokes the function, throws through Intrinsics if it
 * returned null, and otherwise discards the result.
 */
package app.core;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class FunctionRunnable implements Runnable {
    public final Function0 function;

    public FunctionRunnable(Function0 function) {
        this.function = function;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(), "invoke(...)");
    }
}
