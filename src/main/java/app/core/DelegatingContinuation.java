/*
 * Continuation wrapper that forwards each resume to its delegate but reports its own fixed
 * coroutine context. As a stack frame, it gives the delegate as its caller only when the delegate
 * is itself a StackFrame, and otherwise returns null.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public final class DelegatingContinuation implements Continuation, StackFrame {
    public final Continuation delegate;
    public final CoroutineContext context;

    public DelegatingContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        this.delegate = continuation;
        this.context = coroutineContext;
    }

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public void resumeWith(Object result) {
        this.delegate.resumeWith(result);
    }

    @Override
    public StackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof StackFrame) {
            return (StackFrame) continuation;
        }
        return null;
    }
}
