/*
 * Contract that runs a request for a URL in two variants, each taking a coroutine Continuation.
 */
package app.core;

import kotlin.coroutines.Continuation;

public interface RequestExecutor {

    Object execute(String url, Continuation continuation);

    Object executeAsync(String url, Continuation continuation);
}
