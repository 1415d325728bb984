/*
 * A Kotlin function type that also reports its parameter count through getArity.
 */
package app.core;

import kotlin.Function;

public interface FunctionWithArity extends Function {
    int getArity();
}
