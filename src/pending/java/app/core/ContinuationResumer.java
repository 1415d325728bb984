/*
 * Cancellation handler tied to one continuation. Whether it is invoked as a function or through
 * onCancellation, it ignores the given throwable and cancels the continuation with the cause the
 * continuation derives from getJob().
 */
package app.core;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ContinuationResumer extends HandlerBase {
    public final CancellableContinuationImpl continuation;

    public ContinuationResumer(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object obj) {
        onCancellation((Throwable) obj);
        // Returns the shared UnitValue instance as the function's result.
        return UnitValue.INSTANCE;
    }

    @Override
    public void onCancellation(Throwable th) {
        CancellableContinuationImpl continuation = this.continuation;
        continuation.parentCancelled$kotlinx_coroutines_core(continuation.getContinuationCancellationCause(getJob()));
    }
}
