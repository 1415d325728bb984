package app.core;

public interface RequestExecutor {

    /**
     * Both calls take a URL and a continuation and return an untyped Object.
     */
    Object execute(String url, CoroutineContinuation continuation);

    Object executeAsync(String url, CoroutineContinuation continuation);
}
