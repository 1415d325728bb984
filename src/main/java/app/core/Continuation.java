/*
 * Declares a resumable callback with a coroutine context and one untyped result.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
