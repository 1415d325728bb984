/*
 * Applies an operation to a value together with a continuation handle, and can release a value.
 */
package app.core;

public interface Processor {
    Object apply(Object value, ContinuationHandle continuation);

    void release(Object value);
}
