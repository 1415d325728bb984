/*
 * Starts suspending blocks. Each method passes the block and completion through IntrinsicsKt
 * helpers to get a Continuation, then resumes that continuation at once with a successful Result
 * holding UnitValue.INSTANCE.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

import kotlin.Result;

public abstract class ContinuationUtilsKt {
    public static final void resumeWithUnit(Function1 block, Continuation completion) {
        Intrinsics.g(block, "<this>");
        Intrinsics.g(completion, "completion");
        Continuation intercepted = IntrinsicsKt.c(IntrinsicsKt.a(block, completion));
        Result.Companion companion = Result.Companion;
        intercepted.resumeWith(Result.constructor_impl(UnitValue.INSTANCE));
    }

    public static final void resumeWithValue(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.g(block, "<this>");
        Intrinsics.g(completion, "completion");
        // Same as resumeWithUnit, except that receiver is also passed along with the block and
        // completion. The value resumed with is still UnitValue.INSTANCE, not receiver.
        Continuation intercepted = IntrinsicsKt.c(IntrinsicsKt.b(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        intercepted.resumeWith(Result.constructor_impl(UnitValue.INSTANCE));
    }
}
