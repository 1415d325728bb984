/*
 * Dispatched task that treats ChildCancelledException as handled by returning true. Any other
 * throwable goes to cancelWithCause, and that call's result is returned.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;

public final class ChildCancellationHandler extends AbstractDispatchedTask {

    public ChildCancellationHandler(CoroutineContext coroutineContext, CoroutineContinuation continuation) {
        super(coroutineContext, continuation);
    }

    @Override
    public boolean handleException(Throwable t) {
        if (t instanceof ChildCancelledException) {
            return true;
        }
        return cancelWithCause(t);
    }
}
