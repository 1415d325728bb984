/*
 * Declares a continuation that can be resumed with a value or an exception, either directly or
 * through a coroutine dispatcher. It also reports whether it is active or completed and registers
 * cancellation callbacks.
 */
package app.core;

import kotlinx.coroutines.CoroutineDispatcher;

public interface CancellableResume extends CoroutineContinuation {
    void dispatchException(CoroutineDispatcher coroutineDispatcher, Throwable th);

    void dispatchValue(CoroutineDispatcher coroutineDispatcher, Object obj);

    boolean isActive();

    boolean isCompleted();

    void invokeOnCancel(CancellationCallback callback);

    void resumeDirect(Object obj);

    void resumeWithValue(Object obj, CancellationCallback callback);

    Object tryResumeException(Throwable th);

    Object tryResumeWith(Object obj, Object obj2, CancellationCallback callback);
}
