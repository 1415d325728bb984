/*
 * Coroutine context element that reads or dispatches a value against a given CoroutineContext.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public interface ContextValueProvider extends CoroutineContext.Element {
    void dispatchValue(CoroutineContext context, Object value);

    Object getValue(CoroutineContext context);
}
