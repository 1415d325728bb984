/*
 * Kotlin function object taking three arguments and returning a result.
 */
package app.core;

import kotlin.jvm.internal.FunctionBase;

public interface TriFunction<T, U, V, R> extends FunctionBase {
    R invoke(T t, U u, V v);
}
