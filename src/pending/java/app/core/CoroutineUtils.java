/*
 * Static helpers for cancellable continuations. One wraps a DisposeAction in a DisposeHandler and
 * passes it to invokeOnCancel; the other returns a CancellableContinuationImpl for a continuation.
 */
package app.core;

import app.core.Mf;

public abstract class CoroutineUtils {
    public static final void installDisposeHandler(CancellableTask $this$installDisposeHandler, DisposeAction disposeAction) {
        $this$installDisposeHandler.invokeOnCancel(new DisposeHandler(disposeAction));
    }

    public static final kotlinx.coroutines.CancellableContinuationImpl getOrCreateCancellable(Mf $this$getOrCreateCancellable) {
        // A continuation that is not a ContinuationHolder always gets a new instance built with 1.
        // A holder's claimed instance is returned only when its L() is true; otherwise a new one
        // is built with 2.
        if (!($this$getOrCreateCancellable instanceof ContinuationHolder)) {
            return new kotlinx.coroutines.CancellableContinuationImpl($this$getOrCreateCancellable, 1);
        }
        // Reuse the holder's continuation when it can be reset, otherwise create a reusable one
        kotlinx.coroutines.CancellableContinuationImpl cancellable = ((ContinuationHolder) $this$getOrCreateCancellable).claimReusable();
        if (cancellable != null) {
            if (!cancellable.L()) {
                cancellable = null;
            }
            if (cancellable != null) {
                return cancellable;
            }
        }
        return new kotlinx.coroutines.CancellableContinuationImpl($this$getOrCreateCancellable, 2);
    }
}
