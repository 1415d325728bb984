package app.core;

import kotlin.coroutines.CoroutineContext;

/**
 * Both methods take the coroutine context they act on as an explicit argument.
 */
public interface ContextValueProvider extends CoroutineContext.a_2 {
    void dispatchValue(CoroutineContext context, Object value);

    Object getValue(CoroutineContext context);
}
